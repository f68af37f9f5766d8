/*
 * Shows the user's own EduCurriculum courses with their review status and lets each row be
 * deleted, edited or opened in detail. The course id is bound into tvcid, and each handler reads
 * it back from that view, so handlers follow the holder's current binding. Delete calls the
 * server. On code "200" it posts "0" to the "CurriculumListActivityEvent" LiveDataBus channel and
 * shows a success toast. The adapter's own list is not changed here.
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
import com.cyremex.education.activity.CurriculumCreadActivity;
import com.cyremex.education.activity.CurriculumDetailActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduCurriculum;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.List;

public class CurriculumAdapter extends BaseQuickAdapter<EduCurriculum, BaseViewHolder> {

    public CurriculumAdapter(List<EduCurriculum> EduCurriculums) {
        super(R.layout.fragment_curriculum_item, EduCurriculums);
    }

    @Override
    protected void convert(final BaseViewHolder helper, EduCurriculum item) {
        helper.setText(R.id.tvcid,String.valueOf(item.getId()));
        helper.setText(R.id.curriculumname,item.getCurriculumName());
        helper.setText(R.id.tvfarmname,item.getFarmName());
        helper.setText(R.id.curriculumdesc,item.getCurriculumLable());
        // A null read total displays as 0; otherwise the string is parsed as an int, so "42" shows
        // 查看数量：42次.
        int read=item.getReadTotal()==null?0:Integer.parseInt(item.getReadTotal());
        helper.setText(R.id.readcount, String.format("查看数量：%s次", read));
        // isStatus true shows the approved label; false shows the under-review label.
        helper.setText(R.id.tvstatus, String.format("%s", item.isStatus()?"审核通过":"审核中"));
        String imageurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getCurriculumImg());
        Glide.with(mContext)
                .asBitmap()
                .load(imageurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.bookimg));
        // The holder's setOnClickListener replaces any listener from an earlier bind, so a
        // recycled row does not keep a handler from its previous item.
        helper.setOnClickListener(R.id.tvdelcurriculum, new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                TextView tvgid=helper.getView(R.id.tvcid);
                String mcid=tvgid.getText().toString();
                EducationHttpRequest.delCurriculum(mcid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception e) {
                        // An exception yields a null code, which fails the "200" check and falls
                        // through to the failure toast. Network errors and non-200 replies
                        // therefore look the same to the user.
                        String ret=e != null ? null : JSON.parseObject(result).getString("code");
                        if("200".equals(ret)){
                            LiveDataBus.getInstance("CurriculumListActivityEvent").postValue("0");
                            CommonUtil.showShortToast(mContext,"成功删除课程");
                        }else{
                            CommonUtil.showShortToast(mContext,"删除课程失败");
                        }
                    }
                });
            }
        });
        helper.setOnClickListener(R.id.tveditcurriculum, new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                TextView tvgid=helper.getView(R.id.tvcid);
                String mcid=tvgid.getText().toString();
                // Editing reuses CurriculumCreadActivity and passes the existing course id in its
                // intent.
                CommonUtil.toActivity((Activity) mContext, CurriculumCreadActivity.createIntent(mContext,mcid));
            }
        });
        helper.setOnClickListener(R.id.tvgocurriculumDetail, new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                TextView tvgid=helper.getView(R.id.tvcid);
                String mcid=tvgid.getText().toString();
                CommonUtil.toActivity((Activity) mContext, CurriculumDetailActivity.createIntent(mContext, mcid));
            }
        });

    }
}
