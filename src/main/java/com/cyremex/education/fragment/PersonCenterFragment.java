/*
 * Displays the signed-in user's profile and order counters, and routes taps on its icons to other
 * screens. A non-"0" stored token counts as signed in. InitData checks the stored token and either
 * shows placeholders or sends two requests. One request (code 2) fetches the profile and the other
 * (code 1) fetches the counters. onHttpResponse sorts replies by request code, while onClick sends
 * most taps to LoginActivity when there is no token. Login and logout events on LiveDataBus rerun
 * or reset the display.
 */
package com.cyremex.education.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.education.R;
import com.cyremex.education.activity.AboutusActivity;
import com.cyremex.education.activity.ComplainActivity;
import com.cyremex.education.activity.CurriculumListActivity;
import com.cyremex.education.activity.CurriculumOrderActivity;
import com.cyremex.education.activity.CurriculumVideoListActivity;
import com.cyremex.education.activity.EssayMineActivity;
import com.cyremex.education.activity.FarmListActivity;
import com.cyremex.education.activity.FinishIdentificationActivity;
import com.cyremex.education.activity.IdentificationActivity;
import com.cyremex.education.activity.LiveEdulistActivity;
import com.cyremex.education.activity.LiveMineActivity;
import com.cyremex.education.activity.LoginActivity;
import com.cyremex.education.activity.PartnerCreadActivity;
import com.cyremex.education.activity.SettingActivity;
import com.cyremex.education.activity.TaskMinedoingActivity;
import com.cyremex.education.activity.TeachingPlanActivity;
import com.cyremex.education.activity.TecherListActivity;
import com.cyremex.education.activity.UserInfoActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.ImUser;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.Log;

/**
 * The fragment is both the HTTP listener and the click listener, so the request codes passed to
 * EducationHttpRequest and the view ids are the only keys its two switch statements can use to
 * tell events apart.
 */
public class PersonCenterFragment extends Fragment implements OnHttpResponseListener, View.OnClickListener{


    private  ImageView ivsetting;
    private ImageView gotomyessay;
    private ImageView ivmylive;
    private ImageView ivedulive;
    private ImageView ivframRegister;    //农场入驻
    private ImageView ivteachingplan;
    private ImageView ivtecher;
    private ImageView ivrunzhan;
    private ImageView ivcurriculumlist;
    private ImageView ivcurriculuevideolist;
    private ImageView ivgotofarmvideo;
    private ImageView ivframcurriculum; //农场课程
    private ImageView ivaboutus;
    private ImageView ivcomplain;  //投诉建议

    private RelativeLayout gotoregister;
    private RelativeLayout gotouserinfo;  //修改个人信息
    private ImageView ivsocial;           //社团创建
    private ImageView ivmytask;           //我的任务
    private ImageView ivfarmorder;         //我的农场课订单
    private ImageView myCurrculum;         //对应去我的课程

    //上面订单状态布局
    private TextView button_1;
    private TextView button_2;
    private TextView button_3;
    private TextView button_4;
    private TextView tvtwo;
    private ImageView techerorder; //教程订单

    private TextView tvuname;      //用户姓名
    private TextView tvaccount;    //用户账号
    private ImageView ivadv;   //头像

    private String TAG = "PersonCenterFragment";
    /**
     * Stays null until a request-code-2 reply parses, and is replaced by a new ImUser on each such
     * reply.
     */
    private ImUser user = null;

    /**
     * The framework recreates fragments through this empty public constructor, so it must stay
     * argument-free.
     */
    public PersonCenterFragment()
    {
    }

