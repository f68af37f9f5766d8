/*
 * Lists courses matching a name taken from the launch intent, with pull-to-refresh and paging of
 * 10 items. getFirstData and getMoreData call curriculumList with request id 1 or 2, and
 * onHttpResponse either rebuilds the adapter from page 1 or appends a further page. currentPage is
 * shared: it is reset on refresh and incremented by the adapter's load-more callback just before
 * each further request.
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
import com.cyremex.education.adapter.CurriculumLeanAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduCurriculum;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class CurriculumSearchActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {
    private RecyclerView rv_list;
    private SwipeRefreshLayout mMainRefresh;
    private LinearLayoutManager mLinearLayoutManager;
    private CurriculumLeanAdapter curriculumAdapter;
    private LinearLayout ltnologin;
    private TextView tvsearch;
    private String typename = "";
    private ImageView ivgoback;
    /**
     * Next page to fetch on load-more; set back to 1 by getFirstData.
     */
    private int currentPage = 1;

    /**
     * The search text travels under the key "type" as a String, which onCreate reads with
     * getStringExtra.
     */
    public static Intent createIntent(Context context, String typename) {
        return new Intent(context, CurriculumSearchActivity.class).putExtra("type", typename);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before initView, which both displays it and sends it as the query.
        typename = super.getIntent().getStringExtra("type");
        setContentView(R.layout.activity_curriculum_search);
        initView();
    }

    private void initView() {
        ivgoback = findViewById(R.id.ivgoback);
        ltnologin = findViewById(R.id.ltnologin);
        rv_list = findViewById(R.id.rv_mine_list);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        tvsearch = findViewById(R.id.tvsearch);
        tvsearch.setText(typename);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // Turns the indicator off as soon as the request is sent rather than on its
                // response.
                mMainRefresh.setRefreshing(false);//停止刷新
            }
        });
        getFirstData();
        ivgoback.setOnClickListener(this);
    }

    /**
     * Request id 1 tells onHttpResponse to replace the list with this first page.
     */
    public void getFirstData() {
        currentPage = 1;
        EducationHttpRequest.curriculumList(typename, 1, 10, 1, this);
    }

    /**
     * Request id 2 marks the response to be appended to the current adapter.
     */
    public void getMoreData() {
        EducationHttpRequest.curriculumList(typename, currentPage, 10, 2, this);
    }

    /**
     * Maps each JSON element to an EduCurriculum, keeping server order; an empty array gives an
     * empty list.
     */
    private List<EduCurriculum> fromjsonArray(JSONArray array) {
        List<EduCurriculum> arraylist = new ArrayList<EduCurriculum>();
        for (int i = 0; i < array.size(); i++) {
            EduCurriculum curriculum = new EduCurriculum();
            curriculum.setId(array.getJSONObject(i).getLong("id"));
            curriculum.setCurriculumName(array.getJSONObject(i).getString("curriculumName"));
            curriculum.setFarmName(array.getJSONObject(i).getString("farmName"));
            curriculum.setCurriculumLable(array.getJSONObject(i).getString("curriculumLable"));
            curriculum.setCreatedTime(array.getJSONObject(i).getString("createdTime"));
            curriculum.setCreatedUserName(array.getJSONObject(i).getString("createdUserName"));
            curriculum.setReadTotal(array.getJSONObject(i).getString("readTotal"));
            curriculum.setCurriculumImg(array.getJSONObject(i).getString("curriculumImg"));
            arraylist.add(curriculum);
        }
        return arraylist;
    }

    @Override
    public void onHttpResponse(int requestId, String result, Exception error) {
        // On error the response is ignored and the list stays as it was.
        if (error != null) {
            return;
        }
        JSONObject vo = JSON.parseObject(result);

        switch (requestId) {
            case 1:
                List<EduCurriculum> arraylist = fromjsonArray(vo.getJSONArray("data"));
                // Only hides the placeholder; an empty first page leaves it in whatever state it
                // already had.
                if (arraylist.size() > 0) {
                    ltnologin.setVisibility(View.GONE);
                }
                // Each first-page response replaces the adapter, discarding pages appended
                // earlier, and registers a new load-more listener.
                curriculumAdapter = new CurriculumLeanAdapter(arraylist);
                mLinearLayoutManager = new LinearLayoutManager(super.getBaseContext(), LinearLayoutManager.VERTICAL, false);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(curriculumAdapter);
                curriculumAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Advances the page before fetching, so the first load-more after a
                        // refresh requests page 2.
                        currentPage++;
                        getMoreData();
                    }
                });
                break;
            case 2:
                List<EduCurriculum> arraylist2 = fromjsonArray(vo.getJSONArray("data"));
                curriculumAdapter.addData(arraylist2);
                // With a page size of 10, for example, 4 items ends paging and 10 items allows
                // another load-more.
                if (arraylist2.size() < 10) {
                    curriculumAdapter.loadMoreEnd();
                } else {
                    curriculumAdapter.loadMoreComplete();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivgoback) {
            finish();
        }
    }
}
