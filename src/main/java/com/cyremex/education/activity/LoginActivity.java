/*
 * Signs the user in by phone number and password and keeps the token the server returns. onClick
 * checks the fields and sends the login with request code 1. onHttpResponse stores data.token
 * under "token" in the root shared preferences, posts "LoginEvent" and closes the screen. The
 * WeChat and Alipay buttons get an identity from SignInService and pass it on to
 * LoginWxRegisterActivity. The two finishOn observers set up in onCreate close this screen once a
 * sign-up screen reports success.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.StringUtil;

import signin.SignInService;

/**
 * Login by phone number and password. Opened wherever a screen needs a token and none is stored.
 * It also leads to phone registration and to the WeChat / Alipay sign-up; when either of those
 * logs the user in ("RegisterEvent", "LoginEvent"), this screen closes too.
 */
public class LoginActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {
    private String TAG = LoginActivity.class.getSimpleName();
    private TextView tvgoback;
    private EditText etphone;
    private EditText etpwd;
    private Button btlogin;
    private TextView tvregister;
    private TextView tvwxlogin;
    private TextView tvzfblogin;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        InitView();
        finishOn("RegisterEvent");
        finishOn("LoginEvent");
    }

    private void InitView() {
        tvgoback = findViewById(R.id.tvgoback);
        etphone = findViewById(R.id.etphone);
        etpwd = findViewById(R.id.etpwd);
        btlogin = findViewById(R.id.btlogin);
        tvregister = findViewById(R.id.tvregister);
        tvwxlogin = findViewById(R.id.tvwxlogin);
        tvzfblogin = findViewById(R.id.tvzfblogin);

        tvgoback.setOnClickListener(this);
        btlogin.setOnClickListener(this);
        tvregister.setOnClickListener(this);
        tvwxlogin.setOnClickListener(this);
        tvzfblogin.setOnClickListener(this);
    }

    /**
     * Closes this screen on the next value of the event. The bus keeps its last value and hands it
     * to a new observer, so a value already there when this screen opened is skipped.
     */
    private void finishOn(String event) {
        MutableLiveData<Object> bus = LiveDataBus.getInstance(event);
        // A one-element array lets the lambda change the flag. It starts true only on an empty
        // bus. If an earlier login left "登录成功" there, the value replayed on start only sets the
        // flag, and the next post closes the screen.
        final boolean[] fresh = {bus.getValue() == null};
        bus.observe(this, o -> {
            if (fresh[0]) {
                if (event.equals("RegisterEvent")) {
                    // A phone sign-up logs the user in: the screens that reload on login do so.
                    LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
                }
                finish();
            }
            fresh[0] = true;
        });
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, though only the login button uses them.
        String mobile = etphone.getText().toString();
        String pwd = etpwd.getText().toString();
        switch (v.getId()) {
            case R.id.tvgoback:
                finish();
                break;
            case R.id.tvregister:
                CommonUtil.toActivity(this, RegisterActivity.createIntent(super.getBaseContext()));
                break;
            case R.id.tvwxlogin: {
                SignInService.Identity wx = SignInService.signIn(this, SignInService.WECHAT);
                // The second argument tells the sign-up screen which service the identity came
                // from: 0 for WeChat here, 1 for Alipay below.
                CommonUtil.toActivity(this, LoginWxRegisterActivity.createIntent(super.getBaseContext(), 0,
                        wx.nickname, wx.sex, wx.city, wx.avatarUrl, wx.openId, wx.uid));
                break;
            }
            case R.id.tvzfblogin: {
                SignInService.Identity zfb = SignInService.signIn(this, SignInService.ALIPAY);
                CommonUtil.toActivity(this, LoginWxRegisterActivity.createIntent(super.getBaseContext(), 1,
                        zfb.nickname, zfb.sex, zfb.city, zfb.avatarUrl, zfb.openId, zfb.uid));
                break;
            }
            case R.id.btlogin:
                //判断登录手机号
                if (mobile.equals("")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "登录手机号不能为空");
                    return;
                }
                if (!StringUtil.isPhone(mobile)) {
                    CommonUtil.showShortToast(super.getBaseContext(), "输入手机号不正确");
                    return;
                }
                //判断登录密码
                if (pwd.equals("")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "登录密码不能为空");
                    return;
                }
                // Request code 1 is the only one onHttpResponse acts on; any other code is
                // ignored.
                EducationHttpRequest.login(mobile, pwd, 1, this);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        JSONObject jsonobject = JSON.parseObject(result);
        switch (requestCode) {
            case 1:
                // A null parse result, or any code other than "200", shows the failure toast and
                // keeps the screen open.
                if (jsonobject != null && "200".equals(jsonobject.getString("code"))) {
                    String token = jsonobject.getJSONObject("data").getString("token");
                    SharedPreferences.Editor edt = DataKeeper.getRootSharedPreferences().edit();
                    edt.putString("token", token);
                    // commit writes synchronously, so the token is stored before "LoginEvent" goes
                    // out, and any screen that reads it on that event finds it.
                    edt.commit();
                    LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
                    CommonUtil.showShortToast(super.getBaseContext(), "登录成功");
                    finish();
                } else {
                    CommonUtil.showShortToast(super.getBaseContext(), "登录失败");
                }
                break;
            default:
                break;
        }
    }
}