    /**
     * No arguments Bundle is set, so all state comes from shared preferences and network replies.
     */
    public static PersonCenterFragment newInstance() {
        PersonCenterFragment fragment = new PersonCenterFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // 监听退出登录和登录事件
       new Handler(Looper.getMainLooper()).post(() ->
               LiveDataBus.getInstance("ExitLoginEvent").observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {

                // Uses the same placeholder text as the signed-out branch of InitData. The avatar
                // image is left as it was.
                tvuname.setText("还没有登录哦");
                tvaccount.setText("------");
            }
        }));

        new Handler(Looper.getMainLooper()).post(() ->
                LiveDataBus.getInstance("LoginEvent").observe(getViewLifecycleOwner(), new Observer<Object>() {
                    @Override
                    public void onChanged(Object o) {

                        // Rereads the token and, when the user is signed in, sends both requests
                        // again.
                        InitData();

                    }
        }));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return  inflater.inflate(R.layout.fragment_person_center, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view field is assigned here, after onCreateView. The click and response handlers
        // assume these assignments have already happened.
        ivadv=(ImageView)view.findViewById(R.id.ivadv);
        tvuname=(TextView)view.findViewById(R.id.tvuname);
        tvaccount=(TextView)view.findViewById(R.id.tvaccount);
        ivsetting=(ImageView)view.findViewById(R.id.ivsetting);
        gotomyessay=(ImageView)view.findViewById(R.id.gotomyessay);
        ivmylive=(ImageView)view.findViewById(R.id.ivmylive);
        ivedulive=(ImageView)view.findViewById(R.id.ivedulive);
        ivframRegister=(ImageView)view.findViewById(R.id.ivframRegister);
        ivteachingplan=(ImageView)view.findViewById(R.id.ivteachingplan);
        ivtecher=(ImageView)view.findViewById(R.id.ivtecher);
        ivrunzhan=(ImageView)view.findViewById(R.id.ivrunzhan);
        ivcurriculumlist=(ImageView)view.findViewById(R.id.ivcurriculumlist);
        ivcurriculuevideolist=(ImageView)view.findViewById(R.id.ivcurriculuevideolist);
        ivgotofarmvideo=(ImageView)view.findViewById(R.id.ivgotofarmvideo);
        ivframcurriculum=(ImageView)view.findViewById(R.id.ivframcurriculum); //农场课程课程
        ivaboutus=(ImageView)view.findViewById(R.id.ivaboutus);
        ivcomplain=(ImageView)view.findViewById(R.id.ivcomplain);
        tvtwo=(TextView)view.findViewById(R.id.tvtwo);
        gotoregister=(RelativeLayout)view.findViewById(R.id.gotoregister);
        gotouserinfo=(RelativeLayout)view.findViewById(R.id.gotouserinfo);
        ivmytask=(ImageView)view.findViewById(R.id.ivmytask);   //我的任务
        myCurrculum=(ImageView)view.findViewById(R.id.myCurrculum);
        ivfarmorder=(ImageView)view.findViewById(R.id.ivfarmorder);  ///农场订单
        techerorder=(ImageView)view.findViewById(R.id.techerorder);  ///教程订单

        button_1=(TextView)view.findViewById(R.id.button_1);
        button_2=(TextView)view.findViewById(R.id.button_2);
        button_3=(TextView)view.findViewById(R.id.button_3);
        button_4=(TextView)view.findViewById(R.id.button_4);
        ivsocial=(ImageView)view.findViewById(R.id.ivsocial);

        // All clickable views share this fragment as their listener, and onClick tells them apart
        // by view id.
        ivsetting.setOnClickListener(this);
        gotomyessay.setOnClickListener(this);
        ivmylive.setOnClickListener(this);
        ivedulive.setOnClickListener(this);
        ivframRegister.setOnClickListener(this);
        ivteachingplan.setOnClickListener(this);
        ivtecher.setOnClickListener(this);
        ivrunzhan.setOnClickListener(this);
        ivcurriculumlist.setOnClickListener(this);
        ivcurriculuevideolist.setOnClickListener(this);
        ivgotofarmvideo.setOnClickListener(this);
        ivframcurriculum.setOnClickListener(this);
        ivaboutus.setOnClickListener(this);
        ivcomplain.setOnClickListener(this);
        tvtwo.setOnClickListener(this);
        gotoregister.setOnClickListener(this);
        gotouserinfo.setOnClickListener(this);
        ivmytask.setOnClickListener(this);
        myCurrculum.setOnClickListener(this);
        ivfarmorder.setOnClickListener(this);
        techerorder.setOnClickListener(this);
        ivsocial.setOnClickListener(this);

        // Runs after the views are bound, so replies to the requests it sends can write to them.
        InitData();
    }

    /**
     * Decides signed-in state from the stored token alone. For example, a missing key returns the
     * default "0", which shows "还没有登录哦" and "------" with no network call. Any other value sends
     * the profile request (code 2) and the counter request (code 1). The replies may arrive in
     * either order, and each one updates different views.
     */
    private void InitData()
    {
        // "0" is both the default for an absent key and the signed-out marker, so the two cases
        // are handled the same.
        String token = DataKeeper.getRootSharedPreferences().getString("token", "0");
        if(token.equals("0"))    //还没有登录
        {
            tvuname.setText("还没有登录哦");
            tvaccount.setText("------");
        }
        else {
            //用户已登录，获取到用户信息
            EducationHttpRequest.getUserinfobyUid("0", 2, this);
            //获取订单状态
            EducationHttpRequest.baseUserInfo(1, this);
        }

    }
    /**
     * Dispatches on the request code that the caller passed to EducationHttpRequest: 1 for
     * counters, 2 for profile, 3 for the identification check started from ivrunzhan.
     */
    @Override
    public void onHttpResponse(int reqCode, String resultJson, Exception e) {
        // A failed request is dropped without feedback, and the views keep whatever they showed
        // before.
        if (e != null) return;
        // The reply body is parsed once here, before the switch, whatever the request code.
        JSONObject response = JSON.parseObject(resultJson);
        // Only case 3 uses this value.
        String code;
        switch (reqCode) {
            case 1:
                String data = response.getString("data");
                // A reply such as "3,0,1,5" puts "3", "0", "1" and "5" into button_1 through
                // button_4. This case has no try block, so data with fewer than four parts throws
                // ArrayIndexOutOfBoundsException out of this method.
                String[] result = data.split(",");
                button_1.setText(result[0]);
                button_2.setText(result[1]);
                button_3.setText(result[2]);
                button_4.setText(result[3]);
                Log.d(TAG,data);
                break;
            case 2:{
                //获取用户信息
                try {
                    // The try block means a missing field or wrong type stops the profile update
                    // partway, and the views already set keep their values.
                    JSONObject userJson = response.getJSONObject("data");
                    user = new ImUser();
                    user.setId(userJson.getLong("id"));
                    user.setAvatar(userJson.getLong("avatar"));
                    user.setName(userJson.getString("name"));
                    user.setPassword(userJson.getString("password"));
                    user.setAccount(userJson.getString("account"));
                    tvuname.setText(user.getName());
                    tvaccount.setText(user.getAccount());
                    // The avatar value is appended as a path segment. For example, server S and
                    // avatar 42 give S/downloadthumbImage/42.
                    String url = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", user.getAvatar());
                    // thumbnail(0.05f) first loads a copy at 5% of full size. The target receives
                    // both the thumbnail and the full bitmap, and the full one replaces the
                    // thumbnail when it arrives.
                    Glide.with(getContext()).asBitmap().
                            load(url)
                            .thumbnail(0.05f)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    ivadv.setImageBitmap(bitmap);
                                }
                            });
                }
                catch (Exception exception)
                {
                    // The message is read and discarded, so a profile parse failure leaves no
                    // trace.
                    exception.getMessage();
                }

            }
            break;

            // Reply to getLoginIdentification, which only the ivrunzhan tap sends. Code "100", or
            // code "200" with status 0, opens IdentificationActivity. Code "200" with status 1
            // opens FinishIdentificationActivity. Any other combination opens nothing.
            case 3: {
                code = response.getString("code");
                if (code.equals("100")) {
                    Intent intent = IdentificationActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
                if (code.equals("200")){
                    //已认证
                    JSONObject node = response.getJSONObject("data");
                    // getInteger returns a boxed Integer that is unboxed into the int here.
                    int  status=node.getInteger("status");
                    if (status==0)
                    {
                        Intent intent = IdentificationActivity.createIntent(getContext());
                        CommonUtil.toActivity((Activity) getContext(), intent);
                    }
                    if(status==1)//已认证过
                    {
                        Intent intent1 = FinishIdentificationActivity.createIntent(getContext());
                        CommonUtil.toActivity((Activity) getContext(), intent1);
                    }

                }
            }
            break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        //获取缓存中的字段
        String   token = DataKeeper.getRootSharedPreferences().getString("token", "0");
        // Views registered for clicks but without a case here, such as tvtwo, do nothing when
        // tapped.
        switch (v.getId()) {

            // Settings opens without checking the token.
            case R.id.ivsetting: { //设置
                intent = SettingActivity.createIntent(getContext());
                CommonUtil.toActivity((Activity) getContext(), intent);
            }
            break;

            case R.id.gotomyessay: {  //我的文章
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                    // Each branch ends with its own break, so control never falls through into the
                    // gotoregister case below.
                    break;
                }
                else {   //已登录
                    intent = EssayMineActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                    break;
                }
            }

            // Opens the same AboutusActivity as ivaboutus and, like it, needs no login.
            case R.id.gotoregister: {

                intent = AboutusActivity.createIntent(getContext());
                CommonUtil.toActivity((Activity) getContext(), intent);
                break;
            }
            //关于我们
            case R.id.ivaboutus: {
                intent = AboutusActivity.createIntent(getContext());
                CommonUtil.toActivity((Activity) getContext(), intent);
            }
            break;

            //投诉与建议
            case R.id.ivcomplain:{
                // From here on, each case follows one pattern: no token opens LoginActivity, and a
                // token opens the case's own screen.
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    intent = ComplainActivity.createIntent(getContext(), 0);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }

            }
            break;

            //学习视频
            case R.id.ivcurriculuevideolist: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    // CurriculumVideoListActivity is opened with argument 1.
                    intent = CurriculumVideoListActivity.createIntent(getContext(),1);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //学习文本
            case R.id.ivcurriculumlist: {    //学习文本，跳转到课程列表

                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    // CurriculumListActivity gets 1 here. The ivframcurriculum case opens the same
                    // activity with 0.
                    intent = CurriculumListActivity.createIntent(getContext(),1);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //教程直播
            case R.id.ivedulive: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    // LiveEdulistActivity gets 1 here. The ivgotofarmvideo case opens it with 0.
                    intent = LiveEdulistActivity.createIntent(getContext(),1);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;
            case R.id.ivframRegister: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    intent = FarmListActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //教程计划
            case R.id.ivteachingplan: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    intent = TeachingPlanActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //专属老师
            case R.id.ivtecher: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    intent = TecherListActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //跑展兼职
            case R.id.ivrunzhan: {   //跑展
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    // This case does not open a screen directly. The request-code-3 reply in
                    // onHttpResponse chooses which identification activity to open.
                    EducationHttpRequest.getLoginIdentification(3, this);
                }
            }
            break;

            //直播日程
            case R.id.ivmylive: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    intent = LiveMineActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //个人信息
            case R.id.gotouserinfo: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //跳转到个人信息页面
                {
                    intent = UserInfoActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //订单项
            case R.id.myCurrculum: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    // Three order entries share CurriculumOrderActivity and differ only by
                    // argument: 0 here, 2 for techerorder and 1 for ivfarmorder.
                    intent = CurriculumOrderActivity.createIntent(getContext(), 0);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            case R.id.techerorder: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    intent = CurriculumOrderActivity.createIntent(getContext(), 2);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //农场课订单
            case R.id.ivfarmorder: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    intent = CurriculumOrderActivity.createIntent(getContext(), 1);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            //我的任务
            case R.id.ivmytask: {
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else   //已经登录
                {
                    intent = TaskMinedoingActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            case R.id.ivframcurriculum: {            //农场课程  0对应去课程列表
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else//已登录
                {
                    // Same activity as the ivcurriculumlist case, but with argument 0 instead of
                    // 1.
                    intent = CurriculumListActivity.createIntent(getContext(), 0);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            case R.id.ivgotofarmvideo: {              //去直播
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else    //已登录
                {
                    // Same activity as the ivedulive case, but with argument 0 instead of 1.
                    intent = LiveEdulistActivity.createIntent(getContext(),0);
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;

            case R.id.ivsocial: {         //社团创建
                if (token.equals("0")) {
                    intent = LoginActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                } else {
                    // Opens PartnerCreadActivity once a token is present.
                    intent = PartnerCreadActivity.createIntent(getContext());
                    CommonUtil.toActivity((Activity) getContext(), intent);
                }
            }
            break;
        }
    }
}
