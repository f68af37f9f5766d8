/*
 * Binds each uploaded course video to a management row with its id, name, farm, teacher, review
 * status, label, play count and thumbnail. The edit control opens the video creation screen with
 * the row's id. The delete control asks the server to delete the video, and on a "200" code it
 * posts "0" on the "CurriculumVideoListActivityEvent" bus channel for that channel's observers.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.CurriculumVideoCreadActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduVideo;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.List;

public class CurriculumVideoAdapter extends BaseQuickAdapter<EduVideo, BaseViewHolder> {
    public CurriculumVideoAdapter(List<EduVideo> data) {
        super(R.layout.fragment_curriculumvideo_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper,EduVideo item) {
        helper.setText(R.id.tvcid,String.valueOf(item.getId()));
        helper.setText(R.id.tvvideoname,item.getVideoName());
        helper.setText(R.id.tvfarmname,item.getFarmName());
        helper.setText(R.id.tvtechername,item.getTecherName());
        // A true status shows the approved text and a false one the under-review text.
        helper.setText(R.id.tvstatus,item.isStatus()?"审核通过":"审核中");
        helper.setText(R.id.tvvideocontent,item.getVideoLable());
        // A null read count is shown as "0"; otherwise its value is printed through %s.
        helper.setText(R.id.playcount, String.format("%s",item.getReadCount()==null?"0":item.getReadCount()));

        // The address joins the server base, "/downloadthumbImage" and the video id with slashes,
        // so video id 12 gives <server>/downloadthumbImage/12; while it loads, Glide shows a copy
        // at 5% of the target size.
        String bookimgurl= String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getVideoId());
        Glide.with(this.mContext)
                .asBitmap()
                .load(bookimgurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.bookimg));

        //编辑
        helper.setOnClickListener(R.id.tveditvideo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the hidden id text set at the top of convert, so edit acts on
                // the id this row shows right now.
                String cid=((TextView)helper.getView(R.id.tvcid)).getText().toString();
                CommonUtil.toActivity((Activity) mContext, CurriculumVideoCreadActivity.createIntent(mContext,cid));

            }
        });
        //删除
        helper.setOnClickListener(R.id.tvdelvideo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete reads the same row id, so it removes the video the row currently shows.
                String cid=((TextView)helper.getView(R.id.tvcid)).getText().toString();
                EducationHttpRequest.delEduVideo(cid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception e) {
                        JSONObject resultjson = JSON.parseObject(result);
                        // A reply that does not parse, or has no code, yields null and leads to
                        // the failure toast instead of an exception.
                        String jsoncode = resultjson == null ? null : resultjson.getString("code");
                        if("200".equals(jsoncode)){
                            CommonUtil.showShortToast(mContext, "成功删除视频");

                            LiveDataBus.getInstance("CurriculumVideoListActivityEvent").postValue("0");


                        }
                        else {
                            CommonUtil.showShortToast(mContext, "删除视频失败");

                        }
                    }
                });

            }
        });



    }
}
