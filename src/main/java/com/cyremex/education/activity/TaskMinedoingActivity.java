/*
 * Shows the user's own tasks in a paged, pull-to-refresh list, with a back button that closes the
 * screen. InitView wires the views and sends the first-page request. onHttpResponse parses each
 * reply's data array into MyTask objects, then either builds a new adapter for the first page or
 * appends to it for later pages. currentPage links these paths: getFirstData sets it to 1, and the
 * adapter's load-more listener raises it before getMoreData sends it.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.TaskMyAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.MyTask;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class TaskMinedoingActivity extends AppCompatActivity implements OnHttpResponseListener {

    private ImageView ivgoback;

    private RecyclerView rv_mytask_list;
    private LinearLayoutManager mLinearLayoutManager;

    private String TAG = "TaskMinedoingActivity";
    /**
     * Last page number asked for; reset by getFirstData and raised by the load-more listener.
     */
    private int currentPage = 1;
    private SwipeRefreshLayout mMainRefresh;
    private LinearLayout ltnologin;
    private TaskMyAdapter taskMyAdapter;

    /**
     * 创建Intent
     *
     * @param context 上下文
     * @return 意图
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TaskMinedoingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_minedoing);

        // Views are looked up only after setContentView, since InitView calls findViewById on that
        // layout.
        InitView();
    }

    private void InitView() {
        ltnologin = (LinearLayout) findViewById(R.id.ltnologin);
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        mMainRefresh = (SwipeRefreshLayout) findViewById(R.id.mMainRefresh);
        rv_mytask_list = (RecyclerView) findViewById(R.id.rv_mytask_list);

        // A refresh reloads page 1 and stops the spinner at once, without waiting for the reply.
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();

                mMainRefresh.setRefreshing(false);
            }
        });

        ivgoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The first load is sent only after the views and listeners are set, because the reply
        // handler uses rv_mytask_list and ltnologin.
        getFirstData();
    }


    public void getFirstData() {

        currentPage = 1;
        MyTask myTask = new MyTask();
        myTask.setPushUserName("");

        // The 1 matches the onHttpResponse branch that replaces the whole list.
        EducationHttpRequest.mytaskdata(myTask, this.currentPage, 1, this);
    }

    public void getMoreData() {

        MyTask myTask = new MyTask();
        myTask.setPushUserName("");
        // Sends currentPage as raised by the load-more listener; 2 selects the branch that appends
        // rows.
        EducationHttpRequest.mytaskdata(myTask, this.currentPage, 2, this);
    }


    /**
     * Builds one MyTask per array object by field name. An empty array yields an empty list, and
     * missing fields come back as null from getString, getInteger and getBoolean.
     */
    private List<MyTask> fromjsonArray(JSONArray jsArr) {
        List<MyTask> datasource = new ArrayList<>();
        for (int i = 0; i < jsArr.size(); i++) {
            MyTask mytask = new MyTask();

            mytask.setId(jsArr.getJSONObject(i).getString("id"));
            mytask.setTaskId(jsArr.getJSONObject(i).getString("taskId"));
            mytask.setTaskType(jsArr.getJSONObject(i).getInteger("taskType"));
            mytask.setTaskContent(jsArr.getJSONObject(i).getString("taskContent"));
            mytask.setTaskUrl(jsArr.getJSONObject(i).getString("taskUrl"));
            mytask.setTaskOneMoney(jsArr.getJSONObject(i).getString("taskOneMoney"));
            mytask.setTaskFinishTotal(jsArr.getJSONObject(i).getInteger("taskFinishTotal"));
            mytask.setTaskTotalMoney(jsArr.getJSONObject(i).getString("taskTotalMoney"));
            mytask.setTaskState(jsArr.getJSONObject(i).getInteger("taskState"));
            mytask.setPushUserId(jsArr.getJSONObject(i).getString("pushUserId"));
            mytask.setPushUserName(jsArr.getJSONObject(i).getString("pushUserName"));
            mytask.setPushUserAccount(jsArr.getJSONObject(i).getString("pushUserAccount"));
            mytask.setTaskUrlImg(jsArr.getJSONObject(i).getString("taskUrlImg"));
            mytask.setTaskEndtime(jsArr.getJSONObject(i).getString("taskEndtime"));
            mytask.setSurplustime(jsArr.getJSONObject(i).getString("surplustime"));
            mytask.setTaskCreatedUname(jsArr.getJSONObject(i).getString("taskCreatedUname"));
            mytask.setTaskSampleImage(jsArr.getJSONObject(i).getString("taskSampleImage"));
            mytask.setTaskResultImage(jsArr.getJSONObject(i).getString("taskResultImage"));
            mytask.setDelFlag(jsArr.getJSONObject(i).getBoolean("delFlag"));
            mytask.setCreatedUser(jsArr.getJSONObject(i).getString("createdUser"));
            mytask.setCreatedTime(jsArr.getJSONObject(i).getString("createdTime"));

            datasource.add(mytask);
        }
        return datasource;
    }

    @Override
    public void onHttpResponse(int type, String result, Exception e) {

        // A failed call leaves the list as it is.
        if (e != null) return;
        com.alibaba.fastjson.JSONObject jsonobj = JSON.parseObject(result);
        switch (type) {
            case 1:
                // First page: a new adapter replaces the old one, dropping rows added by earlier
                // load-more replies.
                JSONArray rows = jsonobj.getJSONArray("data");
                Log.d(TAG, rows.toString());
                List<MyTask> datasource = fromjsonArray(rows);
                // An empty first page leaves the empty-state view as it was.
                if (datasource.size() > 0)
                    ltnologin.setVisibility(View.GONE);

                taskMyAdapter = new TaskMyAdapter(datasource);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), LinearLayoutManager.VERTICAL, false);
                rv_mytask_list.setLayoutManager(mLinearLayoutManager);
                rv_mytask_list.setAdapter(taskMyAdapter);

                // Example: after the first page, currentPage is 1, so the first load-more raises
                // it to 2 and sends page 2.
                taskMyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreData();
                    }
                });

                break;
            case 2:
                List<MyTask> addlist = fromjsonArray(jsonobj.getJSONArray("data"));
                // Depends on taskMyAdapter having been created by a first-page reply.
                taskMyAdapter.addData(addlist);
                // A page with fewer than 10 rows is taken as the last: 4 rows end load-more, while
                // 10 rows leave it open for the next page.
                if (addlist.size() < 10) {
                    taskMyAdapter.loadMoreEnd();
                } else {
                    taskMyAdapter.loadMoreComplete();
                }
                break;

            default:
        }
    }
}
