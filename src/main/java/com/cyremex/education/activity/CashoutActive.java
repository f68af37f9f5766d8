/*
 * Takes a cashout amount from the user, checks it against the balance passed in the starting
 * intent, and sends the request to the server. The reply decides whether the screen closes; on
 * success it also posts "0" on the "CashoutActiveEvent" bus channel for whatever observes that
 * channel.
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

import java.math.BigDecimal;

public class CashoutActive extends Activity implements View.OnClickListener, OnHttpResponseListener {

    /**
     * Balance as text from the "money" extra; it must be present and parse as a number, since
     * onClick calls equals and parseDouble on it.
     */
    private String money;

    private Button btcancel,btSubmit;

    private EditText etEditTextInfo;

    public static Intent createIntent(Context context,String money){
        return new Intent(context,CashoutActive.class).putExtra("money",money);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashout_active);
        money=super.getIntent().getStringExtra("money");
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
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btSubmit:
                String amount= etEditTextInfo.getText().toString();
                // A balance written exactly as "0", or an empty field, stops here; a balance of
                // "0.00" passes this check and is then compared numerically.
                if(money.equals("0") || amount.isEmpty()){
                    CommonUtil.showShortToast(super.getBaseContext(),"金额不能为空");
                    return;
                }
                // Compared as doubles. A balance of "50" with an amount of "60" stops here. Text that
                // is no number, such as a lone ".", counts as no amount.
                double asked;
                try {
                    asked = Double.parseDouble(amount);
                } catch (NumberFormatException e) {
                    CommonUtil.showShortToast(super.getBaseContext(),"金额不能为空");
                    return;
                }
                if(Double.parseDouble(money)<asked){
                    CommonUtil.showShortToast(super.getBaseContext(),"提现金额不能大于账户余额");
                    return;
                }
                // Sends the amount, parsed again from the text, as a BigDecimal: "12.5" becomes
                // 12.5.
                EducationHttpRequest.UserCashout(BigDecimal.valueOf(Double.parseDouble(amount)),100,this);
                break;
            // Cancel closes the screen without sending anything.
            case R.id.btcancel:
                finish();
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestType, String json, Exception e) {
        // A network failure leaves the screen open with no message.
        if (e != null) return;
        JSONObject jsonObject = JSON.parseObject(json);
        String code=jsonObject.getString("code");
        // Code "100" is treated as an already pending request, code "200" as a new one. Every other
        // code is a failure and leaves the screen open.
        if(code.equals("100")){
            finish();
            CommonUtil.showShortToast(super.getBaseContext(),"该账号已经申请提现，请耐心等待工作人员审批打款");
        }else if(code.equals("200")){
            // Screens observing this bus channel receive the value "0" after a new request is
            // accepted.
            LiveDataBus.getInstance("CashoutActiveEvent").postValue("0");
            CommonUtil.showShortToast(super.getBaseContext(),"成功申请提现，请耐心等待工作人员审批打款");
            finish();
        }else{
            CommonUtil.showShortToast(super.getBaseContext(),"申请提现失败");
        }
    }
}
