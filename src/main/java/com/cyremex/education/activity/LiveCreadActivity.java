/*
 * Runs a screen that creates or edits a live room from a title, a description, a cover image and
 * the device position, and sends them as a group record. A non-empty "lid" extra puts it in edit
 * mode: it loads the existing group first (request code 2) and submit later sends an edit (code
 * 3). An empty "lid" makes submit send an add (code 1). Picking a cover uploads the file, keeps
 * the returned server name in strimg and posts an event whose observer reloads the preview. Every
 * request outcome comes back through onHttpResponse, which dispatches on the request code.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.FileParseUtils;
import com.cyremex.education.util.GPSUtil;
import com.cyremex.education.util.LocationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Serves as the click listener for its three views and as the receiver for all three group
 * requests.
 */
public class LiveCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private EditText live_title;
    private EditText live_content;
    private ImageView ivlivepic;
    private ImageView ivgoback;
    private TextView tvsubmit;
    private String TAG = "LiveCreadActivity";
    /**
     * Empty means create mode; otherwise it holds the group id, which is parsed as a long when an
     * edit is submitted.
     */
    private String liveid = "";
    /**
     * Server-side name of the cover image, set by an upload or by loading an existing group; while
     * it is empty, submit is refused.
     */
    private String strimg = "";
    /**
     * These stay "0" when no position is found. Once an address resolves, they hold converted
     * coordinates rounded by retain6.
     */
    private String lon = "0";
    private String lat = "0";
    /**
     * Both are filled only from reverse geocoding in getLocalPoint.
     */
    private String city = "";
    private String uaddress = "";
    ImageView ivdisplaypic;


    /**
     * The gid is stored under the "lid" extra; passing an empty string opens the screen in create
     * mode.
     */
    public static Intent createIntent(Context context,String gid) {
        return new Intent(context, LiveCreadActivity.class).putExtra("lid",gid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_live_cread);
        liveid = LiveCreadActivity.super.getIntent().getStringExtra("lid");
        // The observer is registered from a main-looper post, tied to this screen and removed when
        // it is destroyed. The upload callback posts to this same event name from its own thread,
        // and each event reloads the preview from whatever strimg holds at that moment. The posted
        // value itself is ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LiveDataBus.getInstance("LiveCreadActivityEvent").observe(LiveCreadActivity.this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        String imaurl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage",strimg);
                        // thumbnail(0.05f) shows a 5% sized version first, before the full bitmap
                        // is placed in the preview.
                        Glide.with(LiveCreadActivity.super.getBaseContext()).asBitmap().load(imaurl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivdisplaypic.setImageBitmap(resource);
                            }
                        });
                    }
                });
            }
        });
       // The position is read here, before the views are wired, so lon and lat are already set
       // when the user can press submit.
       getLocalPoint();
        InitView();
    }

    /**
     * In edit mode this issues request code 2, and its reply fills the title, description and
     * cover through onHttpResponse.
     */
    private void InitView(){
        tvsubmit=findViewById(R.id.tvsubmit);
        live_title=findViewById(R.id.live_title);
        live_content=findViewById(R.id.live_content);
        ivlivepic=findViewById(R.id.ivlivepic);
        ivgoback=findViewById(R.id.ivgoback);
        ivdisplaypic=findViewById(R.id.ivdisplaypic);
        tvsubmit.setOnClickListener(this);
        ivlivepic.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        if (!liveid.equals("")){
            EducationHttpRequest.getGroupByid(liveid,2,this);
        }
    }

    /**
     * getLocations returns a "lon,lat" string. For example, "116.3,39.9" splits into lon "116.3"
     * and lat "39.9"; with fewer than two parts, both keep "0".
     */
    private void getLocalPoint(){
        LocationUtils locationUtils=LocationUtils.getInstance();
        String location=locationUtils.getLocations(LiveCreadActivity.this);
        String adds[]=  location.split(",");
        if (adds.length>1){
            lon=adds[0]; lat=adds[1];
            Log.d("转换前",String.format("%s:%s",lon,lat));
            locationUtils.convertAddress(super.getBaseContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            // The coordinates are converted with gps84_To_bd09 only when this lookup returns an
            // address; otherwise the raw values from getLocations remain.
            Address address=locationUtils.getAddress(getBaseContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            if (address!=null){
                String adminArea=address.getAdminArea();
                city=address.getLocality();
                String subLocality=address.getSubLocality();
                String featureName=address.getFeatureName();
                // The four parts are joined with no separator, and String.format writes any null
                // part as "null".
                uaddress=String.format("%s%s%s%s",adminArea,city,subLocality,featureName);
                double []vs=GPSUtil.gps84_To_bd09(Double.parseDouble(lon),Double.parseDouble(lat));
                lon=String.valueOf(GPSUtil.retain6(vs[0]));
                lat=String.valueOf(GPSUtil.retain6(vs[1]));
                Log.d("转换后",String.format("%s:%s",lon,lat));
            }
        }
    }

    /**
     * Shows a message with a single button that only cancels the dialog, then greys the message
     * text and the button.
     */
    public void alertmsg(String strmsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(strmsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        // The styling below must come after show(), because the message view and the buttons only
        // exist once the dialog is shown.
        AlertDialog alert = builder.show();
        try {
            // Reflection reads the private fields mAlert and mMessageView. If either is missing,
            // the exception is printed and the message keeps its default colour, but the button is
            // still greyed.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alert);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        Button msgbtypos = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        msgbtypos.setTextColor(Color.GRAY);

    }



    /**
     * The callback runs on an OkHttp worker thread. On failure it only logs, so strimg keeps its
     * previous value.
     */
    private void upimgfile(File file) {
        EducationHttpRequest.upFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传","服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strmsg=response.body().string();
                JSONObject jsonobj= JSON.parseObject(strmsg);
                // The "data" string of the reply becomes the cover name that submit sends as the
                // group avatar.
                LiveCreadActivity.this.strimg=jsonobj.getString("data");
                // postValue is the LiveData call that may be made from a background thread; the
                // observer then reloads the preview on the main thread.
                LiveDataBus.getInstance("LiveCreadActivityEvent").postValue("0");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                // picture selector request code
                case PictureConfig.CHOOSE_REQUEST:
                    //图片，视频，音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia localMedia : selectList) {
                        try {
                            //判斷文件大小是否小于1MB
                            File mfile = new File(localMedia.getPath());
                            double len=mfile.length();
                            // Converts bytes to KB. For example, 1,500,000 bytes is about 1464.8
                            // KB, which exceeds 1000 and gets downscaled; smaller files are
                            // uploaded as they are.
                            len=len/1024;
                            if (len>1000){
                                Uri uri_result= FileParseUtils.getImageContentUri(LiveCreadActivity.super.getBaseContext(),mfile);
                                // This return leaves the whole method, skipping any later items,
                                // although the picker allows only one.
                                if (uri_result == null) return;
                                Bitmap bitmap= BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri_result));
                                // Scales so the longer side becomes 720 and the aspect ratio is
                                // kept. For example, 3000x2000 gives v = 0.24 and a 720x480
                                // result.
                                int mxt=bitmap.getHeight()>bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                                double v= (double)720 / (double) mxt;
                                bitmap=Bitmap.createScaledBitmap(bitmap,(int) ((double) bitmap.getWidth() * v),(int) ((double) bitmap.getHeight() * v),true);
                                upimgfile(FileParseUtils.bitmapToFile(bitmap,LiveCreadActivity.super.getBaseContext()));
                            }else {
                                upimgfile(mfile);
                            }
                        }catch (FileNotFoundException e){
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivgoback:
                    LiveCreadActivity.this.finish();
                break;
            case R.id.ivlivepic:
                // Exactly one image can be picked, and the result comes back in onActivityResult
                // under CHOOSE_REQUEST.
                PictureSelector.create(LiveCreadActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)// 最大图片选择数量
                        .minSelectNum(1)// 最小选择数量
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.tvsubmit:
                // The checks run in order title, content, cover; the first empty one shows an
                // alert and stops the submit.
                String strtitle=live_title.getText().toString();
                String strcontent=live_content.getText().toString();
                if (strtitle.equals("")) {
                    alertmsg("直播间标题不能为空");
                   return;
                }
                if (strcontent.equals("")) {
                    alertmsg("直播内容不能为空");
                    return;
                }
                if (strimg.equals("")) {
                    alertmsg("封面图片不能为空");
                    return;
                }

                JimGroup jimGroup=new JimGroup();
                jimGroup.setLon(lon);
                jimGroup.setLat(lat);
                // Group type 0 is sent for both add and edit.
                jimGroup.setGroupType(0);
                jimGroup.setGroupAvatar(strimg);
                jimGroup.setGroupName(strtitle);
                jimGroup.setGroupDescribe(strcontent);
                // The request code chosen here decides which branch of onHttpResponse handles the
                // reply. A non-numeric liveid makes parseLong throw.
                if (liveid.equals(""))
                    EducationHttpRequest.addGroup(jimGroup,1,LiveCreadActivity.this);
                else {
                    jimGroup.setId(Long.parseLong(liveid));
                    EducationHttpRequest.editGroup(jimGroup,3,LiveCreadActivity.this);
                }
                break;
        }
    }

    /**
     * Any request error returns silently. The reply's "code" field must be "200" before an add or
     * an edit closes the screen.
     */
    @Override
    public void onHttpResponse(int what,String body, Exception e) {
        if (e != null) return;
        JSONObject joR = JSON.parseObject(body);
        Log.d(TAG,body);
        String strcode = joR.getString("code");
        switch (what){
            case 1:
                if (strcode.equals("200")){
                    CommonUtil.showShortToast(LiveCreadActivity.super.getBaseContext(),"成功添加直播间");
                    LiveCreadActivity.this.finish();
                }
                break;
            case 2:
                // The load branch does not check the code and reads the "data" object directly.
                JSONObject jodata=joR.getJSONObject("data");
                String name=jodata.getString("groupName");
                String contet=jodata.getString("groupDescribe");
                String image=jodata.getString("groupAvatar");
                live_title.setText(name);
                live_content.setText(contet);
                // Keeping the loaded avatar means an edit passes the cover check and resends the
                // old image when no new one is picked.
                strimg=image;
                // The preview URL is the server address, then "/downloadthumbImage/", then the
                // image name, the same form the upload observer uses.
                String imaurl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage",image);
                Glide.with(LiveCreadActivity.super.getBaseContext()).asBitmap().load(imaurl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivdisplaypic.setImageBitmap(resource);
                    }
                });
                break;
            // A successful edit shows a toast and closes the screen, as a successful add does.
            case 3:
                if (strcode.equals("200")){
                   CommonUtil.showShortToast(LiveCreadActivity.super.getBaseContext(),"成功修改直播内容");
                   LiveCreadActivity.this.finish();
                }
                break;
        }

    }
}
