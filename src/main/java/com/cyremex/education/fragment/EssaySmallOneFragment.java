/*
 * Shows the first tab's essay list with paging. getFirstEssayData requests page 1 under request
 * code 1, and every reply's "data" array is turned into Essay objects. Code 1 builds a new adapter
 * and layout manager and installs a load-more listener, which raises currentPage and requests the
 * next page under code 2. Code 2 appends rows and ends paging when a page has fewer than ten.
 * Pull-to-refresh and queries on the PEssaySeachEvent channel both restart from page 1, and the
 * latest query is kept in seachparamter.
 */
package com.cyremex.education.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.EssayAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.Essay;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：推荐动态列表
 */
public class EssaySmallOneFragment extends Fragment implements OnHttpResponseListener {
    private String TAG = "EssaySmallOneFragment";
    private RecyclerView rv_list;
    private SwipeRefreshLayout mMainRefresh;
    private EssayAdapter essayAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private Context context;
    /**
     * Search text sent as the essay's content filter; empty until a search event arrives, then
     * reused by every refresh and later page.
     */
    private String seachparamter = "";
    private List<Essay> listdata = new ArrayList();
    private boolean isRefresh = false;
    /**
     * 1-based page number; reset by getFirstEssayData and raised by the load-more listener before
     * each next-page request.
     */
    private int currentPage = 1;

    public static EssaySmallOneFragment newInstance() {
        return new EssaySmallOneFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //接收从当前页面设置的推荐动态titlebar搜索事件
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("PEssaySeachEvent").observe(this, o -> {
            String result = (String) o;
            seachparamter = result;
            getFirstEssayData();
        }));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        return inflater.inflate(R.layout.fragment_essay_small_one, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_list = view.findViewById(R.id.rv_list);
        mMainRefresh = view.findViewById(R.id.mMainRefresh);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstEssayData();
                // The spinner is cleared as soon as the request is sent, not when its reply
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        getFirstEssayData();
    }


    //请求第一页说说
    public void getFirstEssayData() {
        currentPage = 1;
        Essay essay = new Essay();
        essay.setLat("0");
        essay.setLon("0");
        essay.setContent(seachparamter);
        // Request code 1 sends the reply to the first-page branch of onHttpResponse; this list
        // passes 2 as the second argument where the other list passes 0.
        EducationHttpRequest.getEssayList(essay, 2, currentPage, 1, this);
    }

    public void getMoreEssayData() {
        Essay essay = new Essay();
        essay.setLat("0");
        essay.setLon("0");
        essay.setContent("");
        essay.setContent(seachparamter);
        EducationHttpRequest.getEssayList(essay, 2, currentPage, 2, this);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A null body ends handling with nothing changed; the exception argument is not read.
        if (null == resultJson) return;
        JSONArray jsonArray = JSON.parseObject(resultJson).getJSONArray("data");
        switch (requestCode) {
            case 1:
                // Every first page replaces the adapter, so rows from earlier pages and the old
                // load-more listener go with it.
                listdata = fromjsonArray(jsonArray);
                essayAdapter = new EssayAdapter(listdata);
                mLinearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(essayAdapter);

                //设置响应上拉响应事件
                essayAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreEssayData();
                    }
                });
                break;
            case 2:
                listdata = fromjsonArray(jsonArray);
                essayAdapter.addData(listdata);
                // Ten rows count as a full page. Example: a page of 7 calls loadMoreEnd and paging
                // stops; a page of exactly 10 calls loadMoreComplete, so another request follows,
                // and an empty reply to it then ends paging.
                if (listdata.size() < 10) {
                    essayAdapter.loadMoreEnd();
                } else {
                    essayAdapter.loadMoreComplete();
                }
                break;
        }
    }

    //JsonArray数组转换为Essay对象列表
    private List<Essay> fromjsonArray(JSONArray essay) {
        List<Essay> listdata = new ArrayList<>();
        for (int i = 0; i < essay.size(); i++) {
            String id = essay.getJSONObject(i).getString("id");
            String userName = essay.getJSONObject(i).getString("userName");
            String userAvatar = essay.getJSONObject(i).getString("userAvatar");
            String
                    content = essay.getJSONObject(i).getString("content");
            String
                    timeDes = essay.getJSONObject(i).getString("timeDes");
            String
                    likeCount = essay.getJSONObject(i).getString("likeCount");
            int
                    contentType = essay.getJSONObject(i).getInteger("contentType");
            String
                    essayImg = essay.getJSONObject(i).getString("files");
            String
                    createdUser = essay.getJSONObject(i).getString("createdUser");
            Essay essaydata = new Essay();
            essaydata.setId(Long.parseLong(id));
            essaydata.setUserName(userName);
            essaydata.setUserAvatar(userAvatar);
            essaydata.setContent(content);
            essaydata.setTimeDes(timeDes);
            essaydata.setLikeCount(likeCount);
            essaydata.setContentType(contentType);
            essaydata.setEssayImg(essayImg);
            essaydata.setCreatedUser(createdUser);
            listdata.add(essaydata);
        }
        return listdata;
    }
}
