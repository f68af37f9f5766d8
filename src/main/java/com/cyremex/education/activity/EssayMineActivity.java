/*
 * Shows the signed-in user's name, avatar and four counters above a three-column grid of their own
 * essays. InitData reads the stored token, where "0" (also the default when none is saved) means
 * not signed in, and then only placeholder text is set. Otherwise it asks for the user info (code
 * 3), the counters (code 5) and the first page (code 1), and sets up pull-to-refresh.
 * onHttpResponse routes each reply by its code. Code 1 rebuilds the adapter, code 2 appends a
 * page, and a "DelEssayEvent" bus event reloads from page one.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.EssaymineAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Essay;
import com.cyremex.education.model.ImUser;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class EssayMineActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {

    private RecyclerView rv_list;
    private String TAG = "EssaymineActivity";
    private EssaymineAdapter essaymineAdapter;
    private List<Essay> essays = new ArrayList<>();
    /**
     * Holds the 1-based page number. getFirstEssayData resets it to 1, and the load-more listener
     * raises it before getMoreEssayData reads it.
     */
    private int currentPage = 1;
    private ImageView ivgoback, ivadv;
    private TextView tvuname, tvaccount, button_1, button_2, button_3, button_4;
    private Essay essay;
    private SwipeRefreshLayout mMainRefresh;
    private LinearLayout ltnologin;

    /**
     * Carries no extras; everything shown comes from the stored token and the server.
     */
    public static Intent createIntent(Context context) {

        return new Intent(context, EssayMineActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_essaymine);

        // Registration is posted so it runs after InitView and InitData finish. The observer
        // follows this activity's lifecycle and reloads page one whenever an essay is deleted.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("DelEssayEvent").observe(this, o -> {

            //就是删除了数据
            getFirstEssayData();
        }));

        InitView();
        InitData();
    }

    private void InitView() {
        rv_list = findViewById(R.id.rv_list);
        ivgoback = findViewById(R.id.ivgoback);
        tvuname = findViewById(R.id.tvuname);
        tvaccount = findViewById(R.id.tvaccount);
        ivadv = findViewById(R.id.ivadv);
        ltnologin = findViewById(R.id.ltnologin);
        mMainRefresh = findViewById(R.id.mMainRefresh);
        button_1 = findViewById(R.id.button_1);
        button_2 = findViewById(R.id.button_2);
        button_3 = findViewById(R.id.button_3);
        button_4 = findViewById(R.id.button_4);

        ivgoback.setOnClickListener(this);

    }

    private void InitData() {
        // A missing token falls back to "0", which counts as not signed in.
        String token = DataKeeper.getRootSharedPreferences().getString("token", "0");

        if (token.equals("0")) {

            tvuname.setText("还没有登录哦");
            tvaccount.setText("------");
        } else {
            // The three requests below return in any order; each reply is handled on its own by
            // its code's case.
            ltnologin.setVisibility(View.GONE);


            //自己的信息
            EducationHttpRequest.getUserinfobyUid("0", 3, this);

            //统计信息
            EducationHttpRequest.baseEssayInfo(5, this);
            getFirstEssayData();

            mMainRefresh = findViewById(R.id.mMainRefresh);

            // The spinner is hidden as soon as the request is sent, not when its reply arrives.
            mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getFirstEssayData();
                    mMainRefresh.setRefreshing(false);
                }
            });

        }
    }

    /**
     * 获取 首页的信息
     */
    public void getFirstEssayData() {

        // Uses the same filter values as getMoreEssayData, but code 1, so the reply replaces the
        // grid instead of adding to it.
        currentPage = 1;
        Essay essay = new Essay();
        essay.setLat("0");
        essay.setLon("0");
        essay.setContent("");
        EducationHttpRequest.getMyEssayList(essay, currentPage, 1, this);
    }

    /**
     * 获取更多的数据
     */

    public void getMoreEssayData() {

        // Sends the already-raised currentPage with code 2, so the reply is appended to the
        // adapter made in case 1.
        Essay essay = new Essay();
        essay.setLat("0");
        essay.setLon("0");
        essay.setContent("");
        EducationHttpRequest.getMyEssayList(essay, currentPage, 2, this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                this.finish();
                break;
        }
    }

    /**
     * Copies five fields from each element in order. An empty array gives an empty list.
     */
    private List<Essay> fromjsonArray(JSONArray jsonArray) {

        List<Essay> essays = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            Essay tmp = new Essay();
            tmp.setId(jsonArray.getJSONObject(i).getLong("id"));
            tmp.setReadCount(jsonArray.getJSONObject(i).getString("readCount"));
            tmp.setFiles(jsonArray.getJSONObject(i).getString("files"));
            tmp.setLikeCount(jsonArray.getJSONObject(i).getString("likeCount"));
            tmp.setContentType(jsonArray.getJSONObject(i).getInteger("contentType"));
            essays.add(tmp);
        }
        return essays;
    }

    @Override
    public void onHttpResponse(int requestType, String result, Exception error) {
        // Replies with an error change nothing on screen. The body is then parsed once with the
        // project's JSON helper.
        if (error != null) return;
        JSONObject OKData = JSON.parseObject(result);
        switch (requestType) {
            case 1:
                JSONArray jsonEssayList = OKData.getJSONArray("data");
                List<Essay> essays = fromjsonArray(jsonEssayList);
                // A new adapter is made on each code-1 reply, so a refresh or a delete-triggered
                // reload drops any pages appended earlier.
                essaymineAdapter = new EssaymineAdapter(essays);
                rv_list.setLayoutManager(new GridLayoutManager(this, 3));
                rv_list.setAdapter(essaymineAdapter);
                essaymineAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // For example, page 1 becomes 2 before the next page is requested.
                        currentPage = currentPage + 1;
                        getMoreEssayData();
                    }
                });

                break;
            case 2:

                List<Essay> moreEssays = fromjsonArray(OKData.getJSONArray("data"));
                // Relies on case 1 having made the adapter; load-more is only fired by an adapter
                // made there.
                essaymineAdapter.addData(moreEssays);
                // Any page with fewer than 10 items ends paging. For example, 7 items calls
                // loadMoreEnd, while exactly 10 calls loadMoreComplete and allows another request.
                if (moreEssays.size() < 10)
                    essaymineAdapter.loadMoreEnd();
                else
                    essaymineAdapter.loadMoreComplete();

                break;
            case 3:
                JSONObject OK3Data = OKData.getJSONObject("data");
                ImUser imUser = new ImUser();
                imUser.setId(OK3Data.getLong("id"));
                // The avatar is read as a number and later placed into the thumbnail path in the
                // same way as on the video screen.
                imUser.setAvatar(OK3Data.getLong("avatar"));
                imUser.setName(OK3Data.getString("name"));
                imUser.setPassword(OK3Data.getString("password"));
                imUser.setAccount(OK3Data.getString("account"));
                tvuname.setText(imUser.getName());
                tvaccount.setText(imUser.getAccount());

                String fileUrl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", imUser.getAvatar());
                Glide.with(super.getBaseContext())
                        .asBitmap()
                        .load(fileUrl)
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivadv.setImageBitmap(resource);
                            }
                        });


                break;
            case 5:

                // "data" must hold at least four comma-separated values. They map out of button
                // order: "5,2,9,1" sets button_1 to 5, button_3 to 2, button_2 to 9 and button_4
                // to 1.
                String[] counts = OKData.getString("data").split(",");
                button_1.setText(counts[0]);
                button_3.setText(counts[1]);
                button_2.setText(counts[2]);
                button_4.setText(counts[3]);
                break;


        }
    }

}
