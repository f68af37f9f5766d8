/*
 * Shows the current user's identity verification result: the verification type, the status, and
 * the name with a partly masked phone number. The lookup is sent once in onCreate with code 1, and
 * both the finish button and the back arrow close the screen.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.util.EducationHttpRequest;

public class FinishIdentificationActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private TextView tvfinishide;
    private TextView tvsmphone;
    private TextView tvidestate;
    private TextView tvidetype;
    private ImageView ivgoback;

    public static Intent createIntent(Context context) {
        return new Intent(context, FinishIdentificationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finishidentification);
        this.ivgoback = findViewById(R.id.ivgoback);
        this.tvfinishide = findViewById(R.id.tvfinishide);
        this.tvsmphone = findViewById(R.id.tvsmphone);
        this.tvidestate = findViewById(R.id.tvidestate);
        this.tvidetype = findViewById(R.id.tvidetype);

        tvfinishide.setOnClickListener(this);
        ivgoback.setOnClickListener(this);

        // The reply returns to onHttpResponse under code 1.
        EducationHttpRequest.getLoginIdentification(1,this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // The finish button and the back arrow do the same thing.
            case R.id.tvfinishide:
                super.finish();
                break;
            case R.id.ivgoback:
                super.finish();
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String responseStr, Exception e) {
        // On an error the labels keep their layout defaults.
        if (e != null) return;
        switch (requestCode) {
            case 1:
                JSONObject jsonObject = JSON.parseObject(responseStr);
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String name= dataObject.getString("name");
                // The phone number is read from the key "phome" as written.
                String phone= dataObject.getString("phome");
                int type= dataObject.getInteger("type");
                int status= dataObject.getInteger("status");
                // Type 0 shows as personal and any other value as enterprise. Status 1 shows as
                // passed and any other value as not passed.
                this.tvidetype.setText(String.format("认证类型：%s",type==0?"个人认证":"企业认证"));
                this.tvidestate.setText(String.format("认证状态：%s",status==1?"认证通过":"认证没通过"));
                //保留$1和$2分组的值，中间四位用*遮盖
                phone=phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                // A number such as 12345678901 appears as 123****8901. A value with no run of 11
                // digits is shown unchanged.
                this.tvsmphone.setText(String.format("实名：%s 联系方式：%s", name, phone));
                break;
            default:

                break;
        }
    }
}
