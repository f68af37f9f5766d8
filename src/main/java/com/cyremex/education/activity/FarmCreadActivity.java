/*
 * Builds a form for registering a new institution or editing an existing one, and sends it with
 * its images to the server. onCreate reads fid from the intent: "0" means a new entry, and any
 * other value is an id whose details and image list are fetched. Picked images may be shrunk, then
 * uploaded, and each returned id reaches fileList through the LiveDataBus observer, guarded by
 * newFarmTarget. On submit, the text fields are validated and fileList is joined into farmimg. The
 * form plus the coordinates from getLocalPoint go out as an add (code 1) or an edit (code 3).
 * onHttpResponse dispatches every reply by that code.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
import com.cyremex.education.adapter.FarmSourcefileAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.Farm;
import com.cyremex.education.model.LoadFileVo;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.FileParseUtils;
import com.cyremex.education.util.GPSUtil;
import com.cyremex.education.util.LocationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FarmCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private EditText farm_content;
    private EditText farm_name;
    private EditText concatphone;
    private ImageView ivgoback;
    private ImageView ivaddmedia;
    private TextView tvaddfarm;
    private RecyclerView rv_list;
    private FarmSourcefileAdapter farmSourcefileAdapter;
    /**
     * "0" marks a new institution, and any other value is the id of one being edited. onCreate
     * replaces this default with the intent extra.
     */
    private String fid = "0";
    private String TAG = "FarmCreadActivity";
    /**
     * Set by the upload callback just before it posts an image id. The observer adds an id only
     * while this is true and then clears it, so each upload yields one list entry.
     */
    private Boolean newFarmTarget = false;
    private String farmimg = "";
    /**
     * lon, lat and city stay empty strings when getLocalPoint gets no usable location, and are
     * sent that way.
     */
    private String lon = "";
    private String lat = "";
    private String city = "";
    private String uaddress = "";
    /**
     * Shared with farmSourcefileAdapter, so every change here must be followed by
     * notifyDataSetChanged. Each entry holds one uploaded image id.
     */
    private List<LoadFileVo> fileList = new ArrayList<>();

    /**
     * Pass "0" for a new institution or an existing id to open the form in edit mode.
     */
    public static Intent createIntent(Context context,String fid) {
        return new Intent(context, FarmCreadActivity.class).putExtra("fid",fid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fid=super.getIntent().getStringExtra("fid");
        setContentView(R.layout.activity_farmcread);
        /**
         * 获取附件是否添加成功
         */
        new Handler(Looper.getMainLooper()).post(() ->
                LiveDataBus.getInstance("FarmCreadActivityEvent").observe(this, o -> {
                    // Upload responses arrive here as the posted image id, and are accepted only
                    // after upimgfile has raised newFarmTarget.
                    if (newFarmTarget) {
                        fileList.add(new LoadFileVo((String) o));
                        farmSourcefileAdapter.notifyDataSetChanged();
                        newFarmTarget = false;
                    }
                })
        );
        // Location is read before the views exist, so lat, lon and city are already set by the
        // time the user can submit.
        getLocalPoint();
        InitView();
        // 编辑机构信息
        if (!fid.equals("0")) {
            // In edit mode two lookups run: code 2 fills the three text fields and code 4 replaces
            // fileList with the saved images.
            EducationHttpRequest.GetFarmById(fid,2,this);
            EducationHttpRequest.getImgSourceList(fid,4,this);
        }
    }

    /**
     * 初始化所有控件
     */
    private void InitView()
    {
        ivgoback = findViewById(R.id.ivgoback);
        farm_content = findViewById(R.id.farm_content);
        farm_name = findViewById(R.id.farm_name);
        ivaddmedia = findViewById(R.id.ivaddmedia);
        concatphone = findViewById(R.id.concatphone);
        tvaddfarm = findViewById(R.id.tvaddfarm);
        rv_list = findViewById(R.id.rv_list);

        ivgoback.setOnClickListener(this);
        ivaddmedia.setOnClickListener(this);
        tvaddfarm.setOnClickListener(this);

        farmSourcefileAdapter = new FarmSourcefileAdapter(fileList);
        // Image thumbnails are laid out three per row.
        rv_list.setLayoutManager(new GridLayoutManager(this,3));
        rv_list.setAdapter(farmSourcefileAdapter);
    }

    /**
     * 获取本地位置坐标
     */
    private void getLocalPoint()
    {
        LocationUtils locationUtils = LocationUtils.getInstance();
        String locationStr = locationUtils.getLocations(this);
        // The location text is split on commas, with longitude first and latitude second.
        String[] ocs = locationStr.split(",");
        // With fewer than two parts, such as an empty string, no coordinates or city are set.
        if (ocs.length > 1) {
            lon = ocs[0];
            lat = ocs[1];
            String valueStr = String.format("%s:%s", lon, lat);
            Log.d("转换前", valueStr);
            locationUtils.convertAddress(super.getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            Address address = locationUtils.getAddress(getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            if (address != null) {
                String pr = address.getAdminArea(); // 省份
                city = address.getLocality(); // 城市
                String area = address.getSubLocality(); // 区域
                String street = address.getFeatureName(); // 街道
                // String.format writes a missing address part as the text "null" inside uaddress.
                uaddress = String.format("%s%s%s%s", pr, city, area, street);
                // Coordinates are converted and rounded only when geocoding returned an address.
                // Otherwise lon and lat keep the raw values read from the location string.
                double[] g_location = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat)); // GPS坐标转换为百度坐标
                lon = String.valueOf(GPSUtil.retain6(g_location[0])); // 保留小数点后六位
                lat = String.valueOf(GPSUtil.retain6(g_location[1])); // 保留小数点后六位
                String valueStr2 = String.format("%s:%s", lon, lat);
                Log.d("转换后", valueStr2);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ivaddmedia:
                // Exactly one image may be picked, and the choice comes back to onActivityResult
                // under CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 选择模式：多选
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                break;
            case R.id.tvaddfarm:
                String fmname = farm_name.getText().toString();
                String fmcontent = farm_content.getText().toString();
                String ctphone = concatphone.getText().toString();
                // Fields are checked in this order, and only the first empty one is reported
                // before the submit stops.
                if(fmname.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"机构名称不能为空");
                    return;
                }
                if(fmcontent.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"经营范围不能为空");
                    return;
                }
                if(ctphone.equals("")){
                    CommonUtil.showShortToast(super.getBaseContext(),"手机号码不能为空");
                    return;
                }
                // 判断机构图片是否添加
                if(fileList.size()<=0){
                    CommonUtil.showShortToast(super.getBaseContext(),"机构图片不能为空");
                    return;
                }
                // farmimg is rebuilt from scratch on every submit. For image ids 12 and 34 it
                // becomes "12,34," with a trailing comma.
                farmimg = "";
                for (LoadFileVo loadFileVo: fileList) {
                    String imgcode = ""+loadFileVo.getImgid();
                    farmimg += imgcode + "," ;
                }
                Farm farm = new Farm();
                farm.setFramName(fmname);
                farm.setMobile(ctphone);
                farm.setGeneral(fmcontent);
                farm.setFramTypename("计算机");
                farm.setFramSmalltypename("c,c++,java,ios,人工智能，大数据");
                farm.setLat(lat);
                farm.setLon(lon);
                farm.setCity(city);
                farm.setFiles(farmimg);
                // fid "0" sends an add tagged 1. Otherwise the parsed fid is set as the id and an
                // edit tagged 3 is sent.
                if(fid.equals("0")) { // 新增操作
                    EducationHttpRequest.AddFarm(farm, 1, this);
                } else {  // 编辑操作
                    farm.setId(Long.parseLong(fid));
                    EducationHttpRequest.EditFarm(farm, 3, this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // A cancelled picker or any other result code leaves fileList unchanged.
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia localMedia: selectList) {
                        try {
                            File file = new File(localMedia.getPath());
                            long temp_size = file.length();
                            // The size is measured in kilobytes. For example, 2,048,000 bytes is
                            // 2000 KB, which exceeds 1000 and takes the resize branch.
                            double kb_size = temp_size;
                            kb_size = kb_size / 1024;
                            if(kb_size>1000) { // 判断文件超过1000KB
                                Uri image_uri = FileParseUtils.getImageContentUri(super.getBaseContext(), file);
                                // A null URI returns from the whole method, so any later
                                // selections are not uploaded.
                                if(image_uri==null){
                                    return;
                                }
                                // 加载超大图片
                                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(image_uri));
                                // 读取宽高中较大的一边
                                int picwidth = 0;
                                if(bitmap.getHeight()>bitmap.getWidth()) {
                                    picwidth = bitmap.getHeight();
                                } else {
                                    picwidth = bitmap.getWidth();
                                }
                                // 设定目标图片的宽高
                                double narrow = 720.0 / picwidth;
                                int target_withd = (int)(narrow * bitmap.getWidth());
                                int target_height = (int)(narrow * bitmap.getHeight());
                                // 通过计算出来的比例对图片进行压缩
                                bitmap = Bitmap.createScaledBitmap(bitmap, target_withd, target_height, true);
                                // 获得新图片的文件
                                File imgfile = FileParseUtils.bitmapToFile(bitmap,super.getBaseContext());
                                // 目标文件上传
                                upimgfile(imgfile);
                            } else {
                                upimgfile(file);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 机构图片文件上传
     * @param file
     */
    private void upimgfile(File file){
        // The callback does not touch fileList itself. It raises newFarmTarget and posts the
        // returned id, so the observer from onCreate adds it.
        EducationHttpRequest.upFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload is only logged, with no toast and no list entry.
                Log.d("文件上传","服务器连接失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                JSONObject object = JSON.parseObject(responseStr);
                // The response's "data" field holds the new image id that later goes into farmimg.
                String imgcode = object.getString("data");
                newFarmTarget = true;
                LiveDataBus.getInstance("FarmCreadActivityEvent").postValue(imgcode);
            }
        });
    }

    @Override
    public void onHttpResponse(int requestCode, String responseStr, Exception e) {
        Log.d(TAG,String.valueOf(responseStr));
        // Cases 1 and 3 check for a null result object. Cases 2 and 4 return early when an
        // exception is passed.
        JSONObject resultObject = JSON.parseObject(responseStr);
        switch (requestCode) {
            case 1:
                // An add succeeds only on code "200", which closes the screen. Any other code, or
                // no reply, keeps the form open with a toast.
                if(resultObject != null && "200".equals(resultObject.getString("code"))) {
                    CommonUtil.showShortToast(this,"机构入住成功，平台运营人员将快速给您回馈");
                    finish();
                } else {
                    CommonUtil.showShortToast(this,"机构入住失败");
                }
                break;
            case 2:
                if (e != null) return;
                // Only name, scope and phone are restored in edit mode, while coordinates still
                // come from the current location.
                JSONObject dataobject = resultObject.getJSONObject("data");
                String farmname = dataobject.getString("framName");
                String farmcontent = dataobject.getString("general");
                String mobile = dataobject.getString("mobile");
                farm_name.setText(farmname);
                farm_content.setText(farmcontent);
                concatphone.setText(mobile);
                break;
            case 3:
                // An edit closes the screen only on "200". Other codes, or no reply, leave the form
                // open with no message.
                if(resultObject != null && "200".equals(resultObject.getString("code"))) {
                    finish();
                }
                break;
            case 4:
                if (e != null) return;
                JSONArray farmlist = resultObject.getJSONArray("data");
                // The list is cleared first, so it mirrors the server's images instead of adding
                // to any picked earlier.
                fileList.clear();
                for (int i=0; i<farmlist.size(); i++) {
                    String id = farmlist.getJSONObject(i).getString("id");
                    fileList.add(new LoadFileVo(id));
                    farmimg += id + ",";
                }
                farmSourcefileAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

}
