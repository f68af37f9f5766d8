/*
 * Runs the form for creating a live class or editing an existing one, in edit mode when the "lid"
 * extra is non-empty. In edit mode the class details are fetched with request code 2 and fill the
 * title, content, plan and cover. A picked cover image goes from onActivityResult, shrunk if over
 * 1000 KB, to upimgfile, and the stored name in strimg is then redrawn through a bus event. The
 * plan arrives as "id,name" on a second bus event. Submit checks every field, builds a JimGroup
 * and sends an add (code 1) or an edit (code 3), and onHttpResponse branches on those codes.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 创建并编辑直播课程表单
 */
public class LiveEducreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    /**
     * Tag for the request-code 5 log line in onHttpResponse.
     */
    private String TAG = "LiveEducreadActivity";

    private ImageView ivgoback;            //返回
    private TextView tvsubmit;            //提交按钮
    private TextView live_title;          //直播标题
    private TextView live_content;        //直播内容
    ImageView ivdisplaypic;      //显示封面图片
    private ImageView ivlivepic;           //直播选择图片按钮
    private TextView tvselectteachingplan; //选择教学方案


    /**
     * An empty value means a new class; otherwise it must parse as a long, because the edit path
     * calls Long.parseLong on it.
     */
    private String liveid = "";    //课串id，根据ID修改课堂
    private String planid = "";    //方案id
    private String planname = "";  //方案名
    private String lat;            //纬度
    private String lon;            //经度

    /**
     * Server-side stored name of the cover, set by the upload reply or by a loaded class; submit
     * refuses to proceed while it is null or empty.
     */
    private String strimg;            //大图片文件名

    /**
     * Pass "" to open the form in create mode, or a class id to edit that class.
     */
    public static Intent createIntent(Context context, String livegroupid) {
        return new Intent(context, LiveEducreadActivity.class).putExtra("lid", livegroupid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_creadedu);

        liveid = super.getIntent().getStringExtra("lid");

        // Observers are registered from a posted main-thread task, so they attach only after
        // onCreate has returned and InitView has found the views they use. They are tied to this
        // screen and removed when it is destroyed. This one fires after upimgfile stores a new
        // file name and redraws the cover from strimg.
        new Handler(Looper.getMainLooper()).post(() -> {
            LiveDataBus.getInstance("LiveEducreadActivityEvent").observe(this, dataBus -> {
                // The thumbnail URL is the server base, "/downloadthumbImage", and strimg joined
                // by slashes, e.g. "abc.jpg" gives <server>/downloadthumbImage/abc.jpg.
                String newImagePath = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", strimg);
                // The event can arrive after the screen is gone, and Glide rejects loads bound to
                // a destroyed activity.
                if (CommonUtil.isDestroy(this)) {
                    return;
                }
                // A preview at 5% of full size is shown first, then the full bitmap replaces it in
                // the cover view.
                Glide.with(LiveEducreadActivity.this).asBitmap()
                        .load(newImagePath)
                        .thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivdisplaypic.setImageBitmap(resource);
                    }
                });
            });
        });

        new Handler(Looper.getMainLooper()).post(() -> {
            LiveDataBus.getInstance("LiveEducreadActivitySelectEvent").observe(this, dataBus -> {
                // The payload is "planid,planname", e.g. "12,Spring" gives planid "12" and
                // planname "Spring"; only the first two comma-separated parts are used.
                String[] mnstr = ((String) dataBus).split(",");
                planid = mnstr[0];
                planname = mnstr[1];
                tvselectteachingplan.setText(planname);
            });
        });

        InitView();
    }

    /**
     * In edit mode the detail query is issued here, and its reply (code 2) fills the fields in
     * onHttpResponse.
     */
    private void InitView() {
        /**
         * 获取控件
         */
        ivgoback = findViewById(R.id.ivgoback);          //返回
        tvsubmit = findViewById(R.id.tvsubmit);          //提交按钮
        live_title = findViewById(R.id.live_title);      //直播标题
        live_content = findViewById(R.id.live_content);  //直播内容
        ivlivepic = findViewById(R.id.ivlivepic);        //直播相册
        tvselectteachingplan = findViewById(R.id.tvselectteachingplan);  //选择教学方案
        ivdisplaypic =findViewById(R.id.ivdisplaypic);

        ivgoback.setOnClickListener(this);
        tvsubmit.setOnClickListener(this);
        ivlivepic.setOnClickListener(this);
        tvselectteachingplan.setOnClickListener(this);

        //修改课串的时候直接查询课堂详细信信
        if (!liveid.equals("")) {
            //直播课堂
            EducationHttpRequest.getGroupByid(liveid, 2, this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ivlivepic:
                // Opens the gallery for exactly one image in a four-column grid; the pick comes
                // back to onActivityResult under CHOOSE_REQUEST.
                PictureSelector.create(LiveEducreadActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.tvselectteachingplan:
                // onActivityResult ignores this request code. planid and planname change only
                // through the select-event observer, and when an existing class is loaded.
                CommonUtil.toActivity(LiveEducreadActivity.this, SelectTempActivity.createIntent(this, 1), 1);
                break;
            case R.id.tvsubmit:

                String mlive_title = live_title.getText().toString();   //直播标题
                String mlive_content = live_content.getText().toString(); //直播内容


                // Checks run in the order plan, title, content, cover; the first one that fails
                // shows a dialog and ends the submit.
                if (planid.equals("") || planname.equals("")) {
                    alertmsg("请选择方案");
                    return;
                }

                if (mlive_title.equals("")) {
                    alertmsg("直播间标题不能为空");
                    return;
                }

                if (mlive_content.equals("")) {
                    alertmsg("直播内容不能为空");
                    return;
                }

                if (strimg == null || strimg.equals("")) {
                    alertmsg("封面图片不能为空");
                    return;
                }

                // lat and lon are copied as they stand, without any check.
                JimGroup mg = new JimGroup();
                mg.setLon(lon);
                mg.setLat(lat);

                // Type 1 is the same group type the list screen queries for.
                mg.setGroupType(1);
                mg.setGroupAvatar(strimg);  //群头像改为群图片
                mg.setGroupName(mlive_title);
                mg.setGroupDescribe(mlive_content);
                mg.setTeachingplanid(planid);

                // No id means a new class (reply code 1); otherwise an edit (reply code 3)
                // carrying the id and the plan name shown on screen.
                if (liveid.equals("")) {
                    //新建课堂
                    EducationHttpRequest.addLiveGroup(mg, 1, this);
                } else {
                    //修改课堂
                    mg.setTeachingplanname(tvselectteachingplan.getText().toString());
                    mg.setId(Long.parseLong(liveid));
                    EducationHttpRequest.editGroup(mg, 3, this);
                }
                break;
        }
    }

    //上传大图片文件
    private void upimgfile(File file) {
        // OkHttp calls back on a background thread, so the callback only stores the name and posts
        // an event, and the main-thread observer redraws the cover.
        EducationHttpRequest.upFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only a log line is written; strimg keeps its earlier value, so submit
                // still needs some earlier cover.
                Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply's "data" field holds the name the server stored the file under.
                JSONObject jsonObject = JSON.parseObject(response.body().string());
                //获取到文件存贮名称
                strimg = jsonObject.getString("data");
                LiveDataBus.getInstance("LiveEducreadActivityEvent").postValue("0");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, including the plan-selection screen's code 1, are passed to super
        // only.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia localmedia : localMediaList) {
                try {
                    //创建文件
                    File file = new File(localmedia.getPath());
                    //文件大小
                    double mfilelong = (double) file.length();
                    //判断 文件大于1000k 则对图片进行压缩
                    if (mfilelong / 1024 > 1000) {

                        Uri uri = FileParseUtils.getImageContentUri(super.getBaseContext(), file);
                        // Without a content Uri the method returns, and any later items in the
                        // list are dropped.
                        if (uri == null) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
//                      获取压缩比例，最大不超过720
                        int mwh = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                        double bl = 720d / (double) mwh;
                        int swidth = (int) (bitmap.getWidth() * bl);
                        int sheight = (int) (bitmap.getHeight() * bl);
                        Bitmap bitmapqy = Bitmap.createScaledBitmap(bitmap, swidth, sheight, true);

                        // The scaled bitmap is written to a new file, and that file is uploaded in
                        // place of the original.
                        File filz = FileParseUtils.bitmapToFile(bitmapqy, super.getBaseContext());
                        //上传小文件
                        upimgfile(filz);
                    } else {
                        //直接上传
                        upimgfile(file);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a one-button dialog with the message, then turns the message and button text gray.
     */
    public void alertmsg(String msg) {
        //dialog弹出提示信息
        AlertDialog.Builder builder = new AlertDialog.Builder(LiveEducreadActivity.this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.show();
        Field mAlert;
        Object mAlertController;
        Field mMessage;
        try {
            // Reads AppCompat's private alert controller and its message view by reflection; if
            // either field is missing, the trace is printed and the message keeps its default
            // color.
            mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            mAlertController = mAlert.get(alertDialog);
            mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // This runs after show() because the dialog creates its buttons only once it is shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY);
    }

    @Override
    public void onHttpResponse(int requestCode, String responseData, Exception error) {
        // Parsed with the project's own JSON helper, not the fastjson class the upload callback
        // uses.
        JSONObject jsonObject = com.cyremex.education.util.JSON.parseObject(responseData);
        switch (requestCode) {
            case 1:    //直播组1
                // The server code is compared as the string "200". A failed call has no reply.
                if (jsonObject != null && jsonObject.getString("code").equals("200")) {
                    alertmsg("成功添加直播课堂");
                    // Posting "2" makes an open list screen reload its first page.
                    LiveDataBus.getInstance("LiveEdulistActivityEvent").postValue("2");
                    finish();
                } else {
                    alertmsg("添加失败");
                }
                break;
            case 2:    //根据id查询直播组详情
                // On a failed query the form stays empty and nothing is shown.
                if (error != null) return;
                JSONObject mdata = jsonObject.getJSONObject("data");
                String mgroupname = mdata.getString("groupName");
                String groupDescribe = mdata.getString("groupDescribe");
                String groupAvatar = mdata.getString("groupAvatar");
                String teachingplanname = mdata.getString("teachingplanname");
                // Both plan fields are set so an edit passes the plan check without picking a plan
                // again.
                planid = mdata.getString("teachingplanid");
                planname = teachingplanname;
                tvselectteachingplan.setText(teachingplanname);

                live_title.setText(mgroupname);
                live_content.setText(groupDescribe);
                // Keeping the stored avatar name lets an edit without a new picture keep the
                // current cover.
                strimg = groupAvatar;
                //显示头像
                String newImagePath = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", strimg);
                Glide.with(super.getBaseContext()).asBitmap()
                        .load(newImagePath)
                        .thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivdisplaypic.setImageBitmap(resource);
                    }
                });
                break;
            case 3:    //修改课串资料
                if (jsonObject != null && jsonObject.getString("code").equals("200")) {
                    alertmsg("成功修改直播课内容");
                    finish();
                } else {
                    alertmsg("修改失败");
                }
                break;
            case 5:    //记录返回数据
                // Logs the reply's data object under TAG.
                JSONObject jdata = jsonObject.getJSONObject("data");
                com.cyremex.education.util.Log.d(TAG, jdata.toString());
                break;
        }
    }

}
