/*
 * Shows a paged list of teachers fetched from the server. getFirstData asks for page 1 under
 * request id 1, and getMoreData asks for currentPage under id 2; onHttpResponse routes the two
 * replies by that id. A page-1 reply rebuilds the adapter and attaches a load-more listener that
 * advances currentPage and calls getMoreData. A later-page reply appends to that adapter. A reload
 * is started by the swipe gesture, by any value on the "TecherListActivityEvent" bus, and once
 * during setup.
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
import com.cyremex.education.adapter.TecherAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduTecher;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class TecherListActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private RecyclerView rv_mine_list;
    private TextView tvaddTecher;
    private LinearLayout ltnologin;
    private LinearLayoutManager mLinearLayoutManager;
    private TecherAdapter groupAdapter;
    private SwipeRefreshLayout mMainRefresh;
    private String TAG = "TecherListActivity";
    /**
     * Page number of the most recent request. getFirstData resets it to 1, and the load-more
     * listener advances it before each getMoreData call.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, TecherListActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_techer_list);
        // The observer is registered from a posted Runnable, so it is attached after onCreate has
        // returned. From then on, every value on this bus reloads the list from page 1.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("TecherListActivityEvent").observe(this,
                o -> getFirstData()));
        InitView();
    }

    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        rv_mine_list = (RecyclerView) findViewById(R.id.rv_mine_list);
        tvaddTecher = (TextView) findViewById(R.id.tvaddTecher);
        ltnologin = (LinearLayout) findViewById(R.id.ltnologin);
        mMainRefresh = (SwipeRefreshLayout) findViewById(R.id.mMainRefresh);
        ivgoback.setOnClickListener(this::onClick);
        tvaddTecher.setOnClickListener(this::onClick);

        // The first load is issued only after the click listeners are attached.
        getFirstData();
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is cleared as soon as the request is issued, not when its reply
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 重新获取数据
     */
    public void getFirstData() {
        // Resetting here means the first load-more after a reload asks for page 2 again.
        currentPage = 1;
        EducationHttpRequest.getTeacherList(1, 1, this);
    }

    /**
     * 获取更多数据
     */
    public void getMoreData() {
        EducationHttpRequest.getTeacherList(currentPage, 2, this);
    }

    /**
     * Builds one EduTecher per array element, in array order, copying six fields by key. An empty
     * array yields an empty list.
     */
    private List<EduTecher> fromjsonArray(JSONArray jsonArray) {
        List<EduTecher> list = new ArrayList<EduTecher>();
        for (int i = 0; i < jsonArray.size(); i++) {
            EduTecher tech = new EduTecher();
            tech.setId(jsonArray.getJSONObject(i).getLong("id"));
            tech.setTecherName(jsonArray.getJSONObject(i).getString("techerName"));
            tech.setTecherRemark(jsonArray.getJSONObject(i).getString("techerRemark"));
            tech.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            tech.setStatus(jsonArray.getJSONObject(i).getInteger("status"));
            tech.setMobilePhone(jsonArray.getJSONObject(i).getString("mobilePhone"));
            list.add(tech);
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvaddTecher:
                CommonUtil.toActivity(this, TecherCreadActivity.createIntent(super.getBaseContext(), "0"));
                break;
        }
    }

    @Override
    public void onHttpResponse(int id, String responseStr, Exception e) {
        if (e != null) {
            // A failed request is dropped without feedback, and the list keeps what it showed.
            return;
        }
        JSONObject jsonObject = JSON.parseObject(responseStr);
        switch (id) {
            case 1:
                List<EduTecher> techers = fromjsonArray(jsonObject.getJSONArray("data"));
                // The empty-state view is shown only when page 1 comes back with no items.
                if (techers.size() <= 0) {
                    ltnologin.setVisibility(View.VISIBLE);
                } else {
                    ltnologin.setVisibility(View.GONE);
                }
                // A new adapter and layout manager are created for every page-1 reply, so a
                // refresh discards any pages appended before it.
                groupAdapter = new TecherAdapter(techers);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(),
                        LinearLayoutManager.VERTICAL,
                        false);
                rv_mine_list.setLayoutManager(mLinearLayoutManager);
                rv_mine_list.setAdapter(groupAdapter);
                groupAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The page number is advanced before the request. After the first page,
                        // the first scroll to the end asks for page 2.
                        currentPage++;  //下一页
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<EduTecher> techers2 = fromjsonArray(jsonObject.getJSONArray("data"));
                // Case 2 uses the adapter built by case 1, so a page-1 reply must have arrived
                // first.
                groupAdapter.addData(techers2);
                // Pages are treated as 10 items long. A reply of 7 items ends loading for good,
                // while exactly 10 keeps load-more enabled for another request.
                if (techers2.size() < 10) {
                    groupAdapter.loadMoreEnd();
                } else {
                    groupAdapter.loadMoreComplete();

                }
                break;
        }

    }
}
