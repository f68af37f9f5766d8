/*
 * Shows a paged course list that reloads from page 1 whenever the search keyword changes or the
 * user pulls to refresh. Each first-page response builds a new adapter and layout manager,
 * replacing earlier rows. Scrolling to the end raises currentPage and requests the next page,
 * whose rows are appended. Pages hold 10 items, and a page with fewer ends loading more. The
 * keyword arrives on the bus channel "CurriculumSeachEvent".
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.CurriculumLeanAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduCurriculum;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class LearnSmalloneFragment extends Fragment implements OnHttpResponseListener {

    private RecyclerView rv_list;
    private SwipeRefreshLayout mMainRefresh;
    //视频课程列表
    private List<EduCurriculum> datas = new ArrayList<>();
    //当前搜索关键字
    private  String paramter="";
    //视频课程适配器
    private CurriculumLeanAdapter curriculumAdapter;
    //当前页
    private int currentPage=1;
    private LinearLayoutManager mLinearLayoutManager;

    public static LearnSmalloneFragment newInstance() {
        LearnSmalloneFragment fragment = new LearnSmalloneFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn_small_one,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on a later main-loop pass and tied to the fragment's lifecycle; each keyword
        // replaces paramter and restarts from page 1.
        new Handler(Looper.getMainLooper()).post(()->{
            LiveDataBus.getInstance("CurriculumSeachEvent").observe(this, o-> {
                String seach =(String) o;
                paramter = seach;
                getFirstData();
            });
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        super.onViewCreated(view, savedInstanceState);

    }

    private void initView(View view) {
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        mMainRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mMainRefresh);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新首页
                getFirstData();
                // The spinner is cleared right after the request is sent, not when its response
                // arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        getFirstData();
    }


    //获取第一页数据
    public void getFirstData() {
        // Page numbers start at 1. The request sends the keyword, page 1, size 10 and the 1 that
        // onHttpResponse treats as a first page; getMoreData sends 2 with currentPage.
        currentPage=1;
        EducationHttpRequest.curriculumList(paramter,1,10,1,this);
    }
    //加载更多数据
    public void getMoreData() {
        EducationHttpRequest.curriculumList(paramter,currentPage,10,2,this);
    }

    //解析课程
    private List<EduCurriculum> fromjsonArray(JSONArray jsonArray){
        // Maps each element to a course by key; an empty array gives an empty list.
        List<EduCurriculum> list = new ArrayList<>();
        for(int i=0;i<jsonArray.size();i++){
            EduCurriculum educurriculum =  new EduCurriculum();
            educurriculum.setId(jsonArray.getJSONObject(i).getLong("id"));
            educurriculum.setCurriculumName(jsonArray.getJSONObject(i).getString("curriculumName"));
            educurriculum.setFarmName(jsonArray.getJSONObject(i).getString("farmName"));
            educurriculum.setCurriculumLable(jsonArray.getJSONObject(i).getString("curriculumLable"));
            educurriculum.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            educurriculum.setCreatedUserName(jsonArray.getJSONObject(i).getString("createdUserName"));
            educurriculum.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            educurriculum.setReadTotal(jsonArray.getJSONObject(i).getString("readTotal"));
            educurriculum.setCurriculumImg(jsonArray.getJSONObject(i).getString("curriculumImg"));
            list.add(educurriculum);
        }
        return list;
    }
    @Override
    public void onHttpResponse(int what, String result, Exception exception) {
        if (exception != null) return;
        JSONObject responseObject = JSON.parseObject(result);
        //首页加载
        if (what == 1) {
            List<EduCurriculum> array = fromjsonArray(responseObject.getJSONArray("data"));
            // A new adapter drops the rows and load-more state from before, so a new keyword or a
            // refresh starts clean, and the load-more listener must be set again on it.
            curriculumAdapter = new CurriculumLeanAdapter(array);
            //必要步骤
            mLinearLayoutManager = new LinearLayoutManager(super.getContext(), LinearLayoutManager.VERTICAL, false);
            rv_list.setLayoutManager(mLinearLayoutManager);
            //绑定适配器
            rv_list.setAdapter(curriculumAdapter);
            curriculumAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    //加载下一页
                    currentPage++;
                    // currentPage is raised before the request, so after page 1 the first
                    // load-more asks for page 2.
                    getMoreData();
                }
            });
        }//分页加载
        else if(what==2){
            List<EduCurriculum> array = fromjsonArray(responseObject.getJSONArray("data"));
            curriculumAdapter.addData(array);
            // A short page ends paging: with 10 per page, 7 rows on page 3 call loadMoreEnd and no
            // more requests follow, while exactly 10 rows keep loading on.
            if(array.size()<10){
                //最后一页了
                curriculumAdapter.loadMoreEnd();
            }
            else{
                curriculumAdapter.loadMoreComplete();
            }
        }
    }
}
