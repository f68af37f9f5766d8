/*
 * Lists the current user's institutions page by page, with pull-to-refresh, load-more and a button
 * that opens FarmCreadActivity in new mode. Request code 1 reloads page one and rebuilds the
 * adapter, while code 2 appends the page held in currentPage. A DeleGroupEvent on LiveDataBus also
 * triggers a reload of page one.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.FarmAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.Farm;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FarmListActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private ImageView ivgoback;
    private TextView tvaddfarm;
    private LinearLayout ltnologin;
    private TextView tvmsginfo;
    private SwipeRefreshLayout mMainRefresh;
    private RecyclerView rv_mine_list;
    private LinearLayoutManager mLinearLayoutManager;
    private FarmAdapter farmAdapter;
    private String TAG = "FarmListActivity";
    /**
     * Page to request. getFirstFarmData resets it to 1, and the load-more listener increments it
     * before each further request.
     */
    private int currentPage = 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, FarmListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farm_list);
        /**
         * 收到 DeleGroupEvent 时刷新机构列表
         */
        new Handler(Looper.getMainLooper()).post(() ->
                LiveDataBus.getInstance("DeleGroupEvent").observe(this, o -> {
                    // Each DeleGroupEvent reloads the list from page one.
                    getFirstFarmData();
                })
        );
        InitView();
    }

    /**
     * 初始化页面参数
     */
    private void InitView() {
        this.ivgoback = findViewById(R.id.ivgoback);
        this.tvaddfarm = findViewById(R.id.tvaddfarm);
        this.ltnologin = findViewById(R.id.ltnologin);
        this.tvmsginfo = findViewById(R.id.tvmsginfo);
        this.mMainRefresh = findViewById(R.id.mMainRefresh);
        this.rv_mine_list = findViewById(R.id.rv_mine_list);
        this.ivgoback.setOnClickListener(this);
        this.tvaddfarm.setOnClickListener(this);

        getFirstFarmData();
        // 添加下拉刷新功能
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstFarmData();
                // The spinner is stopped right after the request is sent, not when the reply
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvaddfarm:
                // "0" opens the form for a new institution.
                CommonUtil.toActivity(this, FarmCreadActivity.createIntent(super.getBaseContext(),"0"));
                break;
            default:
                break;
        }
    }


    /**
     * 获取初始化的机构数据
     */
    public void getFirstFarmData() {
        // Resetting the page keeps a later load-more counting from the first page again.
        this.currentPage = 1;
        Farm farmparam = new Farm();
        farmparam.setFramName("");
        EducationHttpRequest.getMyFarmList(farmparam,this.currentPage,1,this);
    }

    /**
     * 获取更多的机构数据
     */
    public void getMoreFarmData() {
        Farm farmparam = new Farm();
        farmparam.setFramName("");
        // The page was already advanced by the load-more listener, so this requests the next
        // unseen page.
        EducationHttpRequest.getMyFarmList(farmparam,this.currentPage,2,this);
    }

    /**
     * 将json数组转化为机构列表
     * @param jsonArray
     */
    private List<Farm> fromjsonArray(JSONArray jsonArray){
        List<Farm> groups = new ArrayList<Farm>();
        Log.d(TAG,jsonArray.toString());
        for (int i = 0; i < jsonArray.size(); i++) {
            String id = jsonArray.getJSONObject(i).getString("id");
            String farmname = jsonArray.getJSONObject(i).getString("framName");
            String general = jsonArray.getJSONObject(i).getString("general");
            Boolean isaudited = jsonArray.getJSONObject(i).getBoolean("isaudited");
            String mobile = jsonArray.getJSONObject(i).getString("mobile");
            String farmImg = jsonArray.getJSONObject(i).getString("farmImg");
            String readTotal = jsonArray.getJSONObject(i).getString("readTotal");
            String username = jsonArray.getJSONObject(i).getString("username");
            Farm farm = new Farm();
            // A missing or non-numeric "id" makes Long.parseLong throw a NumberFormatException.
            farm.setId(Long.parseLong(id));
            farm.setFramName(farmname);
            farm.setGeneral(general);
            farm.setIsaudited(isaudited);
            farm.setMobile(mobile);
            farm.setFarmImg(farmImg);
            farm.setReadTotal(readTotal);
            farm.setUsername(username);
            groups.add(farm);
        }
        return groups;
    }


    @Override
    public void onHttpResponse(int requestCode, String responseStr, Exception e) {
        // On a request error nothing on screen changes.
        if (e != null) return;
        JSONObject jsonObject = JSON.parseObject(responseStr);
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        Log.d(TAG,jsonObject.getString("data"));
        switch (requestCode) {
            case 1:
                List<Farm> farms = fromjsonArray(jsonArray);
                // An empty first page shows the ltnologin view, and a non-empty one hides it and
                // posts "0" on FarmListActivityEvent.
                if(farms.size()<=0){
                    this.ltnologin.setVisibility(View.VISIBLE);
                } else {
                    ltnologin.setVisibility(View.GONE);
                    LiveDataBus.getInstance("FarmListActivityEvent").postValue("0");
                }
                // Every first-page reply builds a new adapter, layout manager and load-more
                // listener, so pages appended earlier are dropped.
                farmAdapter = new FarmAdapter(farms);
                //初始化布局管理器
                this.mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(),
                        LinearLayoutManager.VERTICAL, false);
                //设置布局管理器
                rv_mine_list.setLayoutManager(mLinearLayoutManager);
                rv_mine_list.setAdapter(farmAdapter);
                // 开启上拉加载更多
                farmAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The page is advanced before the request so getMoreFarmData asks for the
                        // next one.
                        currentPage++;
                        getMoreFarmData();
                    }
                });
                break;
            case 2:
                List<Farm> moreorder = fromjsonArray(jsonArray);
                farmAdapter.addData(moreorder);
                // A page of fewer than 10 items ends loading. For example, 7 items calls
                // loadMoreEnd, while 10 items allows another load.
                if(moreorder.size()<10){
                    farmAdapter.loadMoreEnd();
                } else {
                    farmAdapter.loadMoreComplete();
                }
            default:

                break;
        }
    }
}
