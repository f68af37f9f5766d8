/*
 * Renders EducationOrder rows whose two action buttons depend on the type passed at construction,
 * which is the same for every row of one adapter. Each row shows course info, the order number and
 * a paid or unpaid label. Button two opens ConfirmBuyActivity with the order's course fields.
 * Button one opens ChatActivity with either the teacher or the order creator. The detail link
 * opens the course by its main task id. Unlike the other adapters, the handlers capture the final
 * item directly instead of reading an id back from a view.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.activity.ConfirmBuyActivity;
import com.cyremex.education.activity.CurriculumDetailActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EducationOrder;
import com.cyremex.education.util.CommonUtil;

import java.util.List;

public class CurriculumOrderAdapter extends BaseQuickAdapter<EducationOrder, BaseViewHolder> {

    /**
     * Selects the button layout. With 0, button two is shown only while unpaid, and button one
     * chats with the teacher. With 1 or 2, button one is relabelled and button two hidden. Any
     * positive type chats with the order creator.
     */
    private int type;

    public CurriculumOrderAdapter(List<EducationOrder> EduCurriculumOders,int type) {
        super(R.layout.fragment_curriculum_order, EduCurriculumOders);
        this.type=type;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final EducationOrder item) {
        helper.setText(R.id.tvcid,String.valueOf(item.getId()));
        helper.setText(R.id.curriculumname,item.getCurriculumName());
        helper.setText(R.id.tvfarmname,item.getFarmName());
        helper.setText(R.id.curriculumdesc,item.getCurriculumLable());
        helper.setText(R.id.tvordernumber,item.getOrderNum());
        // Only a payState of exactly 0 counts as unpaid; any other value, negatives included,
        // shows the paid label.
        helper.setText(R.id.tvpaystate, item.getPayState()==0? "未支付":"已支付");
        // Visibility is set again on every bind because holders are recycled. With type 0 the
        // button hides once payState is above 0, so payState 1 hides it and 0 shows it. Types 1
        // and 2 then override this to hidden just below.
        helper.setVisible(R.id.tvbuttontwo,!(type==0&&item.getPayState()>0));
        if(type==1){
            helper.setText(R.id.tvbuttonone,"联系买家");
            helper.setVisible(R.id.tvbuttontwo,false);
        }
        if(type==2){
            helper.setText(R.id.tvbuttonone,"联系买家");
            helper.setVisible(R.id.tvbuttontwo,false);
        }
        String imageurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getCurriculumImg());
        Glide.with(mContext)
                .asBitmap()
                .load(imageurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.bookimg));
        helper.setOnClickListener(R.id.tvbuttontwo, new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                CommonUtil.toActivity((Activity) mContext, ConfirmBuyActivity.createIntent(mContext,item.getMainTaskid(),item.getCurriculumName(),item.getCurriculumImg(),item.getOrderMoney(),item.getFarmName(),item.getTeacherId(),item.getCurriculumLable()));
            }
        });

        helper.setOnClickListener(R.id.tvbuttonone, new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // A negative type matches neither branch, so tapping button one does nothing.
                if(type==0){
                    CommonUtil.toActivity((Activity) mContext, ChatActivity.createIntent(mContext, item.getTeacherId()));
                }
                if(type>0){
                    CommonUtil.toActivity((Activity) mContext, ChatActivity.createIntent(mContext, item.getCreatedUser()));
                }
            }
        });

        helper.setOnClickListener(R.id.tvgocurriculumDetail, new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // The detail screen is keyed by getMainTaskid, not by the order id shown in tvcid.
                CommonUtil.toActivity((Activity) mContext, CurriculumDetailActivity.createIntent(mContext,item.getMainTaskid()));
            }
        });

    }


}
