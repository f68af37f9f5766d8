/*
 * Binds live class groups for a front list with name, a live or not-live label, description and an
 * avatar thumbnail. Tapping the chat area opens the viewing screen with the group id, which is
 * read back from the row's hidden id text set at the start of convert.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.VideoEducationShowActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.util.CommonUtil;

import java.util.List;

public class EducationGroupFirstAdapter extends BaseQuickAdapter<JimGroup, BaseViewHolder> {
    public EducationGroupFirstAdapter(List<JimGroup> data) {
        super(R.layout.fragment_groupfirst_view, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JimGroup item) {
        helper.setText(R.id.tvgid,String.valueOf(item.getId()));
        helper.setText(R.id.tvGroupName, item.getGroupName());
        // A true live state shows the live label and a false one the not-live label.
        helper.setText(R.id.tvlivestate,item.isLiveState()?"直播中":"没有直播");
        helper.setText(R.id.tvgroupcontent,item.getGroupDescribe());

        // The avatar is fetched as a thumbnail named by the group's avatar value, and a 5%-size
        // copy shows first.
        String bookimgurl= String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getGroupAvatar());
        Glide.with(this.mContext)
                .asBitmap()
                .load(bookimgurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivGroupAvatar));

        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the row view at tap time, so it matches what the recycled
                // row currently shows.
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();
                CommonUtil.toActivity((Activity) mContext, VideoEducationShowActivity.createIntent(mContext,gid));

            }
        });

    }
}
