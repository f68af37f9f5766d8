/*
 * Shows the member's account records as a paged list with pull-to-refresh and scroll-to-load-more.
 * Every request goes through EducationHttpRequest with this fragment as the listener, and
 * onHttpResponse sorts replies by request type. Type 1 rebuilds the adapter from the first page,
 * and type 2 appends a later page. currentPage is the shared cursor: getFirstData resets it to 1,
 * and the adapter's load-more callback raises it before getMoreData reads it. A value posted on
 * the LiveDataBus channel named CashoutActiveEvent also reloads the first page.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.AccountAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.MemberAccount;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends Fragment implements OnHttpResponseListener {

    /**
     * Number of the last page asked for, starting at 1. It moves forward only through the
     * load-more callback, until getFirstData sets it back to 1.
     */
    private int currentPage = 1;
    private RecyclerView rv_list;
    private AccountAdapter accountAdapter;

    /**
     * Declared as a LinearLayoutManager but given a GridLayoutManager with a span count of 1,
     * which lays the rows out as a single column.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mMainRefresh;

    public AccountFragment() {
    }

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_list, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views must be bound first, because initView also sends the first request, and the
        // reply to that request writes into rv_list.
        initView(view);
        super.onViewCreated(view, savedInstanceState);
        // The observer is added from a post to the main looper and is bound to
        // getViewLifecycleOwner, so it is dropped when this view is destroyed. Each value posted
        // on the bus reloads page 1.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("CashoutActiveEvent").observe(getViewLifecycleOwner(), o -> {
            getFirstData();
        }));
    }

    private void initView(View view) {
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        mMainRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mMainRefresh);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The refresh spinner is hidden as soon as the request is sent, not when its reply
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        getFirstData();
    }

    public void getFirstData() {
        currentPage = 1;
        // The page is always 1 here. The second argument, 1, is the request type that
        // onHttpResponse handles in case 1.
        EducationHttpRequest.getUserAccountHistory(1, 1, this);
    }

    public void getMoreData() {
        // Sends currentPage, which the load-more listener has already raised, with request type 2
        // so that the reply is appended instead of replacing the list.
        EducationHttpRequest.getUserAccountHistory(currentPage, 2, this);
    }

    /**
     * Copies each object in the array into a MemberAccount. The money amounts are read as strings,
     * not numbers. An empty array gives an empty list.
     */
    private List<MemberAccount> fromjsonArray(JSONArray jsonArray) {
        List<MemberAccount> items = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            MemberAccount accountHistory = new MemberAccount();
            accountHistory.setId(jsonArray.getJSONObject(i).getLong("id"));
            accountHistory.setUserId(jsonArray.getJSONObject(i).getLong("userId"));
            accountHistory.setUpMoney(jsonArray.getJSONObject(i).getString("upMoney"));
            accountHistory.setCurrentMoney(jsonArray.getJSONObject(i).getString("currentMoney"));
            accountHistory.setLastMoney(jsonArray.getJSONObject(i).getString("lastMoney"));
            accountHistory.setRemark(jsonArray.getJSONObject(i).getString("remark"));
            accountHistory.setDelFlag(jsonArray.getJSONObject(i).getBoolean("delFlag"));
            accountHistory.setCreatedUser(jsonArray.getJSONObject(i).getString("createdUser"));
            accountHistory.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            items.add(accountHistory);
        }
        return items;
    }

    @Override
    public void onHttpResponse(int requestType, String result, Exception error) {
        // A failed request leaves the list and the load-more state as they were.
        if (error != null) return;
        JSONObject retJson = JSON.parseObject(result);
        switch (requestType) {
            case 1: {
                JSONArray jsonArray = retJson.getJSONArray("data");
                List<MemberAccount> items = fromjsonArray(jsonArray);
                // A new adapter for every first-page reply discards any pages appended earlier,
                // which is what makes pull-to-refresh a full reset.
                accountAdapter = new AccountAdapter(items);
                mLinearLayoutManager = new GridLayoutManager(super.getContext(), 1);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(accountAdapter);
                accountAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before getMoreData so that the request asks for the next page:
                        // after the first page, currentPage goes from 1 to 2.
                        currentPage++;
                        getMoreData();
                    }
                });
            }
            break;
            case 2: {
                JSONArray jsonArray = retJson.getJSONArray("data");
                List<MemberAccount> items = fromjsonArray(jsonArray);

                accountAdapter.addData(items);
                // A page with fewer than 10 items counts as the last one. A page of 7 calls
                // loadMoreEnd, which ends further load-more requests. A full page of 10 calls
                // loadMoreComplete, so scrolling to the end asks for page currentPage + 1.
                if (items.size() < 10) {
                    accountAdapter.loadMoreEnd();
                } else {
                    accountAdapter.loadMoreComplete();
                }
            }
            break;
        }
    }
}
