/*
 * Shows a paged list of live classes (group type 1), either all farm groups (type 0) or the user's
 * own groups (type 1). Data loads only when a saved token exists. The first page uses request code
 * 1 and builds a fresh adapter, and each load-more raises currentPage and appends rows under code
 * 2. A bus event lets this screen toggle its empty-state panel and lets the create screen trigger
 * a reload.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.EducationGroupAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.Log;

import java.util.ArrayList;
import java.util.List;

//直播间列表
public class LiveEdulistActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "LiveEdulistActivity";

    private ImageView ivgoback;         //返回
    private TextView ivcreadlive;        //创建课堂
    private LinearLayout ltnologin;      //未登录
    private TextView tvmsginfo;          //未登录提示
    private RecyclerView rv_education_listl;
    private LinearLayoutManager mLinearLayoutManager;
    private EducationGroupAdapter educationgroupAdapter;
    private SwipeRefreshLayout mMainRefresh; //刷新对象

    /**
     * Read from the intent; a value other than 0 or 1 makes both loaders send no request.
     */
    private int type = 0;  //用来控制根据类型进行数据查询,查询的类型,0=所有,1=我的课串
    /**
     * Page counter: reset to 1 by getFirstData and raised by one before each getMoreData.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context, int type) {
        return new Intent(context, LiveEdulistActivity.class).putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set, so the type is known when InitData issues the first
        // query.
        type = super.getIntent().getIntExtra("type", 0);

        setContentView(R.layout.activity_live_edulist);
        /**
         * 监听列表状态事件
         */
        new Handler(Looper.getMainLooper()).post(() -> {
            // Event values: "1" no data, "0" has data, "2" reload. This screen posts "1" and "0"
            // from onHttpResponse, and LiveEducreadActivity posts "2" after adding a class. The
            // observer is tied to this screen and removed when it is destroyed.
            LiveDataBus.getInstance("LiveEdulistActivityEvent").observe(this, dataBus -> {
                String stype = (String) dataBus;
                //没有直播数据
                if (stype.equals("1")) {
                    // The not-logged-in panel is reused as the empty-list notice, with its text
                    // swapped.
                    ltnologin.setVisibility(View.VISIBLE);
                    tvmsginfo.setText("您还没有开通直播哦......");
                }
                //有直播数据
                if (stype.equals("0")) {
                    ltnologin.setVisibility(View.GONE);
                }
                if (stype.equals("2")) {
                    //更新数据
                    getFirstData();
                }
            });
        });

        // InitView must run first because InitData touches the panel and message views it finds.
        InitView();
        InitData();
    }


    private void InitView() {
        /**
         * 获取控件
         */
        ivgoback = findViewById(R.id.ivgoback);                      //返回
        ivcreadlive = findViewById(R.id.ivcreadlive);               //创建课堂
        ltnologin = findViewById(R.id.ltnologin);                    //未登录显示的窗体
        tvmsginfo = findViewById(R.id.tvmsginfo);                    //可以修改内容提示
        rv_education_listl = findViewById(R.id.rv_educationlist);   //列表
        mMainRefresh = findViewById(R.id.mMainRefresh);                 //刷新

        ivgoback.setOnClickListener(this);
        ivcreadlive.setOnClickListener(this);
        //刷新监听
        mMainRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        //请求获取新的数据
                        getFirstData();
                        // The spinner is stopped right after the request is sent, without waiting
                        // for the reply.
                        mMainRefresh.setRefreshing(false);
                    }
                }
        );
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ivcreadlive:
                // An empty id opens the create screen in create mode.
                CommonUtil.toActivity(LiveEdulistActivity.this, LiveEducreadActivity.createIntent(super.getBaseContext(), ""));
                break;
        }
    }


    private void InitData() {
        /***
         * 判断本地用户token是否存在，判断用户时候已经登录
         */
        SharedPreferences preferences = DataKeeper.getRootSharedPreferences();
        // "0" is the default when no token is saved; any other stored value counts as logged in.
        String mytoke = preferences.getString("token", "0");
        if (!mytoke.equals("0")) {
            ltnologin.setVisibility(View.GONE);
            getFirstData();
        } else {
            // When not logged in, no request is sent and the panel stays visible with this
            // message.
            tvmsginfo.setText("您还没有登录哦");
        }
    }


    /**
     * 获取第一页列表数据
     */
    public void getFirstData() {
        // Starting again from page 1 lets a refresh or a reload event discard earlier pages.
        currentPage = 1;
        JimGroup group = new JimGroup();
        group.setGroupName("");
        group.setGroupType(1);
        if (type == 0) {
            //查询农场所有直播列表
            EducationHttpRequest.getFarmGroupList(group, currentPage, 1, this);
        }
        if (type == 1) {
            //查询我的所有直播列表
            EducationHttpRequest.getMyGroupList(group, currentPage, 1, this);
        }
    }

    /**
     * Uses the page number the load-more listener has already incremented, and replies come back
     * under code 2.
     */
    public void getMoreData() {
        JimGroup group = new JimGroup();
        group.setGroupName("");
        group.setGroupType(1);
        if (type == 0) {
            //查询农场所有直播列表
            EducationHttpRequest.getFarmGroupList(group, currentPage, 2, this);
        }
        if (type == 1) {
            //查询我的所有直播列表
            EducationHttpRequest.getMyGroupList(group, currentPage, 2, this);
        }
    }

    /**
     * Turns each array element into a JimGroup; every id must parse as a long, and groupUser is
     * stored as the creator's name.
     */
    private List<JimGroup> fromjsonArray(JSONArray jsonArray) {

        List<JimGroup> groupinfo = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            String id = jsonArray.getJSONObject(i).getString("id");
            String groupname = jsonArray.getJSONObject(i).getString("groupName");
            String groupImgthb = jsonArray.getJSONObject(i).getString("groupAvatar");
            String distance = jsonArray.getJSONObject(i).getString("distance");
            String groupDescribe = jsonArray.getJSONObject(i).getString("groupDescribe");
            Boolean groupState = jsonArray.getJSONObject(i).getBoolean("groupState");
            String createdUser = jsonArray.getJSONObject(i).getString("createdUser");
            String groupUser = jsonArray.getJSONObject(i).getString("groupUser");  //创建课堂的用户姓名
            String farmName = jsonArray.getJSONObject(i).getString("farmName");

            JimGroup mg = new JimGroup();
            mg.setId(Long.parseLong(id));
            mg.setGroupName(groupname);
            mg.setGroupAvatar(groupImgthb);
            mg.setDistance(distance);
            mg.setGroupDescribe(groupDescribe);
            mg.setGroupState(groupState);
            mg.setCreatedUser(createdUser);
            mg.setCreateusername(groupUser);
            mg.setFarmName(farmName);

            groupinfo.add(mg);
        }
        return groupinfo;
    }

    @Override
    public void onHttpResponse(int requestCode, String responseData, Exception error) {
        // A failed request leaves the list exactly as it was.
        if (error != null) return;
        JSONObject jsonObject = JSON.parseObject(responseData);
        // The reply's "data" field must be a JSON array of groups.
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        Log.d(TAG, jsonObject.getString("data"));
        switch (requestCode) {
            case 1:    //刷新首次获取数据
                List<JimGroup> jimGroups = fromjsonArray(jsonArray);
                // Posts "1" for no rows or "0" for some, and the observer shows or hides the empty
                // panel.
                if (jimGroups.size() <= 0) {
                    LiveDataBus.getInstance("LiveEdulistActivityEvent").postValue("1");
                } else {
                    LiveDataBus.getInstance("LiveEdulistActivityEvent").postValue("0");
                }
                // Each first-page load replaces the adapter and layout manager, dropping any rows
                // loaded earlier.
                educationgroupAdapter = new EducationGroupAdapter(jimGroups);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), LinearLayoutManager.VERTICAL, false);
                //设置Adapter
                rv_education_listl.setLayoutManager(mLinearLayoutManager);
                rv_education_listl.setAdapter(educationgroupAdapter);
                // The load-more listener is attached to each new adapter, since the old one is
                // discarded.
                educationgroupAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        //更新列表
                        currentPage = currentPage + 1;
                        getMoreData();
                    }
                });
                break;
            case 2:    //更多刷新数据
                List<JimGroup> mjimGroups = fromjsonArray(jsonArray);
                educationgroupAdapter.addData(mjimGroups);
                // A page with fewer than 10 rows is taken as the last one, e.g. 7 rows ends
                // loading, while 10 rows lets the next scroll ask for the next page.
                if (mjimGroups.size() < 10) {
                    educationgroupAdapter.loadMoreEnd();
                } else {
                    educationgroupAdapter.loadMoreComplete();
                }
                break;
        }
    }
}
