/*
 * Lists the current user's JimGroup entries with their review state and wires three actions per
 * row: delete, edit and entering the stream. Each handler reads the group id back from the tvgid
 * view at click time. Delete only posts to the "LivemineActivityEvent" LiveDataBus channel, and
 * the adapter itself never removes the row. Navigation casts mContext to Activity, so the adapter
 * needs an Activity context.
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
import com.cyremex.education.activity.LiveCreadActivity;
import com.cyremex.education.activity.VideoStreamActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;

import java.text.DecimalFormat;
import java.util.List;

public class ChatGroupmineAdapter  extends BaseQuickAdapter<JimGroup, BaseViewHolder> {

    public ChatGroupmineAdapter(List<JimGroup> JimGroups) {
        super(R.layout.fragment_minelive_view, JimGroups);
    }

    @Override
    protected void convert(final BaseViewHolder helper, JimGroup item) {
        helper.setText(R.id.tvgid,String.valueOf(item.getId()))
                .setText(R.id.tvGroupName, item.getGroupName())
                .setText(R.id.tvlivestate,item.isGroupState()?"审核通过":"审核中")
                .setText(R.id.tvusername,item.getCreateusername())
                .setText(R.id.tvgroupcontent,item.getGroupDescribe());
        helper.getView(R.id.tvlivedel).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                TextView tvgid=helper.getView(R.id.tvgid);
                String gid=tvgid.getText().toString();
                EducationHttpRequest.DelGroup(gid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception e) {
                        // "2" is posted without checking e or result, so a network exception or a
                        // non-200 reply still fires the same event.
                        LiveDataBus.getInstance("LivemineActivityEvent").postValue("2");
                    }

                });
            }
        });
        String mdistance="";
        if(item.getDistance()!=null) {
            Double distance = Double.parseDouble(item.getDistance());
            if (distance > 1000) {
                distance /= 1000;
                DecimalFormat df = new DecimalFormat("0.0");
                mdistance = String.format("%skm", df.format(distance));
            } else {
                mdistance = String.format("%sm", distance);
            }
        }

        helper.getView(R.id.tvliveedit).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                TextView tvgid=helper.getView(R.id.tvgid);
                String gid=tvgid.getText().toString();
                // Editing passes the existing group id in the LiveCreadActivity intent.
                CommonUtil.toActivity((Activity) mContext, LiveCreadActivity.createIntent(mContext,gid));
            }
        });

        // The avatar URL is built from the server base, /downloadthumbImage and the avatar value,
        // with a 5%-size preview shown first.
        String imageurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getGroupAvatar());
        Glide.with(mContext)
                .asBitmap()
                .load(imageurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivGroupAvatar));

        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TextView tgid=helper.getView(R.id.tvgid);
                String gid=tgid.getText().toString();
                // Unlike ChatGroupAdapter, no join request is sent first; the row goes straight to
                // VideoStreamActivity with the id.
                CommonUtil.toActivity((Activity) mContext, VideoStreamActivity.createIntent(mContext,gid));
            }
        });
    }


}
