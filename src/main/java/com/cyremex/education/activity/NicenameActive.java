/*
 * Lets the user type a new nickname and submit it through upUserName with request code 100. A
 * reply with code "200" shows a toast, closes the screen and posts on the "LoginEvent" bus, so
 * listeners that react to a login also react to the rename. Cancel closes the screen without a
 * request.
 */
package com.cyremex.education.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;

public class NicenameActive extends Activity implements View.OnClickListener, OnHttpResponseListener {
    private EditText etEditTextInfo;
    private Button btcancel;
    private Button btSubmit;
    private String content;


    /**
     * The text is passed under the extra key "content" and read back in onCreate.
     */
    public static Intent createIntent(Context context, String content){
        return new Intent(context, NicenameActive.class).putExtra("content", content);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nicename);
        Intent intent = super.getIntent();
        content=intent.getStringExtra("content");
        initView();
    }

    private void initView() {
        etEditTextInfo=findViewById(R.id.etEditTextInfo);
        btcancel=findViewById(R.id.btcancel);
        btSubmit=findViewById(R.id.btSubmit);
        btcancel.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btcancel:
                finish();
                break;
            case R.id.btSubmit:
                String nicename=etEditTextInfo.getText().toString();
                  // Only an exactly empty string is rejected here; text made only of spaces is
                  // still sent.
                  if (nicename.equals("")) {
                      CommonUtil.showShortToast(super.getBaseContext(), "昵称不能为空");
                  }else {
                      // The reply comes back to onHttpResponse with requestCode 100.
                      EducationHttpRequest.upUserName(nicename, 100, this);
                  }
                break;
        }

    }

    @Override
    public void onHttpResponse(int requestCode, String string, Exception e) {
        // A response carrying an exception returns at once, with neither the success toast nor the
        // failure toast.
        if (e != null) return;
        JSONObject ajson=JSON.parseObject(string);
        String code=ajson.getString("code");
        switch (requestCode){
            // For request code 100 only code "200" counts as renamed; any other code is told as a failure.
            case 100:
                if ("200".equals(code)) {
                    CommonUtil.showShortToast(super.getBaseContext(), "成功修改用户昵称");
                    finish();
                    // The message posted is the same one LoginWxRegisterActivity posts after a
                    // successful login.
                    LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
                } else {
                    CommonUtil.showShortToast(super.getBaseContext(), "修改用户昵称失败");
                }
                break;
        }
    }
}
