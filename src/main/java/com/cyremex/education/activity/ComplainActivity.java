/*
 * Takes complaint text and sends it with the type from the starting intent; a reply with code
 * "200" shows a confirmation and closes the screen.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

public class ComplainActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private String TAG = "ComplainActivity";

    private ImageView ivgoback;

    private TextView tvsave;

    /**
     * Complaint type from the "type" extra, 0 when the extra is absent, passed unchanged to the
     * request.
     */
    private int type = 0;

    private EditText complain_content;

    public static Intent createIntent(Context context,int type){
        return new Intent(context,ComplainActivity.class).putExtra("type",type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        type=super.getIntent().getIntExtra("type",0);
        InitView();
    }

    private void InitView() {
        ivgoback=findViewById(R.id.ivgoback);
        tvsave=findViewById(R.id.tvsave);
        complain_content=findViewById(R.id.complain_content);
        ivgoback.setOnClickListener(this);
        tvsave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvsave:
                String content=complain_content.getText().toString();
                // Only an empty string is refused; text made of spaces alone is sent as it is.
                if(content.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"投诉内容不能为空");
                    return;
                }
                // Request type 1 is the only case onHttpResponse handles.
                EducationHttpRequest.addComplaint(content,type,1,this);
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestType, String json, Exception e) {
        if (e != null) return;
        // JSON here is the app's util class, imported in place of fastjson's, and its result is
        // read as a fastjson JSONObject.
        JSONObject jsonObject = JSON.parseObject(json);
        switch (requestType){
            case 1:
                String code=jsonObject.getString("code");
                // Any other code, or a failed request, leaves the screen open with no message, so
                // the user can send again.
                if("200".equals(code)){
                    CommonUtil.showShortToast(super.getBaseContext(),"成功提交投诉意见");
                    finish();
                }
                break;
        }
    }
    
}
