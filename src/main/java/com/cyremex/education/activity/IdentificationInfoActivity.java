/*
 * Runs the personal or company identification screen, chosen by the "type" extra (0 or 1), which
 * sets the title, placeholder picture and fee shown. On start it asks the server for the user's
 * existing record with request code 1: code "100" leaves the screen in add mode with the phone and
 * verification-code row shown, and code "200" switches to edit mode and fills in the stored name,
 * phone, status and picture. A picked picture is shrunk if large, uploaded, and its returned id
 * comes back through the "IdentificationInfoEvent" bus to the observer set up in onCreate. Adding
 * first verifies the SMS code (request 4) and only then submits (request 2), while editing submits
 * directly.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.cyremex.education.model.PartnerIdentification;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.FileParseUtils;
import com.cyremex.education.util.StringUtil;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles its own clicks and every server reply in onClick and onHttpResponse, telling replies
 * apart by the request code passed with each call.
 */
public class IdentificationInfoActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private ImageView ivgoback;
    private EditText etphone;
    private LinearLayout ltphone,ltstate;
    private TextView getphonepwd;
    private TextView personyanzhang;
    private TextView qyyanzhang;
    private TextView tvaddidentification,tvstatus;
    private TextView tvphone, tvcompanyname; //企业名称
    private EditText etyzm;
    private ImageView ivaddimage;
    private TextView tvtitle;

    /**
     * The fee shown in tvmoney; InitView sets it to 2 for type 0 and 5 for type 1, and any other
     * type keeps this default.
     */
    private int money = 2;

    /**
     * True means add mode. It becomes false only when the reply to request 1 has code "200", in
     * the same branch that sets id.
     */
    private Boolean addaction=true;
    /**
     * The stored record's id, filled in from the request 1 reply and parsed as a long only in edit
     * mode.
     */
    private String id="";


    /**
     * The int passed here becomes the type field in onCreate, where a missing extra reads as 0.
     */
    public static Intent createIntent(Context context, int type) {
        return new Intent(context, IdentificationInfoActivity.class)
                .putExtra("type", type);
    }

    /**
     * 0 selects personal and 1 selects company identification; it is also sent with a new
     * submission in the request 4 reply branch.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification_info);
        type = super.getIntent().getIntExtra("type", 0);
        InitView();
        // LiveData.observe must be called on the main thread. The observer receives the image id
        // posted by upimgfile, stores it as the submitted image and shows its thumbnail; it is
        // removed when the screen is destroyed.
        // The bus hands its last value, an upload of an earlier visit, to a new observer: skipped.
        Object earlier = LiveDataBus.getInstance("IdentificationInfoEvent").getValue();
        new Handler(Looper.getMainLooper()).post(() ->
                LiveDataBus.getInstance("IdentificationInfoEvent").observe(this,
                        o -> {
                            if (o == earlier) {
                                return;
                            }
                            // Replacing zjid means the next submission uses the newly uploaded
                            // picture instead of the stored one.
                            zjid=(String) o;
                            String url = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", o);
                            // The URL is the server base followed by "/downloadthumbImage/" and
                            // the image id. Glide first shows a copy at 5% of the full size before
                            // the full thumbnail arrives.
                            Glide.with(super.getBaseContext()).asBitmap().load(url).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    ivzjinifno.setImageBitmap(resource);//加载到 Imageview
                                }
                            });
                        }));
    }

    /**
     * Shows either the placeholder drawable for the type or the thumbnail of the picture to be
     * submitted.
     */
    ImageView ivzjinifno;
    /**
     * Must run after type has been read, because the title, picture and fee depend on it.
     */
    private void InitView() {
        tvstatus=(TextView) findViewById(R.id.tvstatus);
        tvaddidentification = (TextView) findViewById(R.id.tvaddidentification);
        // Bound to the same view as etphone, so the number entered to receive a code is also the
        // number checked and submitted.
        tvphone=(TextView)  findViewById(R.id.etphone);
        tvcompanyname=(TextView)  findViewById(R.id.tvcompanyname);
        etyzm=(EditText)  findViewById(R.id.etyzm);
        ltphone=(LinearLayout)  findViewById(R.id.ltphone);
        ltstate=(LinearLayout)  findViewById(R.id.ltstate);
        tvmoney = findViewById(R.id.tvmoney);
        ivzjinifno = findViewById(R.id.ivzjinifno);

        tvtitle = findViewById(R.id.tvtitle);
        ivzjinifno = findViewById(R.id.ivzjinifno);
        ivaddimage = findViewById(R.id.ivaddimage);
        ivgoback = findViewById(R.id.ivgoback);
        etphone = findViewById(R.id.etphone);
        getphonepwd = findViewById(R.id.getphonepwd);


        // A type other than 0 or 1 matches neither branch and keeps the layout's own title and
        // picture.
        if(type==0){
            money = 2;
            Drawable drawable = getResources().getDrawable(R.drawable.sfz_bg);
            tvtitle.setText("个人认证");
            ivzjinifno.setImageDrawable(drawable);
        }
        if(type==1){
            money = 5;
            Drawable drawable = getResources().getDrawable(R.drawable.yyzzbg_1);
            tvtitle.setText("企业认证");
            ivzjinifno.setImageDrawable(drawable);
        }
        // For type 1 this shows "￥5".
        tvmoney.setText(String.format("￥%s", money));


        ivaddimage.setOnClickListener(this);
        tvaddidentification.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        getphonepwd.setOnClickListener(this);

        // Asks for the existing record. Its reply, handled under request code 1, decides between
        // add and edit mode.
        EducationHttpRequest.getLoginIdentification(1,this);
    }

    private TextView tvmoney;



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getphonepwd:
                String phone = etphone.getText().toString();
                // An invalid number stops here, before the button text changes or a code is
                // requested.
                if(StringUtil.isPhone(phone)==false){
                    alertmsg("手机号码输入错误");
                    return;
                }
                getphonepwd.setText("验证码已发");
                EducationHttpRequest.getMobileCode(phone,3,this);
                break;
            case R.id.ivaddimage:
                // Exactly one picture may be chosen; the choice comes back in onActivityResult
                // under CHOOSE_REQUEST.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;

            case R.id.ivgoback:
                finish();
                break;
            case R.id.tvaddidentification:
                // Checks run in order (name, phone, code, picture), and the first empty one shows
                // its message and stops.
                String companyname=tvcompanyname.getText().toString();
                String  companyphone=  tvphone.getText().toString();
                String companyyacode=etyzm.getText().toString();

                if(companyname.equals("")){
                    alertmsg("公司名不能为空");
                    return;
                }
                if(companyphone.equals("")){
                    alertmsg("手机号码不能为空");
                    return;
                }

                // The code is needed only in add mode, because edit mode hides the phone and code
                // row.
                if( addaction==true&&companyyacode.equals("")){
                    alertmsg("验证码不能为空");
                    return;
                }
                // zjid is empty until an upload finishes or a stored record supplies an image.
                if( zjid.equals("")){
                    alertmsg("请上传证件图片");
                    return;
                }

                PartnerIdentification partnerIdentification=new PartnerIdentification();
                partnerIdentification.setName(companyname);
                partnerIdentification.setPhome(companyphone);
                partnerIdentification.setImage(zjid);
                // In add mode this object is not sent. The request 4 reply builds a new one from
                // the fields once the code is accepted.
                if(addaction==true) {
                    EducationHttpRequest.validmoblecode(companyphone, companyyacode, 4, this);
                }

               if(addaction==false) {
                   // id is always set here, because addaction becomes false only in the branch
                   // that assigns id. Its reply uses request code 1, so it is handled by the
                   // record-loading branch.
                   partnerIdentification.setId(Long.parseLong(id));
                   EducationHttpRequest.editPartnerIdentification(partnerIdentification, 1, this);
               }
               break;
        }
    }

    /**
     * Returns the shown dialog so callers can attach a dismiss listener, as the request 2 reply
     * does to close the screen.
     */
    public AlertDialog alertmsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.show();
        // If the dialog's internal fields cannot be found or read, the stack trace is printed and
        // the dialog keeps its default message colour.
        try {
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(alertDialog);
            //通过反射修改message颜色
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Only works after show(), because the button does not exist before that.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.GRAY);
        return alertDialog;
    }
    /**
     * Id of the picture to submit, set by the upload observer or by the stored record.
     */
    private String zjid="";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia localMedia : selectList
            ) {
                try {
                    // Size in bytes. For example, 1,200,000 bytes is about 1171.9 KB, which is
                    // over 1000, so the picture is scaled.
                    long length = new File(localMedia.getPath()).length();
                    File file_select = new File(localMedia.getPath());
                    double filesize = (double) length;
                    // 大于1000KB的图片先缩放到最长边720再上传
                    if (filesize / 1024 > 1000) {
                        Uri contentUri = FileParseUtils.getImageContentUri(super.getBaseContext(), file_select);
                        // Without a content URI the whole result is dropped and nothing is
                        // uploaded.
                        if (contentUri == null) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(contentUri));
                        int width;
                        // Takes the longer side so that the scale makes it 720 pixels whatever the
                        // orientation.
                        if (bitmap.getHeight() > bitmap.getWidth()) {
                            width = bitmap.getHeight();
                        } else {
                            width = bitmap.getWidth();
                        }

                        // For a 3000×4000 picture the scale is 720/4000 = 0.18, giving 540×720.
                        double scale = 720.00 / width;
                        int scaledWidth = (int) (bitmap.getWidth() * scale);
                        int scaledHeight = (int) (bitmap.getHeight() * scale);
                        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                        upimgfile(FileParseUtils.bitmapToFile(bitmap1, super.getBaseContext()));
                    } else {
                        upimgfile(file_select);
                    }
                } catch (FileNotFoundException e) {
                    // If the stream cannot be opened, the picture is not uploaded and zjid keeps
                    // its old value.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the file and posts the server's "data" field, the image id, to the bus. The observer
     * in onCreate then stores it and shows its thumbnail.
     */
    private void upimgfile(File file) {
        EducationHttpRequest.upFile(file, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A failed upload is only logged; the user sees no message and zjid is unchanged.
                Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                JSONObject object = JSON.parseObject(response.body().string());
                LiveDataBus.getInstance("IdentificationInfoEvent").postValue(object.getString("data"));
            }
        });
    }

    @Override
    public void onHttpResponse(int reqcode, String response, Exception e) {
        // Any request error is dropped without a message to the user.
        if (e != null) return;
        JSONObject obj = JSON.parseObject(response);
        switch (reqcode) {
            case 1:
                String code = obj.getString("code");

                // Code "100" means no record exists, so the screen stays in add mode and shows the
                // phone and code entry.
                if(code.equals("100")){
                    addaction=true;
                    ltstate.setVisibility(View.GONE);
                    ltphone.setVisibility(View.VISIBLE);
                }
                // Code "200" means a record exists, so the screen switches to edit mode and fills
                // the fields from "data".
                if(code.equals("200")){
                    ltstate.setVisibility(View.VISIBLE);
                    ltphone.setVisibility(View.GONE);
                    addaction=false;
                    JSONObject dataobject = obj.getJSONObject("data");
                    id=dataobject.getString("id");
                    String name = dataobject.getString("name");
                    String phome = dataobject.getString("phome");
                    String image = dataobject.getString("image");
                    // Only status 0 (pending) and 1 (approved) set text; any other value leaves
                    // the layout's text in place.
                    int status =dataobject.getInteger("status");
                    if (status==0){
                        tvstatus.setText("认证审核中，请稍候");
                    }
                    if (status==1){
                        tvstatus.setText("认证通过");
                   }

                    tvcompanyname.setText(name);
                    tvphone.setText(phome);

                   // Uses the stored image unless the user uploads a new one before submitting.
                   zjid=image;
                    String url = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", image);
                    Glide.with(super.getBaseContext()).asBitmap().load(url).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            ivzjinifno.setImageBitmap(resource);//加载到 Imageview
                        }
                    });
                }

                break;
            case 2:
                String statuscode = obj.getString("code");
                // The screen closes on both success and failure, once the user has closed the
                // dialog.
                if (statuscode.equals("200")) {
                    alertmsg("成功提交认证信息").setOnDismissListener(dialog -> finish());
                } else {
                    alertmsg("认证失败").setOnDismissListener(dialog -> finish());

                }
                break;
            case 4:
                String result = obj.getString("code");
                // Only after the code is accepted is the identification created, using the current
                // field values and zjid.
                if (result.equals("200")) {
                    String name=tvcompanyname.getText().toString();
                    String phone=tvphone.getText().toString();
                    PartnerIdentification partnerIdentification=new PartnerIdentification();
                    partnerIdentification.setName(name);
                    partnerIdentification.setPhome(phone);
                    partnerIdentification.setImage(zjid);
                    // Type is set only on this add path; the edit path does not send it.
                    partnerIdentification.setType(type);
                    //提交认证信息
                    EducationHttpRequest.addPartnerIdentification(partnerIdentification, 2, this);
                } else {
                    // The screen stays open so the user can correct the code and try again.
                    alertmsg("验证码错误");
                }
                break;
        }

    }


}
