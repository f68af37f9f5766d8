/*
 * Shows the slides of one teaching plan as full-screen landscape images in a ViewPager, with a row
 * of dots marking the current slide. onCreate reads the plan id from the pid extra and requests
 * its slide list. onHttpResponse builds one image URL per returned row into imglist and posts to
 * the TeachingPictureActivityEvent bus, whose observer runs InitView. InitView then builds the
 * pager adapter and the dots from imglist, so it does nothing until that reply has filled the
 * array.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.adapter.MyViewPagerAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.Log;


public class TeachingPictureActivity extends AppCompatActivity implements OnHttpResponseListener {

    private ViewPager viewPager;
    private LinearLayout points;
    private MyViewPagerAdapter myViewPagerAdapter;
    private String TAG = "TeachingPictureActivity";
    private String techingpptid = "";

    /**
     * Image URLs, one per slide, filled by onHttpResponse; it stays null until the slide list
     * arrives.
     */
    private String[] imglist;
    //记录上一个圆点的位置
    private int prePosition = 0;

    /**
     * 创建Intent
     * @param context 上下文
     * @return 意图
     */
    public static Intent createIntent(Context context,String pid) {
        // The id travels as a string and is parsed to a long in onCreate.
        return new Intent(context, TeachingPictureActivity.class).putExtra("pid",pid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //全屏显示，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaching_picture);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The observer is registered in a task posted to the main looper, so it is added after
        // onCreate returns; InitView runs each time the observer receives a value.
        new Handler(Looper.getMainLooper()).post(() -> {
            LiveDataBus.getInstance("TeachingPictureActivityEvent").observe(this, s -> {
                InitView();
            });
        });

        techingpptid = super.getIntent().getStringExtra("pid");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        points = (LinearLayout) findViewById(R.id.points);


        // Long.parseLong throws NumberFormatException if the extra is missing or not a number.
        EducationHttpRequest.getTeachingPlanPpt(Long.parseLong(techingpptid), 1, this);
    }

    private void InitView() {

        // Guards against a bus event arriving before any slide list has been parsed.
        if (imglist == null)
            return;
        Log.d(TAG, "加载图片");

        myViewPagerAdapter = new MyViewPagerAdapter(this, imglist);
        viewPager.setAdapter(myViewPagerAdapter);
        // Adds one 20 by 20 pixel dot per image, 10 pixels apart, so the dot count matches the
        // page count.
        for (int i = 0; i < imglist.length; i++) {
            //创建一个ImageView，添加到 points容器中
            ImageView imageView = new ImageView(TeachingPictureActivity.this);
            imageView.setBackgroundResource(R.drawable.point_back);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.leftMargin = 10;
            imageView.setLayoutParams(layoutParams);
            points.addView(imageView);
        }

        //设置第一个圆点为白色
        if (imglist.length > 0)
            points.getChildAt(0).setBackgroundResource(R.drawable.point_white);

        viewPager.setCurrentItem(0);
        //给ViewPager设置滑动监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The modulo keeps the index inside the dot row. For example, with 3 images and
            // position 2, newPosition is 2: the dot at prePosition goes back to the default
            // background and dot 2 turns white.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                //计算索引位置
                int newPosition = position % imglist.length;

                //把上一个点设置为默认图片
                points.getChildAt(prePosition).setBackgroundResource(R.drawable.point_back);
                //把当前点设置为白色
                points.getChildAt(newPosition).setBackgroundResource(R.drawable.point_white);

                //重新赋值
                prePosition = newPosition;
            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void onHttpResponse(int type, String result, Exception e) {
        if (e != null) {
            return;
        }
        com.alibaba.fastjson.JSONObject jsonobj = JSON.parseObject(result);
        switch (type) {
            case 1:
                // Rows come from the reply's data array, and each row's id becomes a download URL.
                JSONArray rows = jsonobj.getJSONArray("data");
                imglist = new String[rows.size()];
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    // Example: id 42 gives the server address followed by /downloadImage/42.
                    imglist[i] = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", row.getString("id"));
                    Log.d(TAG, imglist[i]);

                }

                // The bus post hands control to the observer registered in onCreate, which calls
                // InitView with imglist now filled.
                LiveDataBus.getInstance("TeachingPictureActivityEvent").postValue("推送数据");
                break;
            default:
        }
    }

}
