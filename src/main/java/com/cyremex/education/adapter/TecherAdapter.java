/*
 * Lists teachers, showing each one's id, name, phone, admission status, remark and date, and wires
 * three actions on each row. Accept calls examinedass with type 2, and delete calls delTechder
 * with type 1. Both read the id from the row's tvtid view. On a "200" code each shows a success
 * toast and posts "0" to the TecherListActivityEvent channel; otherwise each shows a failure
 * toast. Edit opens the teacher editor with the id.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.TecherCreadActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduTecher;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.List;

public class TecherAdapter extends BaseQuickAdapter<EduTecher, BaseViewHolder> {

    public TecherAdapter(List<EduTecher> data) {
        super(R.layout.fragment_techer_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final EduTecher item) {
        // Accept and delete read this text back at click time, so tvtid must hold exactly the id
        // string of the item bound to this row.
        helper.setText(R.id.tvtid, String.valueOf(item.getId()));
        helper.setText(R.id.tvtechername, item.getTecherName());
        helper.setText(R.id.tvmobilephone, item.getMobilePhone());
        // Status maps to the label as 0 for a pending application, 1 for admitted and 2 for
        // refused. Any other value leaves the label empty.
        String state = "";
        // A recycled row may come with the button hidden for the teacher it showed before.
        helper.setVisible(R.id.tvaccept, true);
        // After the reset above, statuses 1 and 2 hide the button, so accept is offered only for
        // status 0 or an unknown status.
        if (item.getStatus() == 0) {
            state = "申请入住";
        }
        if (item.getStatus() == 1) {
            helper.setVisible(R.id.tvaccept, false);
            state = "成功入住";
        }
        if (item.getStatus() == 2) {
            helper.setVisible(R.id.tvaccept, false);
            state = "拒绝加入";
        }
        helper.setText(R.id.tvtecher_state, state);
        helper.setText(R.id.tvtecherremark, item.getTecherRemark());
        helper.setText(R.id.tvcreaddata, item.getCreatedTime());

        // 同意老师入住
        ((TextView) helper.getView(R.id.tvaccept)).setOnClickListener(new View.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(View v) {
                                                                              // The id is sent with type 2. A transport error
                                                                              // becomes a null code, so it falls into the failure
                                                                              // toast instead of parsing a missing result.
                                                                              EducationHttpRequest.examinedass(((TextView) helper.getView(R.id.tvtid)).getText().toString(), 2, new OnHttpResponseListener() {
                                                                                  @Override
                                                                                  public void onHttpResponse(int requestId, String result, Exception error) {
                                                                                      String codestr = error != null ? null : JSON.parseObject(result).getString("code");
                                                                                      if ("200".equals(codestr)) {
                                                                                          CommonUtil.showShortToast(mContext, "老师入住成功");
                                                                                          // The adapter's own data is left unchanged, so any
                                                                                          // change to the shown status must come from
                                                                                          // observers of this channel.
                                                                                          LiveDataBus.getInstance("TecherListActivityEvent").postValue("0");
                                                                                      } else{
                                                                                          CommonUtil.showShortToast(mContext, "老师入住失败");
                                                                                      }
                                                                                  }
                                                                              });
                                                                          }
                                                                      }
        );
        helper.getView(R.id.tvedittecher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor with the item's id converted by String.valueOf, which is the
                // same text shown in tvtid.
                CommonUtil.toActivity(((Activity) mContext), TecherCreadActivity.createIntent(mContext, String.valueOf(item.getId())));
            }
        });
        // 删除老师
        helper.getView(R.id.tvteachplandel).setOnClickListener(new View.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(View v) {
                                                                       // Delete sends type 1 and, on success, posts the
                                                                       // same "0" value to the same channel as accept, so a
                                                                       // single observer handles both actions.
                                                                       EducationHttpRequest.delTechder(((TextView) helper.getView(R.id.tvtid)).getText().toString(), 1, new OnHttpResponseListener() {
                                                                           @Override
                                                                           public void onHttpResponse(int requestId, String result, Exception error) {
                                                                               // Errors are handled as in accept: a transport error
                                                                               // or any code other than "200" leads to the failure
                                                                               // toast.
                                                                               String codestr = error != null ? null : JSON.parseObject(result).getString("code");
                                                                               if ("200".equals(codestr)) {
                                                                                   CommonUtil.showShortToast(mContext, "成功删除老师");
                                                                                   LiveDataBus.getInstance("TecherListActivityEvent").postValue("0");
                                                                               }else {
                                                                                   CommonUtil.showShortToast(mContext, "删除老师失败");
                                                                               }
                                                                           }
                                                                       });
                                                                   }
                                                               }
        );
    }
}
