/*
 * Binds videos for a front list with name, farm, teacher, play count and a thumbnail fetched from
 * the server by video id. Tapping the row's detail view opens the player screen for that video
 * with no login or payment step.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.CurriculumVideoShowActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduVideo;
import com.cyremex.education.util.CommonUtil;

import java.util.List;

public class CurriculumVideoFirstAdapter extends BaseQuickAdapter<EduVideo, BaseViewHolder> {
    public CurriculumVideoFirstAdapter(List<EduVideo> data) {
        super(R.layout.fragment_curriculumvideofirst_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper,EduVideo item) {
        helper.setText(R.id.tvvideoname,item.getVideoName());
        helper.setText(R.id.tvfarmname,item.getFarmName());
        helper.setText(R.id.tvtechername,item.getTecherName());
        // A null count becomes "0" before formatting, so a video with no count reads as played
        // zero times.
        helper.setText(R.id.playcount, String.format("播放%s次",item.getReadCount()==null?"0":item.getReadCount()));
        String bookimgurl= String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getVideoId());
        Glide.with(this.mContext)
                .asBitmap()
                .load(bookimgurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.bookimg));

        helper.setOnClickListener(R.id.gotodetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is taken straight from the bound item rather than read back from a row
                // view.
                String vid=String.valueOf(item.getId());
                CommonUtil.toActivity((Activity) mContext,CurriculumVideoShowActivity.createIntent(mContext,vid));
            }
        });

    }
}
