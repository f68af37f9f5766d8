/*
 * Lists curricula in pages, using one of two endpoints picked by the "type" extra. getFirstData
 * resets to page 1 and answers under tag 1, which builds a new adapter and hooks its load-more
 * callback. That callback advances currentPage and calls getMoreData, whose tag 2 answer appends
 * rows. Pull-to-refresh and every event on the "CurriculumListActivityEvent" bus both call
 * getFirstData.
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
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.CurriculumAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduCurriculum;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CurriculumListActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private ImageView ivgoback;
    private TextView tvtitle;
    private TextView tvaddCurriculum;
    private SwipeRefreshLayout mMainRefresh;
    private LinearLayout ltnologin;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView rv_mine_list;
    private CurriculumAdapter curriculumAdapter;
    /**
     * Page numbers start at 1. getFirstData resets this, and the load-more callback increments it
     * before each request.
     */
    private int currentPage = 1;
    /**
     * Type 0 uses farmCurriculumList and type 1 uses myCurriculumList. Any other value sets no
     * title and sends no request.
     */
    private int type = 0;



    public static Intent createIntent(Context context, int type) {
        return new Intent(context, CurriculumListActivity.class).putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_list);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // observe must run on the main thread. Posting defers the registration until after
        // onCreate. Every event on this bus reloads page 1.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveDataBus.getInstance("CurriculumListActivityEvent").observe(CurriculumListActivity.this, new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {
                        getFirstData();
                    }
                });
            }
        });
        // Read before InitView, because InitView calls getFirstData, which branches on type.
        type = super.getIntent().getIntExtra("type", 0);
        InitView();
        if (type == 1) {
            tvtitle.setText("老师的课程");
        }
        if (type == 0) {
            tvtitle.setText("机构的课程");
        }
    }

    private void InitView() {
        ivgoback = findViewById(R.id.ivgoback);
        rv_mine_list = findViewById(R.id.rv_mine_list);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        ltnologin = findViewById(R.id.ltnologin);
        tvaddCurriculum = findViewById(R.id.tvaddCurriculum);
        tvtitle = findViewById(R.id.tvtitle);
        ivgoback.setOnClickListener(this);
        tvaddCurriculum.setOnClickListener(this);
        // The first load starts before the refresh listener is set, so the list fills without a
        // pull.
        getFirstData();
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is cleared right after the request is sent, not when its response
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvaddCurriculum:
                // Opens the creation screen, passing "0" as its string argument.
                CommonUtil.toActivity(this, CurriculumCreadActivity.createIntent(super.getBaseContext(), "0"));
                break;
        }

    }

    public void getFirstData() {
        currentPage = 1;
        if (type == 0) {
            // The literal 1 equals currentPage here, since the line above has just reset it.
            EducationHttpRequest.farmCurriculumList(1, 1, this);
        }
        if (type == 1) {
            EducationHttpRequest.myCurriculumList(currentPage, 1, this);
        }
    }
    /**
     * Uses tag 2, so the response appends to the current adapter instead of replacing it.
     */
    public void getMoreData() {
        if (type == 0) {
            EducationHttpRequest.farmCurriculumList(currentPage, 2, this);
        }
        if (type == 1) {
            EducationHttpRequest.myCurriculumList(currentPage, 2, this);
        }

    }


    /**
     * Maps each JSON object to an EduCurriculum in order; an empty array gives an empty list.
     */
    private List<EduCurriculum> fromjsonArray(JSONArray arrayList) {
        List<EduCurriculum> curriculumList = new ArrayList<>();
        EduCurriculum curriculum;
        for (int i = 0; i < arrayList.size(); i++) {
            curriculum = new EduCurriculum();
            curriculum.setId(arrayList.getJSONObject(i).getLong("id"));
            curriculum.setCurriculumName(arrayList.getJSONObject(i).getString("curriculumName"));
            curriculum.setFarmName(arrayList.getJSONObject(i).getString("farmName"));
            curriculum.setCurriculumLable(arrayList.getJSONObject(i).getString("curriculumLable"));
            curriculum.setCreatedTime(arrayList.getJSONObject(i).getString("createdTime"));
            curriculum.setCreatedUserName(arrayList.getJSONObject(i).getString("createdUserName"));
            curriculum.setCreatedTime(arrayList.getJSONObject(i).getString("createdTime"));
            curriculum.setCurriculumImg(arrayList.getJSONObject(i).getString("curriculumImg"));
            curriculum.setReadTotal(arrayList.getJSONObject(i).getString("readTotal"));
            curriculum.setStatus(arrayList.getJSONObject(i).getBoolean("status"));
            curriculumList.add(curriculum);
        }
        return curriculumList;
    }

    @Override
    public void onHttpResponse(int tag, String result, Exception e) {
        // Errors are ignored, so for a load-more request currentPage stays advanced.
        if (e != null) {
            return;
        }
        JSONObject resultjsonobject = JSON.parseObject(result);
        switch (tag) {
            case 1: {
                // Each tag 1 answer replaces the adapter and layout manager, so earlier appended
                // pages are dropped and the load-more listener is set again.
                List<EduCurriculum> curriculumList = fromjsonArray(resultjsonobject.getJSONArray("data"));
                // The empty-state view is shown only when page 1 has no rows.
                if (curriculumList.size() <= 0) {
                    ltnologin.setVisibility(View.VISIBLE);
                } else {
                    ltnologin.setVisibility(View.GONE);
                }
                curriculumAdapter = new CurriculumAdapter(curriculumList);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), LinearLayoutManager.VERTICAL, false);
                rv_mine_list.setLayoutManager(mLinearLayoutManager);
                rv_mine_list.setAdapter(curriculumAdapter);
                curriculumAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The page is advanced before the request, so getMoreData asks for the
                        // next page.
                        currentPage++;
                        getMoreData();
                    }
                });
            }
            break;
            case 2: {
                List<EduCurriculum> curriculumList = fromjsonArray(resultjsonobject.getJSONArray("data"));
                curriculumAdapter.addData(curriculumList);
                // A page with fewer than 10 rows ends loading; for example, 7 rows calls
                // loadMoreEnd, while 10 rows lets scrolling request another page.
                if (curriculumList.size() < 10)
                    curriculumAdapter.loadMoreEnd();
                else
                    curriculumAdapter.loadMoreComplete();
            }
            break;


        }
    }

}
