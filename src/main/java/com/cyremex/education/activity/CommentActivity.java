/*
 * Lists the comments for the id given in the "cid" extra, with pull-to-refresh and paged loading.
 * Request type 1 fetches page 1 and rebuilds the adapter and its load-more listener; type 2
 * appends the next page. Both replies come back through onHttpResponse, which tells them apart by
 * that type, and currentPage is the page counter that refresh resets and load-more raises.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.CommentAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.Comment;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends AppCompatActivity implements OnHttpResponseListener {

    /**
     * cid is replaced by the extra in onCreate and is null if the intent has no "cid" extra.
     */
    private String cid="",TAG="CommentActivity";

    /**
     * Page last asked for; 1 after each refresh, raised by one before each load-more request.
     */
    private int currentPage = 1;

    /** 点击返回。 */
    private ImageView ivgoback;
    /** 没有登陆。 */
    private LinearLayout ltnologin;
    /** 下拉更新。 */
    private SwipeRefreshLayout mMainRefresh;
    /** 评论列表。 */
    private RecyclerView rv_comment_list;
    /** 评论适配器。 */
    private CommentAdapter commentAdapter;
    /** 线性布局管理器。 */
    private LinearLayoutManager mLinearLayoutManager;

    public static Intent createIntent(Context context,String cid){
        return new Intent(context,CommentActivity.class).putExtra("cid",cid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_main);
        cid=super.getIntent().getStringExtra("cid");
        InitView();
        getFirstData();
    }

    private void InitView() {
        ivgoback=findViewById(R.id.ivgoback);
        ltnologin=findViewById(R.id.ltnologin);
        mMainRefresh=findViewById(R.id.mMainRefresh);
        rv_comment_list=findViewById(R.id.rv_comment_list);
        // Hidden on start, and nothing on this screen shows it again.
        ltnologin.setVisibility(View.GONE);
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner stops as soon as the request is sent, not when its reply arrives.
                mMainRefresh.setRefreshing(false);
            }
        });
        ivgoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void getFirstData() {
        currentPage = 1;
        EducationHttpRequest.getCommentList(cid,currentPage,1,this);
    }

    public void getMoreData(){
        EducationHttpRequest.getCommentList(cid,currentPage,2,this);
    }

    /**
     * Builds one Comment per array element, copying five fields by name; an empty array gives an
     * empty list.
     */
    private List<Comment> fromjsonArray(JSONArray jsonArray) {
        List<Comment> comments = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            Comment comment = new Comment();
            comment.setId(jsonArray.getJSONObject(i).getLong("id"));
            comment.setUserName(jsonArray.getJSONObject(i).getString("userName"));
            comment.setUserAvatar(jsonArray.getJSONObject(i).getString("userAvatar"));
            comment.setCommentsContent(jsonArray.getJSONObject(i).getString("commentsContent"));
            comment.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            comments.add(comment);
        }
        return comments;
    }

    @Override
    public void onHttpResponse(int requestType, String json, Exception e) {
        if (e != null) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(json);
        // An error reply has no data array: nothing to list.
        if (jsonObject.getJSONArray("data") == null) {
            return;
        }
        JSONArray jsonArray;
        List<Comment> comments;
        switch (requestType){
            case 1:
                jsonArray = jsonObject.getJSONArray("data");
                Log.d(TAG,jsonArray.toString());
                comments = fromjsonArray(jsonArray);
                // Each page-1 reply makes a new adapter and layout manager, so a refresh drops
                // every appended page and starts the list again.
                commentAdapter = new CommentAdapter(comments);
                mLinearLayoutManager=new LinearLayoutManager(super.getBaseContext(),LinearLayoutManager.VERTICAL,false);
                rv_comment_list.setLayoutManager(mLinearLayoutManager);
                rv_comment_list.setAdapter(commentAdapter);
                commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The page is raised before the request, so the first load-more asks for
                        // page 2.
                        currentPage += 1;
                        getMoreData();
                    }
                });
                break;
            case 2:
                // Case 2 uses the adapter built by case 1, so a type-2 reply relies on a type-1
                // reply having arrived first.
                jsonArray = jsonObject.getJSONArray("data");
                comments = fromjsonArray(jsonArray);
                commentAdapter.addData(comments);
                // A full page is taken to be 10 comments: 7 back ends loading, while exactly 10
                // allows another request, so a final page of exactly 10 needs one more request to
                // find the end.
                if (comments.size() < 10) {
                    //如果不够一页,显示没有更多数据布局
                    commentAdapter.loadMoreEnd();
                } else {
                    commentAdapter.loadMoreComplete();
                }
                break;
        }
    }
}
