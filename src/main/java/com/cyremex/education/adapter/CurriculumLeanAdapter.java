/*
 * A read-only course list. Each EduCurriculum row shows name, farm name, label, read count,
 * creation time with an 上新 suffix, and a thumbnail. Tapping tvgocurriculumDetail opens
 * CurriculumDetailActivity for the id held in tvcid. Unlike CurriculumAdapter, it has no status,
 * delete or edit controls.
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
import com.cyremex.education.activity.CurriculumDetailActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduCurriculum;
import com.cyremex.education.util.CommonUtil;

import java.util.List;

public class CurriculumLeanAdapter extends BaseQuickAdapter<EduCurriculum, BaseViewHolder> {

    public CurriculumLeanAdapter(List<EduCurriculum> EduCurriculums) {
        super(R.layout.fragment_curriculumlean_item, EduCurriculums);
    }

    @Override
    protected void convert(final BaseViewHolder helper, EduCurriculum item) {
        helper.setText(R.id.tvcid,String.valueOf(item.getId()));
        helper.setText(R.id.curriculumname,item.getCurriculumName());
        helper.setText(R.id.tvfarmname,item.getFarmName());
        helper.setText(R.id.curriculumdesc,item.getCurriculumLable());
        // A null read total shows as 0; any other value is parsed from its string form into an
        // int.
        int read=item.getReadTotal()==null?0:Integer.parseInt(item.getReadTotal());
        helper.setText(R.id.readcount, String.format("查看数量：%s次", read));
        // The created-time string is shown unchanged, followed by the 上新 suffix.
        helper.setText(R.id.updatedata,String.format("%s上新",item.getCreatedTime()));
        String imageurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getCurriculumImg());
        Glide.with(mContext)
                .asBitmap()
                .load(imageurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.bookimg));

        helper.getView(R.id.tvgocurriculumDetail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The id comes from the bound tvcid view at click time, keeping the handler in
                // step with whichever item the recycled holder now shows.
                TextView tvgid=helper.getView(R.id.tvcid);
                String mcid=tvgid.getText().toString();
                CommonUtil.toActivity((Activity) mContext, CurriculumDetailActivity.createIntent(mContext,mcid));
            }
        });

    }


}
