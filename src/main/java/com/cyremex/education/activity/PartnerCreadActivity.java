/*
 * Lets the signed-in user create or edit one partner record. On start it asks the server for the
 * current record, and three pick-list dialogs plus two text fields fill a form that is checked and
 * sent as a PartnerPerson. All server replies come back through onHttpResponse, told apart by the
 * request code passed with each call: 0 for the first lookup, 1 for add and 2 for edit. A "200"
 * lookup reply sets addaction to false and stores pid, so a later submit edits the record instead
 * of adding one. Until that reply arrives, the form submits as a new record.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.ItemObject;
import com.cyremex.education.model.PartnerPerson;
import com.cyremex.education.util.EducationHttpRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PartnerCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "PartnerCreadActivity";
    //head
    private ImageView ivgoback;
    private TextView tvaddpartner;
    private EditText tvpartnerlable;
    private TextView tvrole;
    private TextView tvmoney;
    private TextView tvpaytime;
    private EditText partner_content;
    /**
     * pid holds the server id of the existing record as a string; it stays "0" unless the lookup
     * reply carries a record, and it is only parsed when submitting in edit mode.
     */
    private String pid="0"; //不合伙的状态
    /**
     * addaction chooses between add and edit on submit; only a "200" reply to the lookup sets it
     * to false, and nothing sets it back.
     */
    private boolean addaction = true; //default is adding
    /**
     * paramters is shared by the three pick-list methods; each clears and refills it before
     * building its dialog, so it holds one list's items at a time.
     */
    private List<ItemObject> paramters = new ArrayList<ItemObject>();
    public static Intent createIntent(Context activity) {
        Intent intent = new Intent(activity, PartnerCreadActivity.class);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_cread);
        InitView();
    }

    private void InitView(){
        ivgoback = findViewById(R.id.ivgoback);
        tvrole = findViewById(R.id.tvrole);
        tvmoney = findViewById(R.id.tvmoney);
        tvpaytime = findViewById(R.id.tvpaytime);
        tvaddpartner = findViewById(R.id.tvaddpartner);
        tvpartnerlable = findViewById(R.id.tvpartnerlable);
        partner_content = findViewById(R.id.partner_content);
        //event handle
        ivgoback.setOnClickListener(this);
        tvrole.setOnClickListener(this);
        tvmoney.setOnClickListener(this);
        tvpaytime.setOnClickListener(this);
        tvaddpartner.setOnClickListener(this);
        tvpartnerlable.setOnClickListener(this);
        //获取当前合伙人状态
        EducationHttpRequest.getLoginPartnerPerson(0,this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivgoback:
                PartnerCreadActivity.this.finish();
                break;
            //事件选择
            case R.id.tvrole:
                selectRole();
                break;
            case R.id.tvmoney:
                selectMoney();
                break;
            case R.id.tvpaytime:
                selectTime();
                break;
            case R.id.tvaddpartner:
                //create partnerPerson 添加或者修改
                String pt = tvpartnerlable.getText().toString();
                String ps = tvrole.getText().toString();
                String pm = tvmoney.getText().toString();
                String pb = tvpaytime.getText().toString();
                String pc = partner_content.getText().toString();
                if(pt.equals("")){
                    alertmsg("合伙人标签不能为空");
                    return;
                }
                if(ps.equals("")){
                    alertmsg("担任合伙人角色不能为空");
                    return;
                }
                if(pm.equals("")){
                    alertmsg("可投入资金不能为空");
                    return;
                }
                if(pb.equals("")){
                    alertmsg("可投入时间不能为空");
                    return;
                }
                if(pc.equals("")){
                    alertmsg("合伙内容不能为空");
                    return;
                }
                PartnerPerson pp= new PartnerPerson();
                pp.setPartnerLable(pt);
                pp.setPlayRole(ps);
                pp.setInvestableMoney(pm);
                pp.setInvestableTime(pb);
                pp.setPersonalAdvantage(pc);
                //添加合伙人
                if(addaction){
                    EducationHttpRequest.addPartnerPerson(pp,1,this);
                }
                //更新合伙人
                if(!addaction){
                    // In edit mode the id taken from the lookup reply is attached, so the server
                    // knows which record to update.
                    pp.setId(Long.parseLong(this.pid));
                    EducationHttpRequest.editPartnerPerson(pp,2,this);
                }
                break;
        }
    }
    /**
     * Shows a one-button dialog at once and returns it, so callers can attach a dismiss listener;
     * the button only cancels the dialog.
     */
    public AlertDialog alertmsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PartnerCreadActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.show();
        // Reaches the dialog's private controller by reflection to turn the message text gray; if
        // those fields are not found, the exception is printed and the message keeps its default
        // color, while the dialog is still returned.
        try {
            Field alertController = AlertDialog.class.getDeclaredField("mAlert");
            alertController.setAccessible(true);
            Object mAlertController = alertController.get(alertDialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // The button is looked up after show(), once the dialog has built its views.
        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positive.setTextColor(Color.GRAY);
        return alertDialog;
    }
    /**
     * Refills the shared list with seven fixed options and opens a FarmItemDialog with request
     * code 1; the chosen item's name becomes the tvrole text, which the submit sends as the role.
     */
    private void selectRole(){
        paramters.clear();
        paramters.add(new ItemObject(0,"公务人员"));
        paramters.add(new ItemObject(1,"工程师"));
        paramters.add(new ItemObject(2,"工人"));
        paramters.add(new ItemObject(3,"商人"));
        paramters.add(new ItemObject(4,"农民"));
        paramters.add(new ItemObject(5,"无业人员"));
        paramters.add(new ItemObject(6,"保密"));
        FarmItemDialog dialog = new FarmItemDialog(this, paramters, "选择职业", 1,new FarmItemDialog.OnDialogItemClickListener(){
            @Override
            public void onDialogItemClick(int position, int requestCode, ItemObject item) {
                tvrole.setText(item.getName());
            }
        });
        dialog.show();
    }
    /**
     * The chosen name is written to tvmoney and is sent as investableMoney on submit.
     */
    private void selectMoney(){
        paramters.clear();
        paramters.add(new ItemObject(0,"户外运动"));
        paramters.add(new ItemObject(1,"室内运动"));
        paramters.add(new ItemObject(2,"智力运动"));
        paramters.add(new ItemObject(3,"冒险"));
        paramters.add(new ItemObject(2,"保密"));
        FarmItemDialog dialog = new FarmItemDialog(this, paramters, "选择爱好", 1,new FarmItemDialog.OnDialogItemClickListener(){
            @Override
            public void onDialogItemClick(int position, int requestCode, ItemObject item) {
                tvmoney.setText(item.getName());
            }
        });
        dialog.show();
    }
    /**
     * The chosen name is written to tvpaytime and is sent as investableTime on submit.
     */
    private void selectTime(){
        paramters.clear();
        paramters.add(new ItemObject(0,"技术"));
        paramters.add(new ItemObject(1,"管理"));
        paramters.add(new ItemObject(2,"创作"));
        paramters.add(new ItemObject(2,"睡觉"));
        paramters.add(new ItemObject(4,"保密"));
        FarmItemDialog dialog = new FarmItemDialog(this, paramters, "选择特长", 1,new FarmItemDialog.OnDialogItemClickListener(){
            @Override
            public void onDialogItemClick(int position, int requestCode, ItemObject item) {
                tvpaytime.setText(item.getName());
            }
        });
        dialog.show();
    }

    @Override
    public void onHttpResponse(int type, String result, Exception crashException) {
        // A network failure returns here with no message to the user; otherwise the body is parsed
        // as JSON and handled by the request code given when the call was made.
        if (crashException != null) return;
        JSONObject jsonObject = JSON.parseObject(result);
        switch (type){
            case 0:
                // Code "100" means no record exists yet: the user is prompted and the screen stays
                // in add mode.
                if("100".equals(jsonObject.getString("code"))){
                    alertmsg("您还没有填写社交标签");
                }
                if("200".equals(jsonObject.getString("code"))){
                    // Code "200" switches to edit mode and copies each stored field into the form,
                    // so submitting without changes resends the same values.
                    addaction = false;
                    JSONObject jpnerpp = jsonObject.getJSONObject("data");
                    pid =jpnerpp.getString("id");
                    String pt = jpnerpp.getString("partnerLable");
                    String ps = jpnerpp.getString("playRole");
                    String pm = jpnerpp.getString("investableMoney");
                    String pb = jpnerpp.getString("investableTime");
                    String pc = jpnerpp.getString("personalAdvantage");
                    this.tvpartnerlable.setText(pt);
                    this.tvrole.setText(ps);
                    this.tvmoney.setText(pm);
                    this.tvpaytime.setText(pb);
                    this.partner_content.setText(pc);
                }
                break;
            case 1: //添加合伙人
                // Only code "200" shows the alert and closes the screen once the alert is closed.
                // Any other code leaves the form open.
                if(jsonObject.getString("code").equals("200")){
                    alertmsg("成功添加合伙人").setOnDismissListener(dialog -> PartnerCreadActivity.this.finish());
                }
                break;
            case 2: //更新合伙人
                // As with adding, only "200" shows the success alert and closes the screen once
                // that alert is dismissed; any other code leaves the form open.
                if(jsonObject.getString("code").equals("200")){
                    alertmsg("成功更新合伙信息").setOnDismissListener(dialog -> PartnerCreadActivity.this.finish());
                }
                break;
        }
    }
}
