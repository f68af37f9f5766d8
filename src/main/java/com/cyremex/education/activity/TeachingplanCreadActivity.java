/*
 * Lets a user create a teaching plan or edit an existing one. onCreate reads the plan key from the
 * intent and requests the user's institution list. For an existing plan it also requests the
 * plan's details, and that reply in turn requests the plan's images. Picked gallery images are
 * shrunk when large and uploaded one at a time. Each returned image id reaches the grid through a
 * main-thread bus observer that skips ids it already holds. Submitting checks the chosen
 * institution, title, description and image list, joins the image ids into one string and sends a
 * create or an edit request. Each server reply comes back through onHttpResponse, told apart by
 * the request code passed with the call.
 */
package com.cyremex.education.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.education.R;
import com.cyremex.education.adapter.TecherplanSourcefileAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduTeachingPlan;
import com.cyremex.education.model.Farm;
import com.cyremex.education.model.ItemObject;
import com.cyremex.education.model.LoadFileVo;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.FileParseUtils;
import com.cyremex.education.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 课程教案增加页面  含有课程教案的编辑功能
 */

public class TeachingplanCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "TeachingplanCreadActivity";

    private ImageView ivgoback; // 返回上级页面

    private TextView etselectfarm; //选择机构
    private RecyclerView rv_list;  //教案源文件图片列表
    private TextView tvaddteachingplan; // 提交课程教案

    private EditText plan_title;  // 教案标题
    private EditText plan_content; // 教案简单描述
    private ImageView ivplanpic; // 教案资源文件

    /**
     * onCreate overwrites this default with the "pid" extra and calls equals on it, so callers are
     * expected to supply the extra, as createIntent does.
     */
    private String pid = "0";  // 课程教案的主键 为0表示 增加 非零表示修改
    // 已上传的资源图片id
    private List<String> pptids = new ArrayList<>();
    // Set only while this screen's own upload hands its id to the bus, so the last value the bus
    // keeps from an earlier visit is not taken again.
    private boolean newPlanImage = false;


    /**
     * InitView builds the adapter on this list, and each change made to it here is followed by
     * notifyDataSetChanged so the grid redraws.
     */
    private List<LoadFileVo> fileList = new ArrayList<>();// 文件显示列表
    private TecherplanSourcefileAdapter techerplanSourcefileAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachingplan_cread);
        pid = getIntent().getStringExtra("pid");

        //第一步绑定LivaData
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posting delays registration until onCreate has returned, so InitView has already built
        // the adapter. If the bus already holds a value, observeForever delivers it at once and
        // the observer ignores it (newPlanImage is false). onDestroy removes the observer.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The observer is kept in planImageObserver so onDestroy can remove it.
                // observeForever is not tied to the lifecycle, so without that removal it would
                // keep running after the activity is gone.
                LiveDataBus.getInstance("TeachingplanCreadActivityEvent").observeForever(planImageObserver = new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        if (!newPlanImage) {
                            return;
                        }
                        String  imgId = (String) o;
                        boolean hasid=false;
                        // Linear scan over the known ids. A match drops the new id, so an image
                        // loaded from the server, or one delivered twice, is not shown twice.
                        for (String s:pptids) {
                            if(s.equals(imgId))
                            {
                                hasid=true;
                            }
                        }
                        if(!hasid)
                        {
                            pptids.add(imgId);
                            LoadFileVo loadFileVo=new LoadFileVo();
                            loadFileVo.setImgid(imgId);
                            fileList.add(loadFileVo);
                            techerplanSourcefileAdapter.notifyDataSetChanged();
                        }


                    }
                });
            }
        });

        //第一步 初始化界面
        InitView();

        //首先获取机构信息

        Farm farm = new Farm();
        // Empty name filter. The reply is handled by case 1 of onHttpResponse, which fills the
        // list for the institution dialog.
        farm.setFramName("");
        EducationHttpRequest.getMyFarmList(farm,1, 1, this);

        // Only an existing plan is loaded. Case 3 fills the form and then requests the plan's
        // images, which case 4 puts into the grid.
        if (!pid.equals("0")) {
            //获取界面信息
            EducationHttpRequest.getteachingplanbyid(pid, 3, this);

        }


    }

    private Observer planImageObserver;

    @Override
    protected void onDestroy() {
        LiveDataBus.getInstance("TeachingplanCreadActivityEvent").removeObserver(planImageObserver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback: {
                finish();
            }
            break;

            // 选择机构列表
            case R.id.etselectfarm: {

                // The dialog gets whatever case 1 last stored in paramters. If the institution
                // request has not replied yet, that is still the empty initial list.
                FarmItemDialog farmItemDialog=new FarmItemDialog(TeachingplanCreadActivity.this, paramters, "选择机构", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int requestCode, ItemObject item) {
                        selectitemObject =item;
                        etselectfarm.setText(item.getName());
                    }
                });
                farmItemDialog.show();


            }
            break;


            case R.id.ivplanpic:{
                // Lets the user pick between one and eight gallery images. The paths come back to
                // onActivityResult under PictureConfig.CHOOSE_REQUEST.
                PictureSelector.create(TeachingplanCreadActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(8)
                        .minSelectNum(1)
                        .imageSpanCount(4).selectionMode(PictureConfig.MULTIPLE).forResult(PictureConfig.CHOOSE_REQUEST);
            }
            break;


            // 提交课程教案
            case R.id.tvaddteachingplan: {
                // The checks run in order: institution, title, description, images. The first
                // check that fails shows a toast and returns, and no request is sent.
                String plantitle=plan_title.getText().toString();
                String plancontentstr=plan_content.getText().toString();



                //判断机构列表是否选择了机构
                if(selectitemObject==null)
                {
                    CommonUtil.showShortToast(TeachingplanCreadActivity.this,"请选择机构");
                    return;
                }
                String farmid=String.valueOf(selectitemObject.getId());
                String framnamestr=selectitemObject.getName();
                String pttfileids="";

                if(plantitle.equals(""))
                {
                    CommonUtil.showShortToast(TeachingplanCreadActivity.this,"教案名称不能为空");
                    return;
                }
                if(plancontentstr.equals(""))
                {
                    CommonUtil.showShortToast(TeachingplanCreadActivity.this,"教案内容不能为空");
                    return;
                }
                // 判断是否上传了资源文件 (fileList: the images still shown, without those removed)
                if(fileList.size()<=0)
                {
                    CommonUtil.showShortToast(TeachingplanCreadActivity.this,"请上传教案ppt");
                    return;
                }
                // Joins the ids in grid order and leaves a trailing comma. For example, ids 11 and
                // 12 give "11,12,". An id stored as null would add the text "null,".
                for (LoadFileVo file:fileList) {
                    pttfileids += file.getImgid()+",";
                }

                EduTeachingPlan eduTeachingPlan=new EduTeachingPlan();
                eduTeachingPlan.setFarmId(farmid);
                eduTeachingPlan.setFarmName(framnamestr);
                eduTeachingPlan.setTeachingPlanName(plantitle);
                eduTeachingPlan.setTeachingPlanLable(plancontentstr);
                eduTeachingPlan.setTeachingPlanPpt(pttfileids);

                // A pid of "0" sends a create, answered in case 2. Any other value is parsed as
                // the numeric key and sends an edit, answered in case 5. A pid that is not a
                // number throws NumberFormatException here.
                if(pid.equals("0"))
                {
                    //创建教案
                    EducationHttpRequest.AddTeachingPlan(eduTeachingPlan, 2, TeachingplanCreadActivity.this);

                }else{
                    //修改教案
                    eduTeachingPlan.setId(Long.parseLong(pid));
                    EducationHttpRequest.EditTeachingPlan(eduTeachingPlan, 5, TeachingplanCreadActivity.this);

                }

                break;
            }


        }

    }

    /**
     * 初始化界面
     */
    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);  //返回上级页面
        etselectfarm=findViewById(R.id.etselectfarm); //选择机构
        rv_list=findViewById(R.id.rv_list); //上传文件图片的列表
        tvaddteachingplan=findViewById(R.id.tvaddteachingplan); // 提交课程教案
        plan_title = (EditText) findViewById(R.id.plan_title);  // 教案标题
        plan_content = (EditText) findViewById(R.id.plan_content); // 教案简单描述

        ivplanpic=(ImageView)findViewById(R.id.ivplanpic); // 教案上传 图片




        ivgoback.setOnClickListener(this);
        etselectfarm.setOnClickListener(this);
        tvaddteachingplan.setOnClickListener(this);
        ivplanpic.setOnClickListener(this);

        techerplanSourcefileAdapter=new TecherplanSourcefileAdapter(fileList);
        // Two-column grid over fileList.
        rv_list.setLayoutManager(new GridLayoutManager(this,2));
        rv_list.setAdapter(techerplanSourcefileAdapter);

    }


    //  将json数组转换成 对象列表
    private List<ItemObject> fromjsonArray(JSONArray resultlist) {
        List<ItemObject> farmItemlist = new ArrayList<>();
        Log.d(TAG, resultlist.toString());
        // Each element is read by its "id" and "framName" keys. The id is kept as a Long and the
        // name as a String, and fastjson gives null for a key that is absent.
        for (int i = 0; i < resultlist.size(); i++) {
            Long farmid = resultlist.getJSONObject(i).getLong("id");
            String farname = resultlist.getJSONObject(i).getString("framName");
            farmItemlist.add(new ItemObject(farmid, farname));
        }
        return farmItemlist;


    }


    // 多图片选择返回结果
    private List<LocalMedia> selectList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调

                    selectList = PictureSelector.obtainMultipleResult(data);
                    // Each selected image is handled on its own, and each one that gets through
                    // starts its own upload.
                    for (LocalMedia localMedia : selectList) {
                        try {
                            File file = new File(localMedia.getPath());
                            double filesize = (double) file.length();
                            // Compresses only files above 1000 KiB, that is more than 1,024,000
                            // bytes. Smaller files are uploaded as they are.
                            if ((filesize / 1024) > 1000) {
                                //对图片进行压缩操作
                                //压缩到720
                                Uri uri = FileParseUtils.getImageContentUri(getBaseContext(), file);
                                // A null Uri returns from the whole method, so the images after
                                // this one in the selection are not uploaded.
                                if (uri == null) {
                                    return;
                                }
                                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                                // Scales the longer side to 720 pixels and keeps the aspect ratio.
                                // For example, a 3000×2000 bitmap gives x = 0.24 and a 720×480
                                // result.
                                int bit = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                                double x = 720 / (double) bit;
                                int getwidth = (int) (bitmap.getWidth() * x);
                                int getheight = (int) (bitmap.getHeight() * x);
                                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, getwidth, getheight, true);
                                File newfileCommprossed = FileParseUtils.bitmapToFile(scaleBitmap, getBaseContext());
                                upPPtfile(newfileCommprossed);
                            } else {
                                upPPtfile(file);
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                    break;


            }
        }
    }


    // 处理上传资源图片的事件
    private void upPPtfile(File newfileCommprossed) {
        // OkHttp runs these callbacks off the main thread. That is why the id is handed over on
        // the main thread, one id at a time (postValue would keep only the last of quick posts),
        // and the observer then updates the lists.
        EducationHttpRequest.upFile(newfileCommprossed, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload is only logged, and nothing is added to the grid.
                android.util.Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body is read as JSON, and its "data" field is taken as the id of
                // the stored image.
                JSONObject result = JSON.parseObject(response.body().string());
                String imgid = result.getString("data");
                runOnUiThread(() -> {
                    newPlanImage = true;
                    LiveDataBus.getInstance("TeachingplanCreadActivityEvent").setValue(imgid);
                    newPlanImage = false;
                });
            }
        });

    }



    //传0就是新建
    public static Intent createIntent(Context context, String planId) {
        // A planId of "0" opens the screen for a new plan; any other value loads that plan for
        // editing.
        return new Intent(context, TeachingplanCreadActivity.class)
                .putExtra("pid", planId);
    }



    // 当前课程教案选择的机构
    private ItemObject selectitemObject=null;
    //机构列表的参数
    private List<ItemObject> paramters = new ArrayList<>();


    /**
     * 网络请求回调
     */
    @Override
    public void onHttpResponse(int httpid, String result, Exception error) {
        // A failed request returns at once. No toast is shown, and the form and lists stay as they
        // were.
        if (error != null) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(result);
        switch (httpid) {
            //获取机构列表
            case 1: {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Replaces, rather than extends, the list the institution dialog will show.
                paramters = fromjsonArray(jsonArray);
            }
            break;
            case 2: {

                //创建教案的回调
                if (jsonObject.getString("code").equals("200")) {
                    CommonUtil.showShortToast(TeachingplanCreadActivity.this, "成功发布教案");
                    finish();
                } else {
                    CommonUtil.showShortToast(TeachingplanCreadActivity.this, "发布教案失败");
                }
            }
            break;
            //获取到课程教案的信息
            case 3: {
                // 获取到界面信息成功
                JSONObject data = jsonObject.getJSONObject("data");
                // The id from the reply, not the local pid field, is used to request the image
                // list in case 4.
                String localpid = data.getString("id");
                String farmname = data.getString("farmName");
                String plantitle=data.getString("teachingPlanName");
                String plancontentstr=data.getString("teachingPlanLable");
                String pptids=data.getString("teachingPlanPpt");
                String farmid=data.getString("farmId");


                plan_title.setText(plantitle);
                plan_content.setText(plancontentstr);
                etselectfarm.setText(farmname);

                // Pre-selects the stored institution, so saving an edit without reopening the
                // dialog keeps it.
                selectitemObject=new ItemObject(Long.parseLong(farmid),farmname);


                EducationHttpRequest.getImgSourceList(localpid, 4, TeachingplanCreadActivity.this);


            }
            break;

            //根据教案Id获取OETP的图片id
            case 4:{
                JSONArray fileView = jsonObject.getJSONArray("data");
                Log.d(TAG, "获取到图片" + fileView.size());
                // Both lists are cleared first, so the server's images replace whatever the grid
                // showed instead of being added to it.
                fileList.clear();
                pptids.clear();
                for (int i = 0; i < fileView.size(); i++) {
                    JSONObject j = fileView.getJSONObject(i);
                    LoadFileVo loadFileVo = new LoadFileVo();
                    loadFileVo.setImgid(j.getString("id"));
                    fileList.add(loadFileVo);
                    pptids.add(j.getString("id"));
                }
                techerplanSourcefileAdapter.notifyDataSetChanged();
            }
            break;

            //修改课程教案
            case 5:{
                // Only a "200" code shows a toast and closes the screen; any other code leaves it
                // open without a message.
                if (jsonObject.getString("code").equals("200")) {
                    CommonUtil.showShortToast(getBaseContext(), "成功修改教案");
                    finish();
                }
            }
            break;
        }

    }


}
