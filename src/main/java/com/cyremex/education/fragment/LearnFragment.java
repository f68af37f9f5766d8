/*
 * Shows a two-tab screen whose tabs swap between two child pages stacked in one frame, by hiding
 * every page and then showing one. The pages are made once, or taken from the child fragment
 * manager when it already holds them, and page 0 shows first. The bus channel "MainActivityEvent"
 * with value "2" jumps to the second tab, and "CurriculumSeachEvent" copies its text into the
 * search field. A tap on the search field opens the search screen with a kind chosen by the
 * current tab, and a tap on the message icon posts "5". A message total from request code 5 is
 * drawn as a badge on that icon.
 */
package com.cyremex.education.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.R;
import com.cyremex.education.activity.SeachActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class LearnFragment extends Fragment  implements View.OnClickListener, OnHttpResponseListener {

    private TextView etsearch;
    private TabLayout lean_layout;
    private FrameLayout leanlist;
    private ImageView chatmessage;

    //搜索类型
    private int seachtype = 0;
    private FragmentTransaction fragmentTransaction;
    /**
     * Child manager, set in onCreate; InitData and bindFragment use it, which works because
     * onCreate always runs before onViewCreated.
     */
    private FragmentManager  myfragmentManager=null;

    public static LearnFragment newInstance() {
        LearnFragment fragment = new LearnFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn,container,false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration waits for a later main-loop pass and is bound to the fragment's lifecycle,
        // not the view's; only the exact value "2" selects tab 1 and shows page 1.
        new Handler(Looper.getMainLooper()).post(()->{
            LiveDataBus.getInstance("MainActivityEvent").observe(this, o->{
                if(((String)o).equals("2")){
                    lean_layout.getTabAt(1).select();
                    bindFragment(1);
                 }
              });
        });
        new Handler(Looper.getMainLooper()).post(()->{
            LiveDataBus.getInstance("CurriculumSeachEvent").observe(this, o-> {
                String seach =(String) o;
                etsearch.setText(seach);
            });
        });

        myfragmentManager = super.getChildFragmentManager();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        etsearch = (TextView)view.findViewById(R.id.etsearch);
        lean_layout = (TabLayout)view.findViewById(R.id.lean_layout);
        leanlist = (FrameLayout)view.findViewById(R.id.leanlist);
        chatmessage = (ImageView)view.findViewById(R.id.chatmessage);
        // InitData runs before InitView, so the tab listener is attached only after the tabs
        // exist.
        InitData();
        InitView();
        super.onViewCreated(view, savedInstanceState);
        new Handler(Looper.getMainLooper()).post(()->{
            LiveDataBus.getInstance("CurriculumSeachEvent").observe(getViewLifecycleOwner(), o-> {
                String seach =(String) o;
                etsearch.setText(seach);
            });
        });
        etsearch.setOnClickListener(this);
        chatmessage.setOnClickListener(this);
    }

    //子页面列表
    private List<Fragment> fragments = new ArrayList<>();
    private void InitData(){
        //构建数据: the pages the child manager still holds (view made again) or restored, else new ones
        if(fragments.isEmpty()){
            fragments.addAll(myfragmentManager.getFragments());
        }
        // fresh holds only when neither the list nor the child manager had pages; only then are
        // new pages added to the frame, so a rebuilt view gets no duplicates.
        boolean fresh = fragments.isEmpty();
        if(fresh){
            fragments.add(LearnSmalloneFragment.newInstance());
            fragments.add(LearnSmalltwoFragment.newInstance());
        }
        //创建Title
        for(String title : mTitles){
            // One tab is added per title, in mTitles order, so tab index equals page index: 0 for
            // the first title, 1 for the second.
            lean_layout.addTab(lean_layout.newTab().setText(title));
        }
        for(int i = 0;fresh && i<fragments.size();i++){
                fragmentTransaction = myfragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.leanlist,fragments.get(i));
                fragmentTransaction.hide(fragments.get(i));
                fragmentTransaction.commitAllowingStateLoss();
        }
        // The tab bar selects its first tab as that tab is added, before InitView attaches the
        // listener, so page 0 is shown here directly; the request after it uses code 5, which
        // onHttpResponse matches.
        bindFragment(0);

        //留言消息
        EducationHttpRequest.getleavemsgtotal(5,this);
    }

    private void InitView(){
        lean_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                // Pages are picked by tab text, so these cases must equal the strings in mTitles;
                // any other title changes nothing. seachtype is kept for the search tap in
                // onClick.
                String title = tab.getText().toString();
                switch (title){
                    case "视频课程":
                        seachtype =0;
                        bindFragment(0);
                        break;
                    case "直播":
                        seachtype =1;
                        bindFragment(1);
                        break;
                }
            }
            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
            }
            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
            }
        });
    }

    //只显示指定的子页面
    public void bindFragment(int i) {
        // Hides every page, each in its own transaction, then shows page i, so one page is
        // visible; i must index fragments (0 or 1). bindFragment(1) hides 0 and 1, then shows 1.
        // commitAllowingStateLoss commits even after state is saved, at the risk that the change
        // is not restored.
        for(int j = 0;j<fragments.size();j++){
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.hide(fragments.get(j));
            fragmentTransaction.commitAllowingStateLoss();
        }
        fragmentTransaction = myfragmentManager.beginTransaction();
        fragmentTransaction.show(fragments.get(i));
        fragmentTransaction.commitAllowingStateLoss();
    }


    private List<String> mTitles = new ArrayList<String>() {{
        add("视频课程");
        add("直播");
    }};

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chatmessage:
                LiveDataBus.getInstance("MainActivityEvent").postValue("5");
                break;
            case R.id.etsearch:
                // seachtype 0 opens search kind 1 and seachtype 1 opens kind 2; the context is
                // cast to Activity.
                if(seachtype==0){
                    CommonUtil.toActivity((Activity) super.getContext(),SeachActivity.createIntent(super.getContext(),1),-1,false);
                }
                if(seachtype==1){
                    CommonUtil.toActivity((Activity) super.getContext(),SeachActivity.createIntent(super.getContext(),2),-1,false);
                }
                break;
        }
    }

    @Override
    public void onHttpResponse(int what, String result, Exception exception) {
        // Errors and any code but 5 are dropped; a total of 0 leaves the icon as it is, so a badge
        // already drawn stays.
        if (exception != null) return;
        JSONObject responseObject = JSON.parseObject(result);
        if (what == 5) {
            if(responseObject.getString("code").equals("200")){
                int total = responseObject.getIntValue("data");
                if(total!=0){
                    //获取原图
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                            R.drawable.msg_1);
                    //实现图片上绘制文字
                    Bitmap newbitmap = setTextToImg(bmp, total);
                    chatmessage.setImageBitmap(newbitmap);
                }
            }
        }
    }


    /**
     * Copies image, paints a red circle of radius r (a fifth of the width) near its top-right
     * corner and writes num in white over it. For a 100-pixel-wide image r is 20 and the circle is
     * centred at (70, 26), with its right edge 10 pixels inside.
     */
    private Bitmap setTextToImg(Bitmap image, int num) {
        int r = image.getWidth() / 5;
        //主要是定义一个新的bitmap，不能在传过来的image上面画，那是一个常量不行会报错。
        BitmapDrawable bmpDraw = new BitmapDrawable(this.getResources(), image);

        Bitmap bmp = bmpDraw.getBitmap();

        Bitmap newbmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvasTemp = new Canvas(newbmp);

        Paint p =new Paint();

        Paint paint = new Paint();

        paint.setAntiAlias(true);

        paint.setDither(true);

        paint.setAntiAlias(true);

        paint.setColor(getResources().getColor(R.color.red));

        paint.setStyle(Paint.Style.FILL);

        canvasTemp.drawCircle(image.getWidth()-r-10, r+6, r, paint);

        paint.setColor(Color.WHITE);

        // One digit uses text size r+5 and more digits use r; counts of 99 and up all print as
        // "99", so 150 shows "99".
        if(num<10){
            paint.setTextSize(r+5);
        }else{
            paint.setTextSize(r);
        }

        String curNum = "" + (num< 99?num: 99);

        // Text starts at x, its left edge, shifted left by a quarter of the size for one digit or
        // half for two, with the baseline a third of the size below the centre. For width 100 and
        // num 12: size 20, x = 100-20-10-10 = 60, y = 20+6.67+6 ≈ 32.7.
        if(num<10) {
            canvasTemp.drawText(curNum, image.getWidth()-r-paint.getTextSize()/4-10,
                    r + paint.getTextSize()/3+6, paint);
        }else{
            canvasTemp.drawText(curNum, image.getWidth()-r-paint.getTextSize()/2-10,
                    r + paint.getTextSize()/3+6, paint);
        }
        return newbmp;
    }
}
