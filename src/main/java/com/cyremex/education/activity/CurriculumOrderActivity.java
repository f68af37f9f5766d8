/*
 * Shows a paged, pull-to-refresh list of course orders, with the launch extra "type" choosing the
 * title and which of three order queries is run (0, 1 or 2). getFirstData and getMoreData issue
 * requests with request id 1 or 2, and onHttpResponse uses that id either to build a fresh adapter
 * from page 1 or to append a later page. The shared currentPage is reset to 1 by getFirstData and
 * advanced by the adapter's load-more callback before getMoreData runs. A refresh can also come
 * from outside, through the "CurriculumListActivityEvent" bus channel, and each first-page result
 * reports empty or not on "LivemineActivityEvent".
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
import com.cyremex.education.adapter.CurriculumOrderAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EducationOrder;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CurriculumOrderActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private RecyclerView rv_order_list;
    private SwipeRefreshLayout mMainRefresh;
    private CurriculumOrderAdapter curriculumOrderAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayout ltnologin;
    /**
     * Selects the title and the query: 0, 1 and 2 are handled, and any other value leaves the
     * title as laid out and sends no request.
     */
    private int type = 0;
    private TextView tvtitle;
    /**
     * Page number for the next load-more request; it is only meaningful after getFirstData has
     * reset it to 1.
     */
    private int currentPage = 1;

    /**
     * Builds the launch intent; the int stored under "type" is read back in onCreate with 0 as the
     * default.
     */
    public static Intent createIntent(Context context, int type) {
        return new Intent(context, CurriculumOrderActivity.class).putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_order);
        // Posting defers the bus subscription until the current main-thread message, this
        // onCreate, has finished; any value then posted on the channel reloads page 1, with this
        // activity passed as the observer's owner.
        new Handler(Looper.getMainLooper()).post(() -> {
            LiveDataBus.getInstance("CurriculumListActivityEvent")
                    .observe(this, o -> getFirstData());
        });
        type = super.getIntent().getIntExtra("type", 0);
        InitView();
    }


    private void InitView() {
        tvtitle = findViewById(R.id.tvtitle);
        ivgoback = findViewById(R.id.ivgoback);
        rv_order_list = findViewById(R.id.rv_order_list);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        ltnologin = findViewById(R.id.ltnologin);
        ivgoback.setOnClickListener(this);
        // Only the title differs per type here; the request choice is made again in getFirstData
        // and getMoreData.
        if (type == 0) {
            tvtitle.setText("我的课程");
        }
        if (type == 1) {
            tvtitle.setText("机构定单");
        }
        if (type == 2) {
            tvtitle.setText("老师定单");
        }
        // The first load is issued before the refresh listener exists, so the list is requested as
        // soon as the views are bound.
        getFirstData();
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is cleared right after the request is issued, not when its response
                // arrives.
                mMainRefresh.setRefreshing(false);//停止刷新
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivgoback) {
            finish();
        }
    }

    /**
     * The trailing 1 is the request id passed back to onHttpResponse, where it means "replace the
     * list"; type 0 passes the page as a literal 1, the same value currentPage was just set to.
     */
    public void getFirstData() {
        currentPage = 1;
        if (type == 0) {
            EducationHttpRequest.selectMyEducationOrdert("", 1, 10, 1, this);
        }
        if (type == 1) {
            EducationHttpRequest.selectFarmEducationOrder("", currentPage, 10, 1, this);
        }
        if (type == 2) {
            EducationHttpRequest.selectTeacherEducationOrder("", currentPage, 10, 1, this);
        }
    }

    /**
     * Uses whatever page the load-more callback has already incremented to, with request id 2 so
     * the response is appended.
     */
    public void getMoreData() {
        if (type == 0) {
            EducationHttpRequest.selectMyEducationOrdert("", currentPage, 10, 2, this);
        }
        if (type == 1) {
            EducationHttpRequest.selectFarmEducationOrder("", currentPage, 10, 2, this);
        }
        if (type == 2) {
            EducationHttpRequest.selectTeacherEducationOrder("", currentPage, 10, 2, this);
        }

    }

    /**
     * Copies each element's fields into an EducationOrder in array order; an empty array gives an
     * empty list.
     */
    private List<EducationOrder> fromjsonArray(JSONArray array) {
        List<EducationOrder> arraylist = new ArrayList<EducationOrder>();
        for (int i = 0; i < array.size(); i++) {
            EducationOrder order = new EducationOrder();
            order.setId(array.getJSONObject(i).getLong("id"));
            order.setOrderMoney(array.getJSONObject(i).getString("orderMoney"));
            order.setCurriculumName(array.getJSONObject(i).getString("curriculumName"));
            order.setFarmName(array.getJSONObject(i).getString("farmName"));
            order.setCurriculumLable(array.getJSONObject(i).getString("curriculumLable"));
            order.setCreatedTime(array.getJSONObject(i).getString("createdTime"));
            order.setPayState(array.getJSONObject(i).getInteger("payState"));
            order.setCreatedTime(array.getJSONObject(i).getString("createdTime"));
            order.setCurriculumImg(array.getJSONObject(i).getString("curriculumImg"));
            order.setCreatedUser(array.getJSONObject(i).getString("createdUser"));
            order.setFarmName(array.getJSONObject(i).getString("farmName"));
            order.setMainTaskid(array.getJSONObject(i).getString("mainTaskid"));
            order.setTeacherId(array.getJSONObject(i).getString("teacherId"));
            order.setOrderNum(array.getJSONObject(i).getString("orderNum"));
            order.setMainTaskid(array.getJSONObject(i).getString("mainTaskid"));
            arraylist.add(order);
        }
        return arraylist;
    }

    @Override
    public void onHttpResponse(int requestId, String result, Exception error) {
        // Failed requests are returned from with no change to the list or the load-more state.
        if (error != null) {
            return;
        }
        JSONObject vo = JSON.parseObject(result);

        switch (requestId) {
            // Page-one result: the placeholder view and the bus value both reflect whether any
            // orders came back, "1" for none and "0" otherwise.
            case 1:
                List<EducationOrder> arraylist = fromjsonArray(vo.getJSONArray("data"));
                if (arraylist.size() <= 0) {
                    ltnologin.setVisibility(View.VISIBLE);
                    LiveDataBus.getInstance("LivemineActivityEvent").postValue("1");
                } else {
                    ltnologin.setVisibility(View.GONE);
                    LiveDataBus.getInstance("LivemineActivityEvent").postValue("0");
                }
                // A new adapter and layout manager are created on every first-page response, which
                // drops all previously appended pages and re-registers the load-more listener.
                curriculumOrderAdapter = new CurriculumOrderAdapter(arraylist, type);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), LinearLayoutManager.VERTICAL, false);
                rv_order_list.setLayoutManager(mLinearLayoutManager);
                rv_order_list.setAdapter(curriculumOrderAdapter);
                curriculumOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Increment happens before the request, so after a refresh the first
                        // load-more asks for page 2.
                        currentPage++;
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<EducationOrder> arraylist2 = fromjsonArray(vo.getJSONArray("data"));
                curriculumOrderAdapter.addData(arraylist2);
                // The page size is 10, so a short page means no more data: for example, 7 rows
                // calls loadMoreEnd, while exactly 10 calls loadMoreComplete and allows another
                // request.
                if (arraylist2.size() < 10) {
                    curriculumOrderAdapter.loadMoreEnd();
                } else {
                    curriculumOrderAdapter.loadMoreComplete();
                }
                break;
        }
    }

}
