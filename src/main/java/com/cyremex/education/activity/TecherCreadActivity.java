/*
 * Lets a user add a teacher record tied to an institution, or edit an existing one. onCreate reads
 * the teacher key from the intent and requests all institutions for the picker dialog. For an
 * existing teacher it also loads that record to fill the form. Saving needs a chosen institution,
 * a phone number and a description, and then sends an add or an edit request. Each reply returns
 * through onHttpResponse, told apart by the request code passed with each call.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduTecher;
import com.cyremex.education.model.Farm;
import com.cyremex.education.model.ItemObject;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TecherCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private ImageView ivgoback;  // 返回上级
    private TextView tvaddTecher;  // 保存信息

    private TextView selectfarm;  // 选择所属机构
    private EditText etTeacherContent;  //老师简单描述
    private EditText etmobilephone;  //老师手机号

    private String TAG = "TecherListActivity";
    /**
     * onCreate overwrites this default with the "tid" extra and compares it with "0", so callers
     * are expected to supply the extra, as createIntent does.
     */
    private String tid = "0";  // 修改老师信息时的老师id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_techer_cread);
        tid = getIntent().getStringExtra("tid");

        //初始化界面
        InitView();
        //获取当前机构的机构列表
        EducationHttpRequest.getAllFarmList(new Farm(), 1, 1, this);

        // Only an existing teacher is loaded; case 3 fills the phone, the description and the
        // chosen institution.
        if (!tid.equals("0")) {
            EducationHttpRequest.GetTeacherbyid(tid, 3, this);
        }

    }

    /**
     * 界面组件的初始化
     */
    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback); //返回上级
        tvaddTecher = (TextView) findViewById(R.id.tvaddTecher); //保存老师信息

        selectfarm = (TextView) findViewById(R.id.selectfarm); //选择机构
        etTeacherContent = (EditText) findViewById(R.id.etTeacherContent); //填写老师的简单描述
        etmobilephone = (EditText) findViewById(R.id.etmobilephone); //填写老师手机号

        ivgoback.setOnClickListener(this);
        tvaddTecher.setOnClickListener(this);
        selectfarm.setOnClickListener(this);

    }

    /**
     * 页面交互事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回上级页面
            case R.id.ivgoback: {
                finish();
            }
            break;

            // 选择机构  每一个商家肯定属于一个机构的
            case R.id.selectfarm: {
                // The dialog shows whatever case 1 last stored in paramters, which is the empty
                // initial list until that reply arrives.
                FarmItemDialog farmItemDialog=new FarmItemDialog(TecherCreadActivity.this, paramters, "选择机构", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int requestCode, ItemObject item) {
                        selectitemObject =item;
                        selectfarm.setText(item.getName());
                    }
                });
                farmItemDialog.show();
            }
            break;

            // 添加老师
            case R.id.tvaddTecher: {
                // The checks run in order: institution, phone, description. The first one that
                // fails shows a toast and returns, and no request is sent.
                String mobilephoneStr = etmobilephone.getText().toString(); //老师手机号
                //判断机构列表是否选择了机构
                if (selectitemObject == null) {
                    CommonUtil.showShortToast(TecherCreadActivity.this, "请选择机构");
                    return;
                }
                String farmid = String.valueOf(selectitemObject.getId()); // 机构id
                String framnamestr = String.valueOf(selectitemObject.getName());//机构名称

                if (mobilephoneStr.equals("")) {
                    CommonUtil.showShortToast(TecherCreadActivity.this, "入住老师联系电话不能为空");
                    return;
                }

                etTeacherContent = findViewById(R.id.etTeacherContent); //老师简单描述
                String techerremarksStr = etTeacherContent.getText().toString();
                if(techerremarksStr.equals(""))
                {
                    CommonUtil.showShortToast(TecherCreadActivity.this,"请填写老师描述");
                    return;
                }
                EduTecher eduTecher=new EduTecher();
                eduTecher.setFarmId(farmid);
                eduTecher.setFarmName(framnamestr);
                eduTecher.setTecherRemark(techerremarksStr);
                eduTecher.setMobilePhone(mobilephoneStr);
                // A tid of "0" adds a teacher, answered in case 2. Any other value is parsed as
                // the numeric key and edits, answered in case 4. A tid that is not a number throws
                // NumberFormatException.
                if(tid.equals("0")){
                    //增加老师
                    EducationHttpRequest.AddTeacher(eduTecher,2,TecherCreadActivity.this);
                }else{
                    //修改老师信息
                    eduTecher.setId(Long.parseLong(tid));
                    EducationHttpRequest.EditTeacher(eduTecher,4,TecherCreadActivity.this);
                }

            }

                break;

        }

    }

    //  将json数组转换成 对象列表
    private List<ItemObject> fromjsonArray(JSONArray resultlist) {
        List<ItemObject> farmItemlist = new ArrayList<>();
        Log.d(TAG, resultlist.toString());
        // Reads each element's "id" as a Long and its "framName" as the display name; fastjson
        // gives null for a key that is absent.
        for (int i = 0; i < resultlist.size(); i++) {
            Long farmid = resultlist.getJSONObject(i).getLong("id");
            String farname = resultlist.getJSONObject(i).getString("framName");
            farmItemlist.add(new ItemObject(farmid, farname));
        }
        return farmItemlist;


    }





    //传0就是新建 否则修改老师信息
    public static Intent createIntent(Context context, String tid) {
        return new Intent(context, TecherCreadActivity.class)
                .putExtra("tid", tid);
    }



    // 当前老师选择的机构
    private ItemObject selectitemObject=null;
    //机构列表的参数
    private List<ItemObject> paramters = new ArrayList<>();

    /**
     * 接口回调处理
     *
     * @param httpid
     * @param result
     * @param error
     */
    @Override
    public void onHttpResponse(int httpid, String result, Exception error) {
        // The error argument is not read here, and result is parsed as JSON for every request
        // code.
        JSONObject jsonObject = JSON.parseObject(result);
        switch (httpid) {
            case 1: {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                paramters = fromjsonArray(jsonArray);
            }
            break;
            //添加老师
            case 2:{
                // Only a "200" code shows a toast and closes the screen; any other code leaves it
                // open without a message.
                if(jsonObject.getString("code").equals("200"))
                {
                    CommonUtil.showShortToast(TecherCreadActivity.this,"成功添加商家");
                    finish();
                }
            }
            break;

             // 修改老师的时候 界面反显
            case 3:{
                //重写机构下拉框
                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                String farmId = jsonObject1.getString("farmId");  //机构ID
                String farmName = jsonObject1.getString("farmName");  //机构名称
                String techerRemark = jsonObject1.getString("techerRemark");//老师描述
                String mobilePhone = jsonObject1.getString("mobilePhone");//老师手机号
                etTeacherContent.setText(techerRemark);
                etmobilephone.setText(mobilePhone);
                // Pre-selects the stored institution, so saving an edit without reopening the
                // dialog sends the same farm id and name.
                selectitemObject=new ItemObject(Long.parseLong(farmId),farmName);
                selectfarm.setText(farmName);
            }
            break;
            case 4:{
                // On a "200" code the screen shows a toast and closes; any other code shows an
                // error toast and stays open for another try.
                if(jsonObject.getString("code").equals("200")) {
                    CommonUtil.showShortToast(getBaseContext(),"成功修改教师信息");
                    finish();
                }else{
                    CommonUtil.showShortToast(getBaseContext(),"改教师信息错误");
                }
            }
            break;
        }
    }


}
