/*
 * Renders the user's own accepted tasks. convert sets the type icon and label, the reward, the
 * ids, the completion count, the creator name and the total earnings. It then maps the task state
 * to a status label and a button caption. The button's click handler reads the caption back from
 * the row and opens the task detail screen in mode 1 when the caption matches one of two texts.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.TaskSmallActivity;
import com.cyremex.education.model.MyTask;
import com.cyremex.education.util.CommonUtil;

import java.util.List;

public class TaskMyAdapter extends BaseQuickAdapter<MyTask, BaseViewHolder> {
    public TaskMyAdapter(List<MyTask> data) {
        super(R.layout.fragment_mytask_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyTask item) {
        switch (item.getTaskType()) {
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

        // This is plain string concatenation, e.g. a reward of 3 gives "+3￥", and a null reward
        // gives "+null￥".
        helper.setText(R.id.tvtaskMoney, "+"+item.getTaskOneMoney()+"￥");
        helper.setText(R.id.tvtasknum, item.getTaskId());
        helper.setText(R.id.tvfinishtotal, String.format("完成数量：%s", item.getTaskFinishTotal()));
        helper.setText(R.id.tvuserName, item.getTaskCreatedUname());
        helper.setText(R.id.tvtotalmoney, String.format("拥金收入：%s", item.getTaskTotalMoney()));

        // Only state 1 touches visibility, making the button visible without changing its caption.
        // States 2 to 5 set the caption to the view-task text and leave visibility as the row had
        // it.
        switch (item.getTaskState()) {
            case 1:
                helper.setVisible(R.id.tvbtndoTask,true);
                helper.setText(R.id.tvtaskstate, "进行中");
                break;
            case 2:
                helper.setText(R.id.tvbtndoTask, "查看任务");
                helper.setText(R.id.tvtaskstate, "已完成");
                break;
            case 3:
                helper.setText(R.id.tvbtndoTask, "查看任务");
                helper.setText(R.id.tvtaskstate, "审核通过");
                break;
            case 4:
                helper.setText(R.id.tvbtndoTask, "查看任务");
                helper.setText(R.id.tvtaskstate, "审核不通过");
                break;
            case 5:
                helper.setText(R.id.tvbtndoTask, "查看任务");
                helper.setText(R.id.tvtaskstate, "任务已过期");
                break;
        }
        helper.setText(R.id.tvtaskInfo, item.getSurplustime());

        helper.setOnClickListener(R.id.tvbtndoTask, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision uses the caption currently on screen rather than
                // item.getTaskState(), so it follows whatever convert last wrote into this
                // holder's view.
                TextView tx = ((TextView) helper.getView(R.id.tvbtndoTask));
                String hintstr = tx.getText().toString();

                if (hintstr.equals("查看任务")) {
                    // Both branches open the same screen with item.getId() and mode 1. Captions
                    // other than these two do nothing.
                    CommonUtil.toActivity(((Activity) mContext), TaskSmallActivity.createIntent(mContext, item.getId(),1));
                }
                if (hintstr.equals("做任务")) {
                    CommonUtil.toActivity(((Activity) mContext), TaskSmallActivity.createIntent(mContext, item.getId(),1));
                }
            }
        });
    }
}
