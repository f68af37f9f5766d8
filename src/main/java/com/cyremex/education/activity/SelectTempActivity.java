/*
 * Shows a paged list of teaching-plan templates fetched from the server and returns the one the
 * user taps. When a token is stored, getFirstData requests page 1 with tag 1 and getMoreData
 * requests currentPage with tag 2, and onHttpResponse handles both replies. A tag 1 reply builds a
 * fresh adapter and wires its load-more and item listeners. A tag 2 reply appends to that adapter,
 * so it needs a tag 1 reply first. A tapped template is posted as "id,name" on
 * LiveEducreadActivitySelectEvent before the screen closes.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.cyremex.education.adapter.SelectTempAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.TempItem;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class SelectTempActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private String TAG = "SelectTempActivity";
    private int type = 0;
    private ImageView ivgoback, ivsearch;
    private RecyclerView rv_list;
    private LinearLayoutManager mLinearLayoutManager;
    private LinearLayout ltnologin;
    private SelectTempAdapter selectTempAdapter;
    private SwipeRefreshLayout mMainRefresh;
    /**
     * Page last requested; getFirstData resets it to 1 and the load-more listener raises it by one
     * just before each request.
     */
    private int currentPage = 1;//目前页数

    /**
     * 创建Intent
     *
     * @param context
     * @return
     */
    public static Intent createIntent(Context context, int ordertabtype) {
        return new Intent(context, SelectTempActivity.class).putExtra("type", ordertabtype);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_temp);
        type = super.getIntent().getIntExtra("type", 0);
        InitView();
    }

    private void InitView() {
        ltnologin = findViewById(R.id.ltnologin);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        rv_list = findViewById(R.id.rv_list);
        ivgoback = findViewById(R.id.ivgoback);
        ivsearch = findViewById(R.id.ivsearch);
        ivgoback.setOnClickListener(this);
        ivsearch.setOnClickListener(this);

        SharedPreferences sharedPreferences = DataKeeper.getRootSharedPreferences();
        // A token of "0", the default and the value SettingActivity writes on logout, means not
        // logged in: the login prompt stays visible and nothing is fetched.
        String curtoken = sharedPreferences.getString("token", "0");
        if (!curtoken.equals("0")) {
            ltnologin.setVisibility(View.GONE);
            getFirstData();
        }
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 开始刷新，设置当前为刷新状态
                getFirstData();
                // The spinner is cleared straight away, not when the reply arrives; the list
                // itself is rebuilt later in onHttpResponse.
                mMainRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 加载第一页数据
     */
    public void getFirstData() {
        currentPage = 1;
        // The second argument is the tag echoed back to onHttpResponse, where 1 means rebuild the
        // list from scratch.
        EducationHttpRequest.getTeachingPlanList(1, 1, SelectTempActivity.this);
    }

    /**
     * 动态加载更多数据
     */
    public void getMoreData() {
        EducationHttpRequest.getTeachingPlanList(currentPage, 2, SelectTempActivity.this);
    }

    /**
     * Maps each element's id, teachingPlanName and teachingPlanLable fields onto a TempItem; an
     * empty array gives an empty list.
     */
    private List<TempItem> fromjsonArray(JSONArray jsonsuperarray) {
        List<TempItem> superarraylist = new ArrayList<>();
        for (int i = 0; i < jsonsuperarray.size(); i++) {
            String id = jsonsuperarray.getJSONObject(i).getString("id");
            String teachingPlanName = jsonsuperarray.getJSONObject(i).getString("teachingPlanName");
            String teachingPlanLable = jsonsuperarray.getJSONObject(i).getString("teachingPlanLable");
            TempItem tempItem = new TempItem();
            tempItem.setId(id);
            tempItem.setName(teachingPlanName);
            tempItem.setDisplaylable(teachingPlanLable);
            superarraylist.add(tempItem);
        }
        return superarraylist;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
        }
    }

    @Override
    public void onHttpResponse(int tag, String result, Exception e) {
        // A failed request returns here without touching the list and without telling the adapter
        // that loading ended.
        if (e != null) {
            return;
        }
        JSONObject mainjsonObject = JSON.parseObject(result);
        // An error reply (e.g. an expired token) has no data array: nothing to list.
        if (mainjsonObject.getJSONArray("data") == null) {
            return;
        }
        switch (tag) {
            case 1: {//获取课程模板
                JSONArray superarrat = mainjsonObject.getJSONArray("data");
                List<TempItem> templist = fromjsonArray(superarrat);

                if (templist.size() <= 0) {
                    LiveDataBus.getInstance("LivemineActivityEvent").postValue("1");
                } else {
                    LiveDataBus.getInstance("LivemineActivityEvent").postValue("0");
                }

                // Each first-page reply, including every pull-to-refresh, replaces the adapter and
                // registers its listeners again.
                selectTempAdapter = new SelectTempAdapter(templist);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), RecyclerView.VERTICAL, false);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(selectTempAdapter);
                //加载更多
                selectTempAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Advances the page before asking, so after page 1 the first load-more
                        // requests page 2.
                        currentPage += 1;
                        getMoreData();
                    }
                });
                //点击事件
                selectTempAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        TextView otid = view.findViewById(R.id.itemtempid);
                        TextView otname = view.findViewById(R.id.itemtempname);
                        String ordertempid = otid.getText().toString();
                        String ordertempname = otname.getText().toString();
                        // Id and name are read from the row's text views, not from the adapter's
                        // data, and joined as "id,name".
                        String reslutmsg = ordertempid + "," + ordertempname;
                        LiveDataBus.getInstance("LiveEducreadActivitySelectEvent").postValue(reslutmsg);
                        finish();
                    }
                });
            }
            break;
            case 2: {//加载更多课程模板
                JSONArray superarrat = mainjsonObject.getJSONArray("data");
                List<TempItem> templist = fromjsonArray(superarrat);
                // Relies on the adapter built by a tag 1 reply; in this class only the load-more
                // listener registered there calls getMoreData, so a tag 2 reply follows a tag 1
                // reply.
                selectTempAdapter.addData(templist);
                //判断是否有更多的数据
                if (templist.size() < 10) {
                    selectTempAdapter.loadMoreEnd();
                } else {
                    selectTempAdapter.loadMoreComplete();
                }
            }
            break;
        }
    }
}
