/*
 * Registers a user by phone number through a chain of three HTTP requests. Taps on the agreement
 * checkbox, the code button and the register button all go to onClick, which checks the form and
 * sends request 1 (send the SMS code) or request 2 (verify the code). onHttpResponse handles each
 * reply by its request code. A successful verify reply sends request 3 with the phone and password
 * saved in m_mobile and m_pwd at submit time. A successful reply to that stores the returned
 * token, posts to the "RegisterEvent" bus and closes the screen.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.StringUtil;

/**
 * The activity is its own click listener and HTTP response listener, so every tap and every
 * request reply lands in the two methods below.
 */
public class RegisterActivity extends AppCompatActivity implements OnHttpResponseListener ,View.OnClickListener{
    private String TAG = RegisterActivity.class.getSimpleName();
    private TextView educationxieyi;
    private ImageView ivgoback;
    private TextView getmovilecode;
    private EditText etmobilephone;
    private EditText etmobilepw;
    private EditText etpwd;
    private EditText etpwdagin;
    private TextView tvregister;
    private ImageView ivxyselect;
    /**
     * State of the agreement checkbox. It starts unchecked, so registering is refused until the
     * user taps the checkbox once.
     */
    private Boolean selectTarget = false;
    /**
     * Phone and password are copied when a register submit passes every check. The verify reply in
     * onHttpResponse sends these saved values on, not the current field contents.
     */
    private String m_mobile,m_pwd;
    /**
     * Callers start this screen with the returned intent, which carries no extras.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        return intent;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        InitView();

    }

    private void InitView(){
        educationxieyi=findViewById(R.id.educationxieyi);
        ivgoback=findViewById(R.id.ivgoback);
        getmovilecode=findViewById(R.id.getmovilecode);
        etmobilephone=findViewById(R.id.etmobilephone);
        etmobilepw=findViewById(R.id.etmobilepw);
        etpwd=findViewById(R.id.etpwd);
        etpwdagin=findViewById(R.id.etpwdagin);

        tvregister=findViewById(R.id.tvregister);
        ivxyselect=findViewById(R.id.ivxyselect);
        // Sets all three fields to masked password input, so the SMS code is hidden as it is
        // typed, just like the passwords.
        etmobilepw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etpwdagin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        ivxyselect.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        getmovilecode.setOnClickListener(this);
        tvregister.setOnClickListener(this);
        educationxieyi.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // All four fields are read on every click, even for taps that use none of them.
        String yzm=etmobilepw.getText().toString();
        String mobile=etmobilephone.getText().toString();
        String pwd=etpwd.getText().toString();
        String pwdagain=etpwdagin.getText().toString();
        switch (v.getId()) {
            case R.id.educationxieyi:
                CommonUtil.toActivity(this, SecretActivity.createIntent(super.getBaseContext()));
                break;
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ivxyselect:
                Resources res = getResources();
                Drawable icon_select = res.getDrawable(R.drawable.select_1);
                Drawable icon_not_select = res.getDrawable(R.drawable.select_01);
                // Each tap flips selectTarget and swaps the image: going from false to true shows
                // select_1, and going from true to false shows select_01.
                if (selectTarget) {
                    selectTarget = false;
                    ivxyselect.setImageDrawable(icon_not_select);
                } else {
                    selectTarget = true;
                    ivxyselect.setImageDrawable(icon_select);
                }
                break;
            case R.id.getmovilecode:
                    //判断登录手机号
                    if (mobile.equals("")) {
                        CommonUtil.showShortToast(super.getBaseContext(), "登录手机号不能为空");
                        return;
                    }
                    if (!StringUtil.isPhone(mobile)) {
                        CommonUtil.showShortToast(super.getBaseContext(), "输入手机号不正确");
                        return;
                    }
                    // A request is sent only while the button text equals its initial label. Any
                    // other text shows a toast saying the code was already sent.
                    if(getmovilecode.getText().toString().equals("获取验证码"))
                    {
                        EducationHttpRequest.getMobileCode(mobile, 1, this);
                    }else
                    {
                        CommonUtil.showShortToast(super.getBaseContext(), "验证码已经发送");
                    }
                break;
            case R.id.tvregister:
                // Checks run in this order: agreement, empty phone, phone format, code, password,
                // repeated password, match. The first failure shows its toast and stops, so each
                // tap shows at most one message.
                if (!selectTarget) {
                    CommonUtil.showShortToast(super.getBaseContext(), "请同意用户协议和隐私协议才可以使用该应用");
                } else {
                    //判断登录手机号
                    if (mobile.equals("")) {
                        CommonUtil.showShortToast(super.getBaseContext(), "登录手机号不能为空");
                        return;
                    }
                    if (!StringUtil.isPhone(mobile)) {
                        CommonUtil.showShortToast(super.getBaseContext(), "输入手机号不正确");
                        return;
                    }
                    // 判断手机短信验证码
                    if (yzm.equals("")) {
                        CommonUtil.showShortToast(super.getBaseContext(), "短信验证码不能为空");
                        return;
                    }

                    //判断登录密码
                    if (pwd.equals("")) {
                        CommonUtil.showShortToast(super.getBaseContext(), "登录密码不能为空");
                        return;
                    }

                    if (pwdagain.equals("")) {
                        CommonUtil.showShortToast(super.getBaseContext(), "二次输入密码不能为空");
                        return;
                    }
                    // The comparison is exact, so "abc" and "abc " count as different passwords.
                    if (!pwd.equals(pwdagain)) {
                        CommonUtil.showShortToast(super.getBaseContext(), "两次密码输入不一致");
                        return;
                    }
                    m_mobile=mobile;
                    m_pwd=pwd;
                    // Only the code is verified here. The account request follows in
                    // onHttpResponse once this reply returns code "200".
                    EducationHttpRequest.validmoblecode(mobile, yzm, 2, this);
                }
            break;
        }
    }
    @Override
    public void onHttpResponse(int requestCode, String responseBody, Exception e) {
        // A failed request is dropped without any message, and the form stays as it was.
        if (e != null) return;
        // The response body is parsed as JSON. Every case reads its "code" field as a string.
        JSONObject jsonobject = JSON.parseObject(responseBody);
        switch (requestCode) {
            case 1:
                // A send-code reply with any code other than "200" shows nothing.
                if (jsonobject.getString("code").equals("200"))
                {
                    CommonUtil.showShortToast(super.getBaseContext(), "验证码已经发送，请查收");
                }
                break;
            case 2:
                if (jsonobject.getString("code").equals("200"))
                {
                    // Request 3 uses the values saved at submit time, which chains verification
                    // into the account request.
                    EducationHttpRequest.updateuserpwd(m_mobile, m_pwd, 3,this);
                }
                else
                {
                    CommonUtil.showShortToast(super.getBaseContext(), "验证码错误");
                }
                break;
            case 3:
                if(jsonobject.getString("code").equals("200"))
                {
                    // The token is read from the nested "data" object. commit writes it
                    // synchronously, so it is stored before the event is posted and the screen
                    // closes.
                    String token=jsonobject.getJSONObject("data").getString("token");
                    SharedPreferences rootSharedPreferences=DataKeeper.getRootSharedPreferences();
                    SharedPreferences.Editor edt = rootSharedPreferences.edit();
                    edt.putString("token",String.valueOf(token));
                    edt.commit();
                    // Posts "0" on the "RegisterEvent" channel, so observers of that channel learn
                    // that registration has succeeded.
                    LiveDataBus.getInstance("RegisterEvent").postValue("0");
                    RegisterActivity.this.finish();
                }
                else{
                    CommonUtil.showShortToast(super.getBaseContext(), "操作失败");
                }
                break;
            default:
                break;
        }
    }
}
