/*
 * Lists teaching plans, showing each plan's id, ppt id, name, farm, review status, label and
 * creation date. Each row gets two handlers. The delete handler calls the server and, on a "200"
 * code, shows a toast and posts to the DeleTeachingPlanEvent bus channel. The edit handler opens
 * the plan editor with the plan's id.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.TeachingplanCreadActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduTeachingPlan;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.List;

public class TeachingplanAdapter extends BaseQuickAdapter<EduTeachingPlan, BaseViewHolder> {

    public TeachingplanAdapter(List<EduTeachingPlan> mTeachingplanList) {
        super(R.layout.fragment_teachingplan_item, mTeachingplanList);
    }

    @Override
    protected void convert(BaseViewHolder helper, final EduTeachingPlan item) {
        // The id is written into a text view because the delete handler later reads it back from
        // that view rather than from item.
        helper.setText(R.id.tvpid, String.valueOf(item.getId()));
        helper.setText(R.id.tvpptid, String.valueOf(item.getTeachingPlanPpt()));
        helper.setText(R.id.tvteachingPlanName, item.getTeachingPlanName());
        helper.setText(R.id.tvfarmName, String.format("%s", item.getFarmName()));
        // A true status shows the approved text, and false shows the under-review text.
        helper.setText(R.id.tvstatus, item.isStatus()?"审核通过":"审核中");
        helper.setText(R.id.tvteachingPlanLable, item.getTeachingPlanLable());
        helper.setText(R.id.tvcreaddata, item.getCreatedTime());
        helper.getView(R.id.tvteachplandel).setOnClickListener(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // 删除教案
                                                                       EducationHttpRequest.delteachingplan(((TextView) helper.getView(R.id.tvpid)).getText().toString(), 1, new OnHttpResponseListener() {
                                                                           @Override
                                                                           public void onHttpResponse(int requestId, String result, Exception error) {
                                                                               // A transport error ends here without a toast. The
                                                                               // literal "200" is compared with equals, so a
                                                                               // missing code (null) simply fails the check, and no
                                                                               // toast is shown for any other code either.
                                                                               if (error != null) return;
                                                                               String code = JSON.parseObject(result).getString("code");
                                                                               if ("200".equals(code)) {
                                                                                   CommonUtil.showShortToast(mContext, "成功删除教案");
                                                                                   // This handler does not remove the plan from the
                                                                                   // adapter's data, so the on-screen list changes only
                                                                                   // through observers of this channel.
                                                                                   LiveDataBus.getInstance("DeleTeachingPlanEvent").postValue( "推送数据");
                                                                               }
                                                                           }
                                                                       });
                                                                   }
                                                               }
        );
        helper.getView(R.id.tvteachplanedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the id converted with String.valueOf, which is the same text
                // that tvpid holds for delete.
                CommonUtil.toActivity(((Activity)mContext), TeachingplanCreadActivity.createIntent(mContext, String.valueOf(item.getId())));
            }
        });
    }
}
