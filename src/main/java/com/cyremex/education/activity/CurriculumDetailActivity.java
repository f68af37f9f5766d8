/*
 * Shows the detail of one curriculum picked by the "cid" extra. onCreate reads cid, and InitView
 * binds the views and requests the detail with tag 1. The tag 1 response in onHttpResponse fills
 * mcurriculum, then InitData fills the views, builds the three fragments and tabs, and shows the
 * first page. A tap on the buy button checks the stored token and sends a tag 2 request. Its
 * result either opens the confirm-purchase screen or shows a dialog. Tabs map to fragments by
 * title text, so mTitles, fragments and the tab switch must keep the same order.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.education.R;
import com.cyremex.education.fragment.CommentFragment;
import com.cyremex.education.fragment.CurriculumSourceFragment;
import com.cyremex.education.fragment.CurriculumVideolistFragment;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduCurriculum;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CurriculumDetailActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private String TAG="CurriculumDetailActivity";
    private FrameLayout content_list;
    private TextView curriculumname;
    private TextView vtfarmname;
    private TextView ivcurrculumlable;
    private TextView ivreadtotal;
    private TextView tvcreaddata;
    private TextView tvbuycurriculum;
    private ImageView ivgoback;
    private ImageView ivcurriculumimg;
    private TextView tvcurriculummoney;
    private FragmentTransaction fragmentTransaction;
    private FragmentManager myfragmentManager;
    private TabLayout curriculumetable;
    private ImageView ivchat;
    private TextView tvcontent;
    /**
     * Holds null when the activity was started without a "cid" extra, because getStringExtra
     * returns null for a missing key.
     */
    private String cid = "";
    /**
     * Stays null until the tag 1 response arrives; the tag 2 branch and the chat click check for
     * null before they read it.
     */
    private EduCurriculum mcurriculum;


    /**
     * Index 0..2 here must match the order of the fragments list and the cases in onTabSelected;
     * reordering one without the others shows the wrong page.
     */
    private List<String> mTitles = new ArrayList<String>() {{
        add("课程内容");
        add("视频内容");
        add("评论");
    }};

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Builds the only launch path that sets the "cid" extra this activity reads.
     */
    public static Intent createIntent(Context context,String cid) {
        return new Intent(context, CurriculumDetailActivity.class).putExtra("cid",cid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_detail);
        IWXAPI api = WXAPIFactory.createWXAPI(super.getBaseContext(), null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        cid=super.getIntent().getStringExtra("cid");
        // The manager is kept so InitData and bindFragment can each open their own transactions.
        this.myfragmentManager = super.getSupportFragmentManager();
        InitView();
    }
    private void InitView()
    {
        curriculumetable=findViewById(R.id.curriculum_layout);
        content_list=findViewById(R.id.content_list);
        curriculumname=findViewById(R.id.curriculumname);
        vtfarmname=findViewById(R.id.vtfarmname);
        ivcurrculumlable=findViewById(R.id.ivcurrculumlable);
        ivreadtotal=findViewById(R.id.ivreadtotal);
        tvcreaddata=findViewById(R.id.tvcreaddata);
        ivgoback=findViewById(R.id.ivgoback);
        ivcurriculumimg=findViewById(R.id.ivcurriculumimg);
        tvcurriculummoney=findViewById(R.id.tvcurriculummoney);
        tvbuycurriculum=findViewById(R.id.tvbuycurriculum);
        ivchat=findViewById(R.id.ivchat);
        tvcontent=findViewById(R.id.tvcontent);
        tvbuycurriculum.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        ivchat.setOnClickListener(this);
        // The answer arrives asynchronously in onHttpResponse under tag 1, which then calls
        // InitData.
        EducationHttpRequest.getCurriculumById(this.cid,1,this);

        // No tabs exist yet; they are added in InitData after the fragments list is filled, so
        // bindFragment never runs against an empty list.
        curriculumetable.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection is routed by title text; a title not listed in the switch selects
                // nothing.
                String tabtitle=tab.getText().toString();
                switch (tabtitle)
                {
                    case "课程内容":
                        bindFragment(0);
                        break;
                    case "视频内容":
                        bindFragment(1);
                        break;
                    case "评论":
                        bindFragment(2);
                        break;

                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });


    }

    private void InitData()
    {
        // Runs only from the tag 1 branch, after mcurriculum has been filled.
        this.curriculumname.setText(this.mcurriculum.getCurriculumName());
        this.vtfarmname.setText(this.mcurriculum.getFarmName());
        this.ivcurrculumlable.setText(this.mcurriculum.getCurriculumLable());
        this.tvcurriculummoney.setText(String.format("%s元",this.mcurriculum.getCurriculumMoney()));
        // With server "h" and image "a.png", the result is "h/downloadthumbImage/a.png".
        String url= String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage",this.mcurriculum.getCurriculumImg());
        // The 0.05 thumbnail request loads a 5% size copy first, and the target sets each bitmap
        // it receives, so the image appears low-res and is then replaced.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivcurriculumimg.setImageBitmap(resource);
                    }
                });
        this.ivreadtotal.setText(String.format("查看%s次",this.mcurriculum.getReadTotal()));
        this.tvcreaddata.setText(this.mcurriculum.getCreatedTime());
        // Each page gets the same cid, so all three load data for this one curriculum.
        fragments.add(CurriculumSourceFragment.newInstance(this.cid));
        fragments.add(CurriculumVideolistFragment.newInstance(this.cid));
        fragments.add(CommentFragment.newInstance(this.cid));
        for(String titlelist:mTitles){
            this.curriculumetable.addTab( this.curriculumetable.newTab().setText(titlelist));
        }
        //添加全部页面并先隐藏
        for (int i = 0; i < fragments.size(); i++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content_list, fragments.get(i));
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commit();
        }
        // Adding the first tab also selects it and calls bindFragment(0) early. This later call is
        // committed after the add-and-hide transactions, so the first page is the one left
        // visible.
        bindFragment(0);
    }
    /**
     * Hides every page, then shows the one at fragpostion, which must be between 0 and
     * fragments.size()-1.
     */
    public void bindFragment(int fragpostion) {
        for (int i = 0; i < fragments.size(); i++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commit();
        }
        fragmentTransaction = myfragmentManager.beginTransaction();
        fragmentTransaction.show(fragments.get(fragpostion));
        fragmentTransaction.commit();
    }

    @Override
    public void onHttpResponse(int tag, String result, Exception e) {
        // A failed request is dropped without feedback; the views keep their layout defaults.
        if (e != null) {
            return;
        }
        JSONObject resultjsonobject= JSON.parseObject(result);
        switch (tag)
        {
            case 1:
                // The detail object is read from the response's "data" key, field by field.
                JSONObject selectcurriculumobject=resultjsonobject.getJSONObject("data");
                this.mcurriculum=new EduCurriculum();
                this.mcurriculum.setId(selectcurriculumobject.getLong("id"));
                this.mcurriculum.setCurriculumName(selectcurriculumobject.getString("curriculumName"));
                this.mcurriculum.setCurriculumLable(selectcurriculumobject.getString("curriculumLable"));
                this.mcurriculum.setCurriculumPpt(selectcurriculumobject.getString("curriculumPpt"));
                this.mcurriculum.setFarmName(selectcurriculumobject.getString("farmName"));
                this.mcurriculum.setReadTotal(selectcurriculumobject.getString("readTotal"));
                this.mcurriculum.setCreatedTime(selectcurriculumobject.getString("createdTime"));
                this.mcurriculum.setCurriculumImg(selectcurriculumobject.getString("curriculumImg"));
                this.mcurriculum.setCurriculumMoney(selectcurriculumobject.getString("curriculumMoney"));
                this.mcurriculum.setCreatedUser(selectcurriculumobject.getString("createdUser"));
                InitData();
                break;
            case 2:
                // A "200" code is treated as already bought and only shows the dialog; any other
                // code opens the confirm-purchase screen with the detail fields.
                String code=resultjsonobject.getString("code");
                // The purchase screen is built from the detail, which must have arrived.
                if (this.mcurriculum == null) {
                    break;
                }
                if(!code.equals("200"))
                    CommonUtil.toActivity(this, ConfirmBuyActivity.createIntent(super.getBaseContext(), cid,this.mcurriculum.getCurriculumName(),this.mcurriculum.getCurriculumImg(),this.mcurriculum.getCurriculumMoney(),this.mcurriculum.getFarmName(),this.mcurriculum.getCreatedUser(),this.mcurriculum.getCurriculumLable()));
                else {
                    alertmsg();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A missing token reads as "0", which both guarded actions treat as not logged in and send
        // to the login screen.
        SharedPreferences sp=DataKeeper.getRootSharedPreferences();
        String up_token=sp.getString("token","0");
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvbuycurriculum:
                if(up_token.equals("0"))
                {
                    CommonUtil.toActivity(this, LoginActivity.createIntent(super.getBaseContext()));
                    return;
                }
                // The purchase check answers under tag 2 in onHttpResponse.
                EducationHttpRequest.chekHavePayCurriculum(this.cid,2,this);

                break;
            case R.id.ivchat:
                if(up_token.equals("0"))
                {
                    CommonUtil.toActivity(this, LoginActivity.createIntent(super.getBaseContext()));
                    return;
                }

                // Chat needs the creator from the loaded detail, so a tap before tag 1 has arrived
                // does nothing.
                if (this.mcurriculum == null) {
                    return;
                }
                CommonUtil.toActivity(this, ChatActivity.createIntent(super.getBaseContext(),this.mcurriculum.getCreatedUser()));

                break;


        }
    }


    /**
     * Shows the fixed already-bought message with a single button that cancels the dialog, then
     * grays the message and button text.
     */
    public void alertmsg() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setMessage("您已经购买了该课程");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = normalDialog.show();
        try {
            // The message view is reached through the private mAlert and mMessageView fields. If
            // either field is missing, the exception is printed and the message keeps its default
            // color.
            Field filed = AlertDialog.class.getDeclaredField("mAlert");
            filed.setAccessible(true);
            Object valuemAlert = filed.get(alertDialog);
            //反射拿到Message内容，更改默认的颜色
            filed = valuemAlert.getClass().getDeclaredField("mMessageView");
            filed.setAccessible(true);
            TextView textView = (TextView) filed.get(valuemAlert);
            textView.setTextColor(Color.GRAY);         //设置message的内容的颜色
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // getButton is read after show() on 271, so the positive button already exists.
        Button okBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setTextColor(Color.GRAY);//确定按钮颜色
    }


}
