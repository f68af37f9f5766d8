/*
 * Lists course videos in pages, either the organisation's list or the current user's, chosen by
 * the "type" extra (0 or 1). Page-1 requests use request type 1 and rebuild the adapter. Later
 * pages use type 2 and are appended, driven by the adapter's load-more callback, which raises
 * currentPage first. The first layout, pull-to-refresh and any value on the
 * CurriculumVideoListActivityEvent bus channel all reload from page 1, and the add button opens
 * the create form with vid "0".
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
import com.cyremex.education.adapter.CurriculumVideoAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduVideo;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CurriculumVideoListActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private CurriculumVideoAdapter curriculumVideoAdapter;
    private ImageView ivgoback;
    private RecyclerView rv_mine_list;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mMainRefresh;
    private LinearLayout ltnologin;
    private TextView tvaddeduvideo;
    /**
     * Any value other than 0 or 1 sends no request at all.
     */
    private int type = 0;//0 机构视频列表 1 我的视频列表
    /**
     * Page asked for by the next getMoreData call; getFirstData resets it to 1 and the load-more
     * listener raises it before each call.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context, int type) {
        return new Intent(context, CurriculumVideoListActivity.class).putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = super.getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_curriculum_video_list);
        // Registration is posted so it runs after onCreate. If the channel already holds a value,
        // LiveData delivers it on registration and page 1 loads again.
        new Handler(Looper.getMainLooper()).post(() -> {
            LiveDataBus.getInstance("CurriculumVideoListActivityEvent").observe(this, o -> {
                getFirstData();
            });

        });
        InitView();
    }

    private void InitView() {
        ivgoback = super.findViewById(R.id.ivgoback);
        rv_mine_list = super.findViewById(R.id.rv_mine_list);
        mMainRefresh = super.findViewById(R.id.mMainRefresh);
        ltnologin = super.findViewById(R.id.ltnologin);
        tvaddeduvideo = super.findViewById(R.id.tvaddeduvideo);
        ivgoback.setOnClickListener(this);
        tvaddeduvideo.setOnClickListener(this);
        // First load; the adapter and layout manager are attached only when its reply arrives.
        getFirstData();
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner stops at once rather than when the reply arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Resets paging and asks for page 1 as request type 1, whose reply builds a new adapter.
     */
    public void getFirstData() {
        this.currentPage = 1;
        if (this.type == 0) {
            EducationHttpRequest.farmEduVideoList(1, 1, this);
        }
        if (this.type == 1) {
            EducationHttpRequest.myEduVideoList(this.currentPage, 1, this);
        }

    }

    /**
     * Asks for currentPage as request type 2, whose reply is appended to the current adapter.
     */
    public void getMoreData() {

        if (this.type == 0) {
            EducationHttpRequest.farmEduVideoList(this.currentPage, 2, this);
        }
        if (this.type == 1) {
            EducationHttpRequest.myEduVideoList(this.currentPage, 2, this);
        }

    }


    /**
     * Maps each JSON row to an EduVideo; an empty array gives an empty list.
     */
    private List<EduVideo> fromjsonArray(JSONArray dataarr) {
        List<EduVideo> list = new ArrayList<>();
        for (int i = 0; i < dataarr.size(); i++) {
            EduVideo eduVideo = new EduVideo();
            eduVideo.setId(dataarr.getJSONObject(i).getLong("id"));
            eduVideo.setFarmName(dataarr.getJSONObject(i).getString("farmName"));
            eduVideo.setCurriculumName(dataarr.getJSONObject(i).getString("curriculumName"));
            eduVideo.setVideoName(dataarr.getJSONObject(i).getString("videoName"));
            eduVideo.setVideoLable(dataarr.getJSONObject(i).getString("videoLable"));
            eduVideo.setCreatedTime(dataarr.getJSONObject(i).getString("createdTime"));
            eduVideo.setReadCount(dataarr.getJSONObject(i).getString("readCount"));
            eduVideo.setVideoId(dataarr.getJSONObject(i).getLong("videoId"));
            eduVideo.setStatus(dataarr.getJSONObject(i).getBoolean("status"));
            eduVideo.setTecherName(dataarr.getJSONObject(i).getString("techerName"));
            list.add(eduVideo);
        }

        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                CurriculumVideoListActivity.this.finish();
                break;
            case R.id.tvaddeduvideo:
                // vid "0" opens the form in create mode.
                CommonUtil.toActivity(CurriculumVideoListActivity.this, CurriculumVideoCreadActivity.createIntent(CurriculumVideoListActivity.super.getBaseContext(), "0"));
                break;

        }
    }

    @Override
    public void onHttpResponse(int requestType, String responseData, Exception error) {
        if (error != null) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(responseData);
        List<EduVideo> blist;
        switch (requestType) {
            case 1:
                // An empty first page shows the empty-state layout; any rows hide it.
                blist = fromjsonArray(jsonObject.getJSONArray("data"));
                if (blist.size() <= 0) {
                    ltnologin.setVisibility(View.VISIBLE);
                } else {
                    ltnologin.setVisibility(View.GONE);
                }
                // A new adapter each time drops the old rows and the old load-more state, so a
                // refresh starts from a clean list.
                curriculumVideoAdapter = new CurriculumVideoAdapter(blist);
                mLinearLayoutManager = new LinearLayoutManager(CurriculumVideoListActivity.super.getBaseContext(), LinearLayoutManager.VERTICAL, false);
                rv_mine_list.setLayoutManager(mLinearLayoutManager);
                rv_mine_list.setAdapter(curriculumVideoAdapter);

                // Each load-more trigger raises the page before requesting it; for example, the
                // first scroll to the end asks for page 2.
                curriculumVideoAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreData();
                    }
                });

                break;
            case 2:
                blist = fromjsonArray(jsonObject.getJSONArray("data"));
                curriculumVideoAdapter.addData(blist);
                // A page of fewer than 10 rows ends paging: 7 rows call loadMoreEnd, while 10 rows
                // leave loading armed for the next page.
                if (blist.size() < 10) {
                    curriculumVideoAdapter.loadMoreEnd();
                } else {
                    curriculumVideoAdapter.loadMoreComplete();
                }
                break;
            default:
        }

    }
}
