/*
 * Shows the signed-in user's own live rooms as a paged list. onCreate finds the views, subscribes
 * to "LivemineActivityEvent" and, if a token is stored, loads the first page. getFirstData and
 * getMoreData send the same query from group() and differ only in page and request code.
 * onHttpResponse switches on that code to either replace the adapter (1) or append to it (2).
 * Swipe-to-refresh, onRestart and the bus value "2" all reload from page 1.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.cyremex.education.adapter.ChatGroupmineAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

//我的直播间列表
public class LiveMineActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "LiveMineActivity";

    private ImageView ivgoback;         //返回
    private TextView ivcreadlive;        //创建直播间
    private LinearLayout ltnologin;      //未登录或没有数据
    private TextView tvmsginfo;          //提示
    private RecyclerView rv_minelist;
    private ChatGroupmineAdapter groupmineAdapter;
    private SwipeRefreshLayout mMainRefresh; //刷新对象

    /**
     * Page last asked for. getFirstData sets it to 1, and the load-more listener raises it before
     * getMoreData reads it, so the first load-more asks for page 2.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, LiveMineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_mine);
        // The views are found before the bus observer and InitData are set up, since both of them
        // write to these views.
        InitView();
        // "2": a room was deleted (ChatGroupmineAdapter) or added, reload.
        LiveDataBus.getInstance("LivemineActivityEvent").observe(this, dataBus -> {
            if ("2".equals(dataBus)) {
                getFirstData();
            }
        });
        InitData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from creating or editing a room (LiveCreadActivity posts no event).
        getFirstData();
    }

    private void InitView() {
        ivgoback = findViewById(R.id.ivgoback);
        ivcreadlive = findViewById(R.id.ivcreadlive);
        ltnologin = findViewById(R.id.ltnologin);
        tvmsginfo = findViewById(R.id.tvmsginfo);
        rv_minelist = findViewById(R.id.rv_minelist);
        mMainRefresh = findViewById(R.id.mMainRefresh);

        ivgoback.setOnClickListener(this);
        ivcreadlive.setOnClickListener(this);
        rv_minelist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner stops as soon as the request is sent, not when its answer comes
                // back.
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
            case R.id.ivcreadlive:
                // An empty id opens the form in create mode.
                CommonUtil.toActivity(LiveMineActivity.this, LiveCreadActivity.createIntent(super.getBaseContext(), ""));
                break;
        }
    }

    private void InitData() {
        // A missing token reads as "0", the same test FriendFragment uses; without a token no
        // request is made and the panel stays up with the login prompt.
        if (!DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")) {
            ltnologin.setVisibility(View.GONE);
            getFirstData();
        } else {
            tvmsginfo.setText("您还没有登录哦");
        }
    }

    //获取第一页: 我的直播间(groupType 0)
    public void getFirstData() {
        currentPage = 1;
        // The 1 is the request code onHttpResponse receives back, and it makes the answer replace
        // the whole list.
        EducationHttpRequest.getMyGroupList(group(), currentPage, 1, this);
    }

    public void getMoreData() {
        // Request code 2 makes the answer append to the current adapter; the load-more listener
        // has already raised currentPage.
        EducationHttpRequest.getMyGroupList(group(), currentPage, 2, this);
    }

    private JimGroup group() {
        JimGroup group = new JimGroup();
        group.setGroupName("");
        group.setGroupType(0);
        return group;
    }

    private List<JimGroup> fromjsonArray(JSONArray jsonArray) {
        List<JimGroup> groupinfo = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            JimGroup mg = new JimGroup();
            // Long.parseLong throws NumberFormatException on a missing or non-numeric id, and that
            // exception escapes onHttpResponse.
            mg.setId(Long.parseLong(item.getString("id")));
            mg.setGroupName(item.getString("groupName"));
            mg.setGroupAvatar(item.getString("groupAvatar"));
            mg.setDistance(item.getString("distance"));
            mg.setGroupDescribe(item.getString("groupDescribe"));
            mg.setGroupState(item.getBoolean("groupState"));
            mg.setCreatedUser(item.getString("createdUser"));
            mg.setCreateusername(item.getString("createusername"));
            groupinfo.add(mg);
        }
        return groupinfo;
    }

    @Override
    public void onHttpResponse(int requestCode, String responseData, Exception error) {
        // A null body is dropped, and the list stays as it was.
        if (responseData == null) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(responseData);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        // A code other than "200", or a body without a data array, changes nothing on screen.
        if (!"200".equals(jsonObject.getString("code")) || jsonArray == null) {
            return;
        }
        switch (requestCode) {
            case 1:    //刷新首次获取数据
                List<JimGroup> jimGroups = fromjsonArray(jsonArray);
                // An empty first page reuses the login panel with its own message.
                if (jimGroups.size() <= 0) {
                    ltnologin.setVisibility(View.VISIBLE);
                    tvmsginfo.setText("您还没有开通直播间哦......");
                } else {
                    ltnologin.setVisibility(View.GONE);
                }
                // Each first page gets a fresh adapter, which drops the old rows and load-more
                // state, so the listener has to be attached again to each new one.
                groupmineAdapter = new ChatGroupmineAdapter(jimGroups);
                rv_minelist.setAdapter(groupmineAdapter);
                groupmineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage = currentPage + 1;
                        getMoreData();
                    }
                });
                break;
            case 2:    //更多数据
                List<JimGroup> mjimGroups = fromjsonArray(jsonArray);
                groupmineAdapter.addData(mjimGroups);
                // Pages are taken to hold 10 rows. With 7 rows this is the last page, and
                // loadMoreEnd stops further requests; with 10 rows loadMoreComplete runs, and the
                // next scroll to the end asks for currentPage + 1.
                if (mjimGroups.size() < 10) {
                    groupmineAdapter.loadMoreEnd();
                } else {
                    groupmineAdapter.loadMoreComplete();
                }
                break;
        }
    }
}
