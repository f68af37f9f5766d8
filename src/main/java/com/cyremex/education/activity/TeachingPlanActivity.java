/*
 * Lists the user's teaching plans in a paged, pull-to-refresh list, with buttons to go back and to
 * open the plan editor. InitView wires the views and requests page 1. onHttpResponse turns each
 * reply's data array into EduTeachingPlan objects, building a new adapter for page 1 or appending
 * for later pages. A tap on a row opens TeachingPictureActivity with the id shown in that row, and
 * any value posted to the DeleTeachingPlanEvent bus reloads page 1. currentPage is reset by
 * getFirstData and raised by the load-more listener before each later request.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.TeachingplanAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduTeachingPlan;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TeachingPlanActivity extends AppCompatActivity implements View.OnClickListener,OnHttpResponseListener {

    private ImageView ivgoback;
    private TextView tvaddteachingplan;
    /**
     * 展示教案的列表
     */
    private RecyclerView rv_mine_list;
    private TeachingplanAdapter teachingplanAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayout ltnologin;

    private String TAG = "TecherListActivity";
    /**
     * Last page asked for; shared by the refresh, bus reload and load-more paths.
     */
    private int currentPage = 1;
    private SwipeRefreshLayout mMainRefresh;

    /**
     * 创建Intent
     *
     * @param context 上下文
     * @return 意图
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TeachingPlanActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_plan);

        // Registered in a task posted to the main looper, so the observer is added after onCreate;
        // each value posted under DeleTeachingPlanEvent reloads from page 1.
        new Handler(Looper.getMainLooper()).post(() -> {
            LiveDataBus.getInstance("DeleTeachingPlanEvent").observe(this, s -> {
                getFirstData();
            });
        });
        InitView();
    }


    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        tvaddteachingplan = (TextView) findViewById(R.id.tvaddteachingplan);
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        rv_mine_list = (RecyclerView) findViewById(R.id.rv_mine_list);
        mMainRefresh = (SwipeRefreshLayout) findViewById(R.id.mMainRefresh);
        ltnologin = (LinearLayout) findViewById(R.id.ltnologin);

        // Both buttons share this activity's onClick, which tells them apart by view id.
        ivgoback.setOnClickListener(this);

        tvaddteachingplan.setOnClickListener(this);

        // The first request is sent before the refresh listener is set; the reply only touches the
        // list views found above.
        getFirstData();

        // The spinner is stopped as soon as the request is sent, not when the reply arrives.
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();

                mMainRefresh.setRefreshing(false);
            }
        });

    }


    /**
     * 重新从服务器加载第一页数据
     */
    public void getFirstData() {
        // Back to page 1, so the next load-more asks for page 2.
        currentPage = 1;
        EducationHttpRequest.getTeachingPlanList(this.currentPage, 1, this);
    }
/**
     * 加载更多数据
     */
    public void getMoreData() {

        // Sends currentPage as raised by the load-more listener; 2 picks the append branch of
        // onHttpResponse.
        EducationHttpRequest.getTeachingPlanList(this.currentPage, 2, this);
    }

    /**
     * Logs the raw array, then maps each object to an EduTeachingPlan by field name; an empty
     * array gives an empty list.
     */
    private List<EduTeachingPlan> fromjsonArray(JSONArray jsArr) {
        Log.d(TAG, jsArr.toString());
        List<EduTeachingPlan> datasource = new ArrayList<>();
        for (int i = 0; i < jsArr.size(); i++) {

            EduTeachingPlan plan = new EduTeachingPlan();
            plan.setId(jsArr.getJSONObject(i).getLong("id"));
            plan.setTeachingPlanName(jsArr.getJSONObject(i).getString("teachingPlanName"));
            plan.setTeachingPlanLable(jsArr.getJSONObject(i).getString("teachingPlanLable"));
            plan.setCreatedTime(jsArr.getJSONObject(i).getString("createdTime"));
            plan.setFarmName(jsArr.getJSONObject(i).getString("farmName"));
            plan.setTeachingPlanPpt(jsArr.getJSONObject(i).getString("teachingPlanPpt"));
            plan.setStatus(jsArr.getJSONObject(i).getBoolean("status"));

            datasource.add(plan);
        }
        return datasource;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivgoback) {
            finish();
        } else if (id == R.id.tvaddteachingplan) {
            // 打开编辑器
            CommonUtil.toActivity(this, TeachingplanCreadActivity.createIntent(super.getBaseContext(), "0"));
        }
    }

    @Override
    public void onHttpResponse(int type, String result, Exception e) {
        if (e != null) {
            return;
        }
        com.alibaba.fastjson.JSONObject jsonobj = JSON.parseObject(result);
        // An error reply (e.g. an expired token) has no data array: nothing to list.
        if (jsonobj.getJSONArray("data") == null) {
            return;
        }
        switch (type) {
            case 1:
                List<EduTeachingPlan> datasource = fromjsonArray(jsonobj.getJSONArray("data"));

                // The empty-state view is shown on an empty first page and hidden otherwise, so
                // each reload sets it from the new data.
                if (datasource.size() > 0) {
                    ltnologin.setVisibility(View.GONE);
                }else {
                    ltnologin.setVisibility(View.VISIBLE);
                }

                // A new adapter replaces the old one, so a reload drops rows added by earlier
                // load-more replies.
                teachingplanAdapter = new TeachingplanAdapter(datasource);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), LinearLayoutManager.VERTICAL, false);
                rv_mine_list.setLayoutManager(mLinearLayoutManager);
                rv_mine_list.setAdapter(teachingplanAdapter);

                // Example: once page 1 is loaded, currentPage is 1; the first load-more raises it
                // to 2 and requests page 2.
                teachingplanAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreData();
                    }
                });
                // A tap on a plan shows its slides.
                teachingplanAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The id is read from the tapped row's tvpid text view rather than from
                        // the adapter data, and TeachingPictureActivity later parses it as a long.
                        String pid = ((TextView) view.findViewById(R.id.tvpid)).getText().toString();
                        CommonUtil.toActivity(TeachingPlanActivity.this, TeachingPictureActivity.createIntent(getBaseContext(), pid));
                    }
                });

                break;
            case 2:
                List<EduTeachingPlan> addlist = fromjsonArray(jsonobj.getJSONArray("data"));
                // Appends to the adapter created by a first-page reply.
                teachingplanAdapter.addData(addlist);
                // Fewer than 10 rows ends load-more: 3 rows stop paging, while 10 rows keep it
                // open for the next page.
                if (addlist.size() < 10) {
                    teachingplanAdapter.loadMoreEnd();
                } else {
                    teachingplanAdapter.loadMoreComplete();
                }
                break;

            default:
        }
    }

}
