/*
 * Shows another user's profile page: a header with their partner details and avatar, and a
 * three-column grid of their essays loaded one page at a time. The user's id comes in through the
 * "uid" intent extra set by createIntent. Requests go out through EducationHttpRequest with codes
 * 1 (first page), 2 (next page) and 3 (profile). Each reply returns to onHttpResponse, which
 * rebuilds the grid, appends to it or fills the header. Requests are only made when a token is
 * stored, and a delete event on the shared bus reloads the first page.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.EssaypersonpageAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Essay;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonPageActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {
    private String TAG = "PersonPageActivity";
    private SwipeRefreshLayout mMainRefresh;
    private RecyclerView rv_list;
    private EssaypersonpageAdapter essaypersonpageAdapter;
    private Essay essay;

    private LinearLayout ltnologin;
    private TextView tvuname;
    private TextView tvaccount;
    private ImageView ivadv;

    private List<Essay> essays = new ArrayList<Essay>();

    private ImageView ivgoback;
    private ImageView useradvimg;
    private TextView farmname;
    private TextView tvsmrz;
    private TextView tvcity;
    private TextView tvplayrole;
    private TextView tvplaymoney;
    private TextView tvplaytime;
    /**
     * currentPage is set back to 1 by getFirstEssayData and raised by one just before each
     * load-more request.
     */
    private int currentPage = 1; //分页是从第几页开始
    /**
     * uid is read from the intent extra and sent with every profile and essay request.
     */
    private String uid;

    public static Intent createIntent(Context activity,String uid) {
        return new Intent(activity, PersonPageActivity.class).putExtra("uid",uid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personpage);
        Intent intent = getIntent();
        this.uid= intent.getStringExtra("uid");
        // The observer is registered through a post to the main looper, and it uses this activity
        // as owner, so it is tied to the activity's lifecycle.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> LiveDataBus.getInstance("DelEssayEvent").observe(this, event -> {
            //收到删除事件后执行刷新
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
        useradvimg = findViewById(R.id.useradvimg);
        farmname = findViewById(R.id.farmname);
        tvsmrz = findViewById(R.id.tvsmrz);
        tvcity = findViewById(R.id.tvcity);
        tvplayrole = findViewById(R.id.tvplayrole);
        tvplaymoney = findViewById(R.id.tvplaymoney);
        tvplaytime = findViewById(R.id.tvplaytime);
        ivgoback.setOnClickListener(this);
    }

    private void InitData() {
        // The token defaults to "0" when none is stored, so "0" counts as signed out: only
        // placeholder text is shown and no request is made.
        String token = DataKeeper.getRootSharedPreferences().getString("token","0");
        //未登录显示默认的头部
        if(token.equals("0")){
            tvuname.setText("还没有登录哦");
            tvaccount.setText("------");
        }else{
            //加载我的信息  &&  我的头像
            ltnologin.setVisibility(View.GONE);
            // The profile request (code 3) and the first essay page (code 1) are sent together,
            // and their replies may arrive in either order.
            EducationHttpRequest.getPartnerPersonbyuid(this.uid, 3, this);
            getFirstEssayData();
            mMainRefresh = findViewById(R.id.mMainRefresh);
            mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    PersonPageActivity.this.getFirstEssayData();
                    // The refresh spinner stops as soon as the request is sent, not when the reply
                    // comes back.
                    mMainRefresh.setRefreshing(false);
                }
            });
        }
    }

    // 首次请求时加载第一页的数据
    public void getFirstEssayData() {
        // Resetting to 1 means the next load-more asks for page 2 again.
        currentPage = 1;  //第几页的数据
        EducationHttpRequest.getEssayListByUid(this.uid,currentPage, 1, this);
    }

    // 滑动到最底部时再加载更多的文章数据
    public void getMoreEssayData() {
        // Uses currentPage as already raised by the load-more listener.
        EducationHttpRequest.getEssayListByUid(this.uid,currentPage, 2, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                PersonPageActivity.this.finish();
                break;
        }
    }

    /**
     * Copies only id, read count, files, like count and content type from each JSON object; other
     * Essay fields stay unset, and an empty array gives an empty list.
     */
    private List<Essay> fromjsonArray(JSONArray array) {
        List<Essay> tlist = new ArrayList<Essay>();
        for (int i = 0; i < array.size(); i++) {
            Essay mess = new Essay();
            mess.setId(array.getJSONObject(i).getLong("id"));
            mess.setReadCount(array.getJSONObject(i).getString("readCount"));
            mess.setFiles(array.getJSONObject(i).getString("files"));
            mess.setLikeCount(array.getJSONObject(i).getString("likeCount"));
            mess.setContentType(array.getJSONObject(i).getInteger("contentType"));
            tlist.add(mess);
        }
        return tlist;
    }

    @Override
    public void onHttpResponse(int type, String result, Exception crashException) {
        if (crashException != null) return;
        JSONObject jsonObject = JSON.parseObject(result);
        switch (type) {
            // A first-page reply builds a new adapter and layout manager each time, so a refresh
            // or delete event replaces the grid instead of appending, and the load-more listener
            // is attached anew.
            case 1:
                JSONArray attentionarts =jsonObject.getJSONArray("data");
                List<Essay> articles = fromjsonArray(attentionarts);
                this.essaypersonpageAdapter = new EssaypersonpageAdapter(articles);
                rv_list.setLayoutManager(new GridLayoutManager(this,3));
                rv_list.setAdapter(essaypersonpageAdapter);
                essaypersonpageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        PersonPageActivity.this.currentPage ++;
                        PersonPageActivity.this.getMoreEssayData();
                    }
                });
                break;
            case 2:
                JSONArray moreessays = jsonObject.getJSONArray("data");
                List<Essay>  arts =fromjsonArray(moreessays);
                this.essaypersonpageAdapter.addData(arts);
                // Fewer than 10 items counts as the last page: 7 items calls loadMoreEnd and stops
                // further requests, while 10 items calls loadMoreComplete and lets scrolling ask
                // for the next page.
                if(arts.size()<10){
                    this.essaypersonpageAdapter.loadMoreEnd();
                }else{
                    this.essaypersonpageAdapter.loadMoreComplete();
                }
                break;
            case 3:
                Log.d(TAG,result);
                JSONObject prmobject = jsonObject.getJSONObject("data");
                String adv = prmobject.getString("avatar");  // 获取头像
                String username = prmobject.getString("name"); //用户名
                String company =prmobject.getString("company");
                String city = prmobject.getString("city");
                Boolean isrz =prmobject.getBoolean("isrz");
                String playrole = prmobject.getString("playRole");
                String moneyfriend = prmobject.getString("investableMoney");
                String timefriend = prmobject.getString("investableTime");
                // Builds the thumbnail address as server + "/downloadthumbImage/" + avatar; for an
                // avatar "a.png" that gives ".../downloadthumbImage/a.png".
                String imgurl = String.format("%s/%s",DataKeeper.getHttpServer() + "/downloadthumbImage", adv);
                // Glide loads a bitmap, first showing a preview at 5% of full size, and sets the
                // finished bitmap on useradvimg.
                Glide.with(super.getBaseContext()).asBitmap().load(imgurl)
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource1, Transition<? super Bitmap> transition) {
                                useradvimg.setImageBitmap(resource1);
                            }

                        });
                farmname.setText(StringUtil.farmatPhone(username));
                // The verified badge stays visible only when isrz is true.
                if(!isrz){
                    tvsmrz.setVisibility(View.GONE);
                }
                // The city line reads "city|company", with the company passed through
                // StringUtil.farmatPhone like the name.
                tvcity.setText(String.format("%s|%s",city,StringUtil.farmatPhone(company)));
                tvplayrole.setText(String.format("职业：%s",playrole));
                tvplaymoney.setText(String.format("爱好：%s",moneyfriend));
                tvplaytime.setText(String.format("特长：%s",timefriend));
                break;
        }
    }
}
