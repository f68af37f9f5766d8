/*
 * Finishes a phone-verified sign-up for a user whose profile (nickname, sex, city, avatar, openId
 * and, for type 1, a uid) arrives as intent extras built by createIntent. The user types a phone
 * number and an SMS code, and onClick starts one of two requests. Every response comes back to
 * onHttpResponse, and the requestCode tells them apart: 1 is the code send, 2 is the code check, 3
 * is the register-login. A successful check (2) builds an ImUser and chains request 3 itself. A
 * successful request 3 stores the returned token in the root shared preferences, closes the screen
 * and posts on the "LoginEvent" bus.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.ImUser;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.StringUtil;

/**
 * One instance handles clicks on three views and every HTTP callback, so the fields below carry
 * state from the click that sent a request to the response that answers it.
 */
public class LoginWxRegisterActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private EditText etmobilephone;
    private EditText etmobilepw;
    private ImageView ivgoback;
    private TextView getmovilecode;
    /**
     * Both start empty and are read again from the two fields at the start of every click, so
     * request 3 uses the phone number as it was at the last click.
     */
    private String mobile="";
    private String mobilecode="";
    private String openId;
    private String nicename;
    private Integer sex;
    private String avatarurl;
    private String city;
    /**
     * 0 leads to wxRegisterLogin and 1 to zfbRegisterLogin; any other value sends no register
     * request after a valid code.
     */
    private Integer type;
    private String zfbuid;
    private TextView tvregister;
    private TextView tvtitle;

    public static Intent createIntent(Context context, int type,String nicename,Integer sex,String city,String avatarurl,String openId,String uid) {
        Intent intent = new Intent(context, LoginWxRegisterActivity.class).putExtra("type",type).putExtra("nicename",nicename).putExtra("sex",sex).putExtra("city",city).putExtra("avatarurl",avatarurl).putExtra("openId",openId).putExtra("uid",uid);
        return intent;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_wx);
        Intent intent = super.getIntent();
        nicename=intent.getStringExtra("nicename");
        // getIntExtra gives 0 when the extra is absent, so a missing type falls back to the type-0
        // path.
        sex=intent.getIntExtra("sex",0);
        city=intent.getStringExtra("city");
        avatarurl=intent.getStringExtra("avatarurl");
        openId=intent.getStringExtra("openId");
        type=intent.getIntExtra("type",0);
        zfbuid=intent.getStringExtra("uid");
        InitView();
        // Only type 1 changes the title; other types keep the title set in the layout.
        if(type==1){
            tvtitle.setText("支付宝注册");
        }

    }

    private void InitView() {
        ivgoback=findViewById(R.id.ivgoback);
        etmobilephone=findViewById(R.id.etmobilephone);
        etmobilepw=findViewById(R.id.etmobilepw);
        getmovilecode=findViewById(R.id.getmovilecode);
        tvregister=findViewById(R.id.tvregister);
        tvtitle=findViewById(R.id.tvtitle);
        getmovilecode.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        tvregister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read before the switch, so even the back button refreshes mobile and
        // mobilecode.
        mobile=etmobilephone.getText().toString();
        mobilecode=etmobilepw.getText().toString();
        switch (v.getId()){
            case R.id.ivgoback:
                   finish();
                break;
            case R.id.getmovilecode:
                    if (mobile.equals("")){
                        CommonUtil.showShortToast(super.getBaseContext(),"登录手机号不能为空");
                    }else {
                        if (!StringUtil.isPhone(mobile)){
                            CommonUtil.showShortToast(super.getBaseContext(), "输入手机号不正确");
                        } else {
                            // The button's own label works as a once-only guard: after the first
                            // send the label changes, so later taps only show a toast, and nothing
                            // in this class sets the label back.
                            if(getmovilecode.getText().toString().equals("获取验证码")){
                                getmovilecode.setText("验证码已发");
                                // The reply comes back to onHttpResponse with requestCode 1.
                                EducationHttpRequest.getMobileCode(mobile,1,this);
                            }else {
                                CommonUtil.showShortToast(super.getBaseContext(), "验证码已经发送");
                            }
                        }
                    }
                break;
            case R.id.tvregister:
                // No local check of the phone or the code happens here; the server's reply to
                // request 2 decides whether sign-up goes on.
                EducationHttpRequest.validmoblecode(mobile,mobilecode,2,this);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String string, Exception e) {
         // Any response that carries an exception returns before parsing, so no toast is shown for
         // it.
         if (e != null) return;
         JSONObject ajson=JSON.parseObject(string);
         switch (requestCode){
             case 1:
                 // Only code "200" gives feedback; any other code is passed over with no message.
                 if (ajson.getString("code").equals("200")){
                     CommonUtil.showShortToast(super.getBaseContext(), "验证码已经发送，请查收");
                 }
                 break;
             case 2:
                 // On a valid code the profile from the intent plus the typed phone, used as the
                 // account, is sent with request code 3, so its reply comes back to case 3 below.
                 if (ajson.getString("code").equals("200")){
                     ImUser user=new ImUser();
                     user.setCity(city);
                     user.setAccount(mobile);
                     user.setName(nicename);
                     user.setOpenid(this.openId);
                     user.setSex(sex);
                     user.setAvatarurl(avatarurl);
                     if(type==0){
                         EducationHttpRequest.wxRegisterLogin(user,avatarurl,3,this);
                     }
                     if(type==1){
                         // Only the type-1 path sets the uid on the user.
                         user.setZfbUid(zfbuid);
                         EducationHttpRequest.zfbRegisterLogin(user,avatarurl,3,this);
                     }
                 }else {
                     CommonUtil.showShortToast(super.getBaseContext(), "验证码错误");
                 }
                 break;
             case 3:
                 JSONObject cjson=JSON.parseObject(string);
                 if (cjson.getString("code").equals("200")){
                     // The token goes under the key "token"; MainActivity treats a missing value
                     // (read with default "0") as logged out.
                     SharedPreferences.Editor editor = DataKeeper.getRootSharedPreferences().edit();
                     editor.putString("token",cjson.getJSONObject("data").getString("token"));
                     // commit writes synchronously, so the token is stored before the screen
                     // finishes and the login event is posted.
                     editor.commit();
                     finish();
                     CommonUtil.showShortToast(super.getBaseContext(), "登录成功");
                     // Observers of "LoginEvent" get the same message that NicenameActive posts
                     // after a rename.
                     LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
                 }else {
                     Toast.makeText(this,"登录失败",Toast.LENGTH_SHORT).show();
                 }
                 break;
         }
    }
}
