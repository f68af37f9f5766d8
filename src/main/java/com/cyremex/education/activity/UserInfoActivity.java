/*
 * Shows the current user's nickname, account and avatar, and lets the user replace the avatar or
 * open the nickname editor. InitData requests the user record under id 1, and case 1 of
 * onHttpResponse fills the user field and loads the avatar with Glide. A picked image is scaled in
 * onActivityResult and then uploaded by upimgfile. The upload chain finishes by posting
 * "LoginEvent", which this activity observes, so InitData runs again and redisplays the new
 * avatar.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.cyremex.education.model.ImUser;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.FileParseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback,tvuseradv,ivupimg,iveditusernice;
    private TextView tvaccount,tvnicename;
    /**
     * Filled by the id-1 reply. The nickname editor passes user.getName(), so a tap before that
     * reply sends the unfilled value.
     */
    private ImUser user = new ImUser();
    private String[] arraysettings;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        InitView();
        InitData();
        // Besides login, upimgfile also posts this event, which makes an avatar change refresh
        // this screen.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("LoginEvent").observe(this,
                o -> InitData()));
    }

    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        tvuseradv = (ImageView) findViewById(R.id.tvuseradv);
        tvaccount = (TextView) findViewById(R.id.tvaccount);
        tvnicename = (TextView) findViewById(R.id.tvnicename);
        ivupimg = (ImageView) findViewById(R.id.ivupimg);
        iveditusernice = (ImageView) findViewById(R.id.iveditusernice);
        ivgoback.setOnClickListener(this::onClick);
        ivupimg.setOnClickListener(this::onClick);
        iveditusernice.setOnClickListener(this::onClick);
    }

    private void InitData() {
        // Requests the user record for uid "0" under request id 1, which onHttpResponse handles in
        // case 1.
        EducationHttpRequest.getUserinfobyUid("0", 1, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ivupimg:
                // Minimum and maximum are both 1, so exactly one image comes back despite the
                // multiple-selection mode. The result arrives under CHOOSE_REQUEST.
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).maxSelectNum(1).minSelectNum(1)
                        .imageSpanCount(4).selectionMode(PictureConfig.MULTIPLE).forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.iveditusernice:
                Intent niceIntent = NicenameActive.createIntent(super.getBaseContext(), user.getName());
                // Launched with request code 1. onActivityResult here reacts only to
                // CHOOSE_REQUEST, so nothing returned under code 1 is read.
                CommonUtil.toActivity(this,niceIntent, 1, false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectedList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectedList) {
                try {
                    File file = new File(media.getPath());
                    Uri contentUri = FileParseUtils.getImageContentUri(super.getBaseContext(), file);
                    // This return leaves the whole method. With the single selected image, that
                    // means nothing is uploaded.
                    if (contentUri == null) {
                        return;
                    }
                    Bitmap orig = BitmapFactory.decodeStream(getContentResolver().openInputStream(contentUri));
                    // 按长边缩放到 360 像素
                    int maxwidth = orig.getHeight()>orig.getWidth()?orig.getHeight():orig.getWidth();
                    // Scales the longer side to 360 pixels and keeps the aspect ratio. A 1080×720
                    // image gets scale 1/3 and becomes 360×240. Smaller images are enlarged:
                    // 200×100 gets scale 1.8 and becomes 360×180.
                    double scale = (360d)/maxwidth;
                    int newWidth = (int) (orig.getWidth() *scale);
                    int newHeight = (int) (orig.getHeight() * scale);
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(orig, newWidth, newHeight, true);
                    File scaleFile = FileParseUtils.bitmapToFile(scaleBitmap,super.getBaseContext());
                    upimgfile(scaleFile);

                } catch (FileNotFoundException e) {
                    // Only a failed openInputStream is caught here. The image is skipped and
                    // nothing is uploaded.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs in two steps: uploads the file through an OkHttp Callback, then passes the reply's
     * "data" string to upUserAvatar under id 2. That second call has its own listener, so case 2
     * of this activity's onHttpResponse is not involved.
     */
    private void upimgfile(File file){
        EducationHttpRequest.upFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure is only logged. The user sees no message, and the screen is
                // not refreshed.
                Log.d("文件上传","服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject res = JSON.parseObject(response.body().string());

                EducationHttpRequest.upUserAvatar(res.getString("data"), 2, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int id, String responseStr, Exception e) {
                        // The event is posted without checking e, so the screen reloads whether or
                        // not the avatar update succeeded.
                        LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
                    }
                });
            }
        });
    }

    @Override
    public void onHttpResponse(int id, String responseStr, Exception e) {
        // A failed request leaves the fields and avatar as they were.
        if (e != null) return;
        JSONObject jsonObject = JSON.parseObject(responseStr);
        switch (id) {
            case 1:
                JSONObject userobj = jsonObject.getJSONObject("data");
                user.setId(userobj.getLong("id"));
                user.setAvatar(userobj.getLong("avatar"));
                user.setName(userobj.getString("name"));
                user.setPassword(userobj.getString("password"));
                user.setAccount(userobj.getString("account"));
                tvnicename.setText("昵称:"+ user.getName());
                tvaccount.setText("帐号:"+ user.getAccount());
                // Builds the URL as server + "/downloadthumbImage/" + avatar id. For example,
                // avatar 42 gives ".../downloadthumbImage/42".
                String useradv = String.format("%s/%s",DataKeeper.getHttpServer() + "/downloadthumbImage",user.getAvatar());
                // thumbnail(0.05f) loads a 5%-size version first, and then the full bitmap
                // replaces it in the same ImageView.
                Glide.with(getBaseContext()).asBitmap().load(useradv).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        tvuseradv.setImageBitmap(resource);
                    }
                });
                break;
            case 2:

                break;
        }

    }
}
