/*
 * Shows the comments for one item as a scrolling list that loads more pages as the user reaches
 * the end, with pull-to-refresh. The item id arrives through the fragment arguments, is read in
 * onCreate, and is sent with every request. onHttpResponse handles two request types: type 1
 * builds a new adapter from the first page, and type 2 appends a later page. currentPage is set to
 * 1 by getFirstData and raised by the adapter's load-more callback before getMoreData uses it.
 */
package com.cyremex.education.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class CommentFragment extends Fragment implements OnHttpResponseListener {
    private String TAG = "CommentFragment";
    /**
     * Argument key under which newInstance stores the id, and under which onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "oid";
    /**
     * Id sent with every comment request. It stays null when the fragment was created without
     * arguments.
     */
    private String moid;
    private List<Comment> listimgs = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private RecyclerView comment_list;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mMainRefresh;
    /**
     * 1-based page cursor, shared by getFirstData, the load-more callback and getMoreData.
     */
    private int currentPage = 1;
    public CommentFragment() {
        // Required empty public constructor
    }

    /**
     * Putting the id in the argument Bundle, rather than a field, lets the framework hand it back
     * when it recreates the fragment.
     */
    public static CommentFragment newInstance(String param1) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only when the fragment was built without newInstance. moid then
        // stays null.
        if (getArguments() != null) {
            moid = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        comment_list = (RecyclerView) view.findViewById(R.id.comment_list);
        mMainRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mMainRefresh);

        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();
                // The spinner is cleared as soon as the request is sent, not when the reply comes
                // in.
                mMainRefresh.setRefreshing(false);
            }
        });
        // The first page is requested as soon as the views are bound, so comment_list is already
        // set when the reply arrives.
        getFirstData();
    }

    public void getFirstData()
    {
        currentPage = 1;
        // The page argument is fixed at 1, and the final 1 is the request type that sends the
        // reply to case 1.
        EducationHttpRequest.getCurriculumCommentList(moid, 1, 1, this);
    }

    public void getMoreData()
    {
        // Request type 2 tells onHttpResponse to append the result to the current adapter.
        EducationHttpRequest.getCurriculumCommentList(moid, currentPage, 2, this);
    }

    /**
     * Keeps only the id, author name, avatar, text and creation time from each JSON object. An
     * empty array gives an empty list.
     */
    private List<Comment> fromjsonArray(JSONArray jsonArray)
    {
        List<Comment> items= new ArrayList<>();
        for (int i=0;i<jsonArray.size();i++)
        {
            Comment tmp = new Comment();
            tmp.setId(jsonArray.getJSONObject(i).getLong("id"));
            tmp.setUserName(jsonArray.getJSONObject(i).getString("userName"));
            tmp.setUserAvatar(jsonArray.getJSONObject(i).getString("userAvatar"));
            tmp.setCommentsContent(jsonArray.getJSONObject(i).getString("commentsContent"));
            tmp.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
            items.add(tmp);
        }
        return items;
    }

    @Override
    public void onHttpResponse(int requestType, String result, Exception error) {
        // Failed requests are ignored and leave the list as it was.
        if (error != null) return;
        JSONObject retJson = JSON.parseObject(result);
        switch (requestType)
        {
            case 1:
            {
                JSONArray jsonArray = retJson.getJSONArray("data");
                // Logs the raw data array of the first page.
                Log.d(TAG,  jsonArray.toString());
                List<Comment> items= fromjsonArray(jsonArray);
                // A new adapter for each first-page reply drops pages added earlier, which makes a
                // refresh start from scratch.
                commentAdapter = new CommentAdapter(items);
                // Vertical, not reversed, so the first comment in the reply appears at the top.
                mLinearLayoutManager = new LinearLayoutManager(super.getContext(),LinearLayoutManager.VERTICAL,false);
                comment_list.setLayoutManager(mLinearLayoutManager);
                comment_list.setAdapter(commentAdapter);
                commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Raised before the request, so after the first page the next call asks
                        // for page 2.
                        currentPage++;
                        getMoreData();
                    }
                });
            }
            break;
            case 2:
            {
                JSONArray jsonArray = retJson.getJSONArray("data");
                List<Comment> items= fromjsonArray(jsonArray);

                commentAdapter.addData(items);
                // Fewer than 10 comments means no more pages: loadMoreEnd stops the load-more
                // requests. A full page of 10 calls loadMoreComplete so that the next page can be
                // asked for.
                if (items.size()<10)
                {
                    commentAdapter.loadMoreEnd();
                }
                else
                {
                    commentAdapter.loadMoreComplete();
                }
            }
            break;
        }
    }
}
