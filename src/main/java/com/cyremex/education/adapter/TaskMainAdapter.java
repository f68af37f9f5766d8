/*
 * Renders task rows in the task list. convert maps the numeric task type to an icon and a label,
 * and the task state to a status text and a button caption. It then formats the reward, id,
 * distance, progress and remaining time. Two click handlers are set on each row: one opens a chat
 * with the task creator and asks the server to refresh the last-contact time, and the other opens
 * the task detail screen in mode 0.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.activity.TaskSmallActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.MainTask;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.List;

public class TaskMainAdapter extends BaseQuickAdapter<MainTask, BaseViewHolder> {
    public TaskMainAdapter(List<MainTask> data) {
        super(R.layout.fragment_taskmain_item, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, final MainTask item) {
        // Types other than 1 to 3 set neither the icon nor the label, so a recycled row keeps what
        // it showed for its previous item.
        switch (item.getTaskType()) {    //任务类型  =  1跑腿代办，2app下载安装，，3内容转发
            case 1:
                helper.setImageDrawable(R.id.ivtaskType, mContext.getResources().getDrawable(R.drawable.task_1));
                helper.setText(R.id.tvtaskType, "跑腿代办");
                break;
            case 2:
                helper.setImageDrawable(R.id.ivtaskType, mContext.getResources().getDrawable(R.drawable.task_3));
                helper.setText(R.id.tvtaskType, "APP下载安装");
                break;
            case 3:
                helper.setImageDrawable(R.id.ivtaskType, mContext.getResources().getDrawable(R.drawable.task_4));
                helper.setText(R.id.tvtaskType, "内容转发");
                break;
        }
        // State 2 sets no button caption, so the button keeps whatever text the layout or a
        // previously bound row gave it. A state outside 0 to 7 sets neither text.
        switch (item.getTaskState()) {
            case 0:
                helper.setText(R.id.tvtaskState, "任务创建");
                helper.setText(R.id.tvbtndoTask, "查看任务");
                break;
            case 1:
                helper.setText(R.id.tvtaskState, "(已托管赏金)");
                helper.setText(R.id.tvbtndoTask, "查看任务");
                break;
            case 2:
                helper.setText(R.id.tvtaskState, "任务派发中");
                break;
            case 3:
                helper.setText(R.id.tvtaskState, "(审核未通过)");
                helper.setText(R.id.tvbtndoTask, "查看任务");
                break;
            case 4:
                helper.setText(R.id.tvtaskState, "(已完成)");
                helper.setText(R.id.tvbtndoTask, "查看任务");
                break;
            case 5:
                helper.setText(R.id.tvtaskState, "(已过期)");
                helper.setText(R.id.tvbtndoTask, "查看任务");
                break;
            case 6:
                helper.setText(R.id.tvtaskState, "(任务锁定)");
                helper.setText(R.id.tvbtndoTask, "查看任务");
                break;
            case 7:
                helper.setText(R.id.tvtaskState, "(已经退款)");
                helper.setText(R.id.tvbtndoTask, "查看任务");
                break;
        }
        helper.setText(R.id.tvuserName, item.getPushUser());
        // For example, a reward of 5 shows as "+5￥".
        helper.setText(R.id.tvtaskMoney, String.format("+%s￥", item.getOneMoney()));
        helper.setText(R.id.tvnum, item.getId());
        // getDistance must hold a numeric string, because a null or non-numeric value throws here.
        // Above 1000 the value is divided by 1000 and shown in km, e.g. "2500" becomes "2.5km".
        // Otherwise the raw string is shown with "m".
        double distence = Double.parseDouble(item.getDistance());
        if (distence > 1000) {
            helper.setText(R.id.tvDistance, String.format("位置：%skm", distence / 1000));
        } else {
            helper.setText(R.id.tvDistance, String.format("位置：%sm", item.getDistance()));
        }
        helper.setText(R.id.tvtaskInfo, String.format("共%s个 已经完成%s个", item.getTaskTotal(), item.getTaskfinishtotal()));
        helper.setText(R.id.tvlastTime, String.format("%s", item.getSurplustime()));

        // 联系对方
        helper.setOnClickListener(R.id.tvbtnContact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen opens first, and then the contact-time update is sent with type
                // 0. Its response is only logged, so the outcome of the request does not affect
                // navigation.
                CommonUtil.toActivity(((Activity) mContext),
                        ChatActivity.createIntent(mContext, String.valueOf(item.getCreatedUser())));

                EducationHttpRequest.initFriendsLastCtime(item.getCreatedUser(), 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestId, String result, Exception error) {
                        Log.d("更新好友最后联系时间", result);
                    }
                });
            }
        });
        helper.setOnClickListener(R.id.tvbtndoTask, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed as a string together with mode 0, while TaskMyAdapter opens the
                // same screen with mode 1.
                CommonUtil.toActivity(((Activity) mContext),
                        TaskSmallActivity.createIntent(mContext, String.valueOf(item.getId()), 0));
            }
        });
    }
}
