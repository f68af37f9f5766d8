/*
 * Shows a paged list of groups that reloads from page 1 on pull-to-refresh or when a new keyword
 * arrives on the bus channel "GroupSeachEvent". Each first-page response builds a new adapter and
 * hides the empty-state view when it has rows. Reaching the end raises currentPage and requests
 * the next page, whose rows are appended. A page with fewer than 10 rows ends loading more.
 * Requests carry the keyword as the group name of a JimGroup.
 */
package com.cyremex.education.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.cyremex.education.adapter.EducationGroupFirstAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class LearnSmalltwoFragment extends Fragment implements OnHttpResponseListener{

    private RecyclerView  rv_list;
    private SwipeRefreshLayout mMainRefresh;
    /**
     * Empty-state view from the layout; it is only ever hidden here, when a first page has rows.
     */
    private LinearLayout ltnologin;
    //教育群组适配器
    private EducationGroupFirstAdapter educationgroupAdapter;
    //当前搜索关键字
    private String paramter="";
    //当前页码
    private int currentPage=1;
    //线性组件
    private LinearLayoutManager mLinearLayoutManager;

    public static LearnSmalltwoFragment newInstance() {
        LearnSmalltwoFragment fragment = new LearnSmalltwoFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn_small_two,container,false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        super.onViewCreated(view, savedInstanceState);
        // The keyword observer is registered on a later main-loop pass and tied to the view's
        // lifecycle, so it stops with the view and is added anew for each new view.
        new Handler(Looper.getMainLooper()).post(()->{
            LiveDataBus.getInstance("GroupSeachEvent").observe(getViewLifecycleOwner(), o-> {
                String seach =(String) o;
                paramter = seach;
                getFirstData();
            });
        });
    }

    private void initView(View view) {
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        mMainRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mMainRefresh);
        ltnologin = (LinearLayout)view.findViewById(R.id.ltnologin);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新首页
                getFirstData();
                mMainRefresh.setRefreshing(false);
            }
        });
        getFirstData();
    }


    //获取第一页数据
    public void getFirstData() {
        currentPage=1;
        // A fresh JimGroup with only the group name set carries the keyword; the trailing 1 is the
        // code onHttpResponse treats as a first page, and getMoreData sends 2 with currentPage.
        JimGroup group= new JimGroup();
        group.setGroupName(paramter);
        EducationHttpRequest.getFirstGroupList(group,1,1,this);
    }

    //加载更多数据
    public void getMoreData() {
        JimGroup group= new JimGroup();
        group.setGroupName(paramter);
        EducationHttpRequest.getFirstGroupList(group,currentPage,2,this);
    }

    private List<JimGroup> fromjsonArray(JSONArray jsonArray){
        //定义返回结果
        List<JimGroup> jimgroups= new ArrayList<>();
        //循环转换
        for(int i=0;i<jsonArray.size();i++){
            // Every field is read as a string and then converted: id goes through Long.parseLong,
            // which throws if the value is missing or not a number.
            String id = jsonArray.getJSONObject(i).getString("id");
            String groupName=  jsonArray.getJSONObject(i).getString("groupName");
            String createaccount=  jsonArray.getJSONObject(i).getString("createaccount");
            String groupAvatar=  jsonArray.getJSONObject(i).getString("groupAvatar");
            String distance=  jsonArray.getJSONObject(i).getString("distance");
            String groupDescribe=  jsonArray.getJSONObject(i).getString("groupDescribe");
            Boolean groupState= jsonArray.getJSONObject(i).getBoolean("groupState");
            String createdUser=  jsonArray.getJSONObject(i).getString("createdUser");
            String createusername=  jsonArray.getJSONObject(i).getString("createusername");
            String likeTotal=  jsonArray.getJSONObject(i).getString("likeTotal");
            String userTotal=  jsonArray.getJSONObject(i).getString("userTotal");
            JimGroup jimGroup = new JimGroup();
            jimGroup.setId(Long.parseLong(id));
            jimGroup.setGroupName(groupName);
            jimGroup.setCreateaccount(createaccount);
            jimGroup.setGroupAvatar(groupAvatar);
            jimGroup.setDistance(distance);
            jimGroup.setGroupDescribe(groupDescribe);
            jimGroup.setGroupState(groupState);
            jimGroup.setLiveState(jsonArray.getJSONObject(i).getBoolean("liveState"));
            jimGroup.setCreatedUser(createdUser);
            jimGroup.setCreateusername(createusername);
            // A missing userTotal becomes 0; likeTotal stays a string.
            jimGroup.setUserTotal(userTotal==null?0:Integer.parseInt(userTotal));
            jimGroup.setLikeTotal(likeTotal);
            jimgroups.add(jimGroup);
        }
        return jimgroups;
    }

    @Override
    public void onHttpResponse(int what, String result, Exception exception) {
        if (exception != null) return;
        JSONObject responseObject = JSON.parseObject(result);
        //首页加载
        if (what == 1) {
            List<JimGroup> array = fromjsonArray(responseObject.getJSONArray("data"));
            // An empty first page leaves ltnologin as it was.
            if(array.size()>0){
                ltnologin.setVisibility(View.GONE);
            }
            // A new adapter replaces earlier rows and load-more state, so the load-more listener
            // is set on it each time.
            educationgroupAdapter = new EducationGroupFirstAdapter(array);
            //必要步骤
            mLinearLayoutManager = new LinearLayoutManager(super.getContext(), LinearLayoutManager.VERTICAL, false);
            rv_list.setLayoutManager(mLinearLayoutManager);
            //绑定适配器
            rv_list.setAdapter(educationgroupAdapter);
            educationgroupAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    //加载下一页
                    currentPage++;
                    // currentPage rises before the request, so the first load-more after page 1
                    // asks for page 2.
                    getMoreData();
                }
            });
        }//分页加载
        else if(what==2){
            List<JimGroup> array = fromjsonArray(responseObject.getJSONArray("data"));
            educationgroupAdapter.addData(array);
            // Ends paging on a short page: 4 rows mean loadMoreEnd, while exactly 10 mean another
            // load may follow. The request passes no page size, so the 10 here is this method's
            // own threshold.
            if(array.size()<10){
                //最后一页了
                educationgroupAdapter.loadMoreEnd();
            }
            else{
                educationgroupAdapter.loadMoreComplete();
            }
        }

    }

}
