/*
 * Lists the user's cashout history page by page, with pull-to-refresh and load-more on scroll.
 * Requests go to EducationHttpRequest with this fragment as the listener. A reply of type 1
 * replaces the adapter with the first page, and a reply of type 2 appends the next page.
 * currentPage links the two paths: getFirstData resets it, and the load-more callback raises it
 * before getMoreData sends it. Values posted on the CashoutActiveEvent bus channel reload the
 * first page, so the list can be refreshed from elsewhere.
 */
package com.cyremex.education.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.CashoutAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class CashoutFragment extends Fragment implements OnHttpResponseListener {

    /**
     * Page cursor, 1-based. It is raised only by the adapter's load-more callback and set back to
     * 1 by getFirstData.
     */
    private int currentPage = 1;
    private RecyclerView rv_list;
    private CashoutAdapter cashoutAdapter;

    private SwipeRefreshLayout mMainRefresh;

    public CashoutFragment() {
    }

    public static CashoutFragment newInstance() {
        CashoutFragment fragment = new CashoutFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike a view-scoped observer, this one is added in onCreate with the fragment itself as
        // lifecycle owner, so it is registered once per fragment instance and lasts until the
        // fragment is destroyed. Each bus value reloads page 1.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("CashoutActiveEvent").observe(this, o -> {
            getFirstData();
        }));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView also fires the first request, so rv_list has to be found before any reply can
        // reach onHttpResponse.
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        mMainRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mMainRefresh);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // Turns the spinner off right after the request is sent rather than when the data
                // comes back.
                mMainRefresh.setRefreshing(false);
            }
        });
        getFirstData();
    }

    public void getFirstData() {
        currentPage = 1;
        // Always asks for page 1. The 1 that follows is the request type, which routes the reply
        // to case 1.
        EducationHttpRequest.getUserCashoutHistory(1, 1, this);
    }

    public void getMoreData() {
        // Request type 2 makes onHttpResponse append this page to the existing adapter.
        EducationHttpRequest.getUserCashoutHistory(currentPage, 2, this);
    }

    /**
     * Builds one Cashout per JSON object. accountType, payType and status are read as integers,
     * haveticket and delFlag as booleans, and the money fields as strings. An empty array yields
     * an empty list.
     */
    private List<Cashout> fromjsonArray(JSONArray jsonArray) {
        List<Cashout> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            Cashout history = new Cashout();
            history.setId(jsonArray.getJSONObject(i).getLong("id"));
            history.setUserId(jsonArray.getJSONObject(i).getLong("userId"));
            history.setUserName(jsonArray.getJSONObject(i).getString("userName"));
            history.setAccountType(jsonArray.getJSONObject(i).getInteger("accountType"));
            history.setPayType(jsonArray.getJSONObject(i).getInteger("payType"));
            history.setCurrentMoney(jsonArray.getJSONObject(i).getString("currentMoney"));
            history.setActualpaymentMoney(jsonArray.getJSONObject(i).getString("actualpaymentMoney"));
            history.setServiceMoney(jsonArray.getJSONObject(i).getString("serviceMoney"));
            history.setServiceMoney(jsonArray.getJSONObject(i).getString("serviceMoney"));
            history.setHaveticket(jsonArray.getJSONObject(i).getBoolean("haveticket"));
            history.setStatus(jsonArray.getJSONObject(i).getInteger("status"));
            history.setDelFlag(jsonArray.getJSONObject(i).getBoolean("delFlag"));
            history.setCreatedUser(jsonArray.getJSONObject(i).getString("createdUser"));
            history.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            items.add(history);
        }
        return items;
    }

    @Override
    public void onHttpResponse(int requestType, String result, Exception error) {
        // Errors end the callback with nothing changed on screen.
        if (error != null) return;
        JSONObject retJson = JSON.parseObject(result);
        switch (requestType) {
            case 1: {
                JSONArray jsonArray = retJson.getJSONArray("data");
                List<Cashout> items = fromjsonArray(jsonArray);
                // Replacing the adapter throws away every page loaded so far, so a refresh or a
                // bus event starts the list over from page 1.
                cashoutAdapter = new CashoutAdapter(items);
                // A grid with one span, which shows one item per row.
                rv_list.setLayoutManager(new GridLayoutManager(super.getContext(), 1));
                rv_list.setAdapter(cashoutAdapter);
                cashoutAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised first, so getMoreData asks for the page after the last one
                        // loaded, for example page 3 after pages 1 and 2.
                        currentPage++;
                        getMoreData();
                    }
                });
            }
            break;
            case 2: {
                JSONArray jsonArray = retJson.getJSONArray("data");
                List<Cashout> items = fromjsonArray(jsonArray);

                cashoutAdapter.addData(items);
                // A short page, under 10 items, marks the end of the history through loadMoreEnd.
                // A full page of 10 calls loadMoreComplete and leaves load-more active for the
                // next page.
                if (items.size() < 10) {
                    cashoutAdapter.loadMoreEnd();
                } else {
                    cashoutAdapter.loadMoreComplete();
                }
            }
            break;
        }
    }
}
