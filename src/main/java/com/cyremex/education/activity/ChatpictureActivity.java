/*
 * Displays a list of image addresses from the "imgs" extra in a swipeable pager, with a row of
 * dots below marking the current page. The list is copied into an array shared by the pager
 * adapter and the dot logic; the page listener moves the highlight from the dot at prePosition to
 * the one for the current page.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.cyremex.education.R;
import com.cyremex.education.adapter.MyViewPagerAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;

import java.util.ArrayList;

public class ChatpictureActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private String TAG = "PictureActivity";

    /**
     * Same order as the extra, so pager page i and dot i refer to the same image.
     */
    private String[] imglist;

    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout points;
    private ViewPager viewPager;
    private ImageView closeaction;
    /**
     * Index of the dot currently lit; starts at 0, matching the first dot lit in initView.
     */
    private int prePosition;

    private Intent intent;

    public static Intent createIntent(Context context,ArrayList<String> imgs){
        return new Intent(context,ChatpictureActivity.class).putExtra("imgs",imgs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_chatpicture_activity);

        intent=getIntent();

        // The extra must be present, since its size is read at once.
        ArrayList<String> imgs = intent.getStringArrayListExtra("imgs");
        imglist = new String[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            imglist[i] = imgs.get(i);
        }

        initView();
        initData();
    }

    public void initView() {

        closeaction = findViewById(R.id.closeaction);
        viewPager = findViewById(R.id.viewpager);
        myViewPagerAdapter = new MyViewPagerAdapter(ChatpictureActivity.this, imglist);
        viewPager.setAdapter(myViewPagerAdapter);
        points = (LinearLayout) findViewById(R.id.points);
        // One 20×20 pixel dot per image, each with a 10-pixel left margin, all unlit until the
        // first is lit below.
        for (int i = 0; i < imglist.length; i++) {
            ImageView view = new ImageView(ChatpictureActivity.this);
            view.setBackgroundResource(R.drawable.point_back);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.leftMargin = 10;
            view.setLayoutParams(params);
            points.addView(view);
        }
        // Lights the first dot to match page 0, where the pager starts.
        points.getChildAt(0).setBackgroundResource(R.drawable.point_white);
        viewPager.setCurrentItem(0);
        closeaction.setOnClickListener(this);
    }

    public void initData() {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // This fires on every scroll step with i as the leftmost visible page, so the dot
                // follows that page during a drag; with 3 images, i=2 gives newPosition 2, and the
                // modulo keeps any index inside 0..2.
                int newPosition = i % imglist.length;
                // 上一个点恢复默认，当前点高亮
                points.getChildAt(prePosition).setBackgroundResource(R.drawable.point_back);
                points.getChildAt(newPosition).setBackgroundResource(R.drawable.point_white);
                //将上一个点置为当前选中状态
                prePosition = newPosition;
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.closeaction:
                finish();
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestType, String json, Exception e) {
        JSON.parseObject(json);
    }
}
