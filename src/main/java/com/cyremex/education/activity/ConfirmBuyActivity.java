/*
 * Shows a course-purchase confirmation screen built from intent extras and runs payment through
 * either WeChat or Alipay. createIntent packs seven string extras, onCreate reads them back, and
 * InitView binds them to the views and loads the course thumbnail. A tap on the buy button creates
 * a server order whose response arrives in onHttpResponse: the WeChat branch fetches prepay
 * parameters and sends a PayReq, while the Alipay branch hands the order string to zfbpay. zfbpay
 * runs the Alipay SDK on a worker thread and posts the result to mHandler. payType, set by the two
 * radio images, is the shared state that picks the branch.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.PayResult;

import java.text.SimpleDateFormat;
import java.util.Map;

public class ConfirmBuyActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    /**
     * Value of msg.what that marks the Alipay result message; mHandler ignores any message with
     * another value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private TextView tvcontent;
    private TextView curriculumname;
    private ImageView ivcurriculumimg;
    private TextView vtfarmname;
    private TextView ivcurrculummoney;
    private ImageView zfbradio ;
    private ImageView wxradio ;
    private TextView tvbuycurriculum;
    private ImageView ivgoback ;
    private ImageView ivchat;
    private String cid ;
    private String cname ;
    private String cimg ;
    private String cmoney ;
    private String  farmname ;
    private String  uid  ;
    private String  desc ;
    /**
     * The Handler is built while the activity's fields are initialised on the main thread, so
     * handleMessage runs there and can show toasts and call finish.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: { // 支付宝支付
                    // msg.obj holds the Map that payV2 returned in zfbpay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult(); // 同步返回需要验签的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Both branches call finish, so the screen closes whether or not the
                        // payment went through; any status other than "9000", null included, takes
                        // the failure branch.
                        CommonUtil.showShortToast(getBaseContext(),"支付成功");
                        finish();
                    } else {
                        CommonUtil.showShortToast(getBaseContext(),"支付失败");
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Starts at 0, so WeChat is used if the user taps buy without choosing a method.
     */
    private Integer payType = 0 ; // 0 为微信支付 ；1为支付宝支付 ；
    private IWXAPI api ;


    /**
     * The extra keys must match the ones onCreate reads back. cid must hold a decimal long,
     * because onClick parses it when the user buys.
     */
    public static Intent createIntent(Context context,
                                      String cid ,
                                      String cname ,
                                      String cimg ,
                                      String cmoney ,
                                      String farmname,
                                      String uid ,
                                      String desc ){
        return new Intent(context,ConfirmBuyActivity.class)
                .putExtra("cid",cid)
                .putExtra("cname",cname)
                .putExtra("cimg",cimg)
                .putExtra("cmoney",cmoney)
                .putExtra("farmname",farmname)
                .putExtra("uid",uid)
                .putExtra("desc",desc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before InitView because InitView copies them into the views; a
        // missing extra comes back as null.
        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");
        cimg = getIntent().getStringExtra("cimg");
        cmoney = getIntent().getStringExtra("cmoney");
        farmname = getIntent().getStringExtra("farmname");
        uid = getIntent().getStringExtra("uid");
        desc = getIntent().getStringExtra("desc");
        setContentView(R.layout.activity_confirm_buy);
        InitView();
    }


    private void InitView() {
        tvcontent = findViewById(R.id.tvcontent);
        curriculumname = findViewById(R.id.curriculumname);
        ivcurriculumimg = findViewById(R.id.ivcurriculumimg);
        vtfarmname = findViewById(R.id.vtfarmname);
        ivcurrculummoney = findViewById(R.id.ivcurrculummoney);
        zfbradio = findViewById(R.id.zfbradio);
        wxradio = findViewById(R.id.wxradio);
        tvbuycurriculum = findViewById(R.id.tvbuycurriculum);
        ivgoback = findViewById(R.id.ivgoback);
        ivchat = findViewById(R.id.ivchat);

        zfbradio.setOnClickListener(this);
        wxradio.setOnClickListener(this);
        tvbuycurriculum.setOnClickListener(this);
        ivgoback.setOnClickListener(this);
        ivchat.setOnClickListener(this);

        tvcontent.setText(desc);
        curriculumname.setText(cname);
        vtfarmname.setText(farmname);
        // The price is shown as given with "元" appended; it is never parsed as a number.
        ivcurrculummoney.setText(cmoney+"元");
        new SimpleDateFormat("yyyy-MM-dd hh");
        // The image path is the server address, then "/downloadthumbImage", then a slash and cimg;
        // for a cimg of "a.jpg" the URL ends in "/downloadthumbImage/a.jpg".
        String url = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", cimg);

        // A 5%-scale thumbnail loads first, and each bitmap that becomes ready is written straight
        // into ivcurriculumimg through the SimpleTarget.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivcurriculumimg.setImageBitmap(resource);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The two radio images swap drawables so that only the chosen payment method shows the
        // focused state.
        final Drawable focuse = getResources().getDrawable(R.drawable.radio_button_focuse);
        final Drawable normal = getResources().getDrawable(R.drawable.radio_button_normal);
        switch (view.getId()){
            case R.id.zfbradio:
                zfbradio.setImageDrawable(focuse);
                wxradio.setImageDrawable(normal);
                payType = 1;
                break;
            case R.id.wxradio:
                zfbradio.setImageDrawable(normal);
                wxradio.setImageDrawable(focuse);
                payType = 0;
                break;
            case R.id.tvbuycurriculum:
                // payType is only ever set to 0 or 1, so at most one of these two order requests
                // runs per tap.
                if(payType==0){
                    // The second argument, 2 here and 3 for Alipay, matches the request codes that
                    // onHttpResponse switches on. Long.parseLong throws NumberFormatException if
                    // cid is null or not numeric.
                    EducationHttpRequest.addEducationOrder(Long.parseLong(cid),2,this);
                }
                if(payType==1){
                    EducationHttpRequest.zfbaddEducationOrder(Long.parseLong(cid),3,this);
                }
                break;
            case R.id.ivgoback:
                finish();
                break;
            case R.id.ivchat:
                // The chat screen is opened for the uid passed in through the intent.
                CommonUtil.toActivity(ConfirmBuyActivity.this,
                        ChatActivity.createIntent(getBaseContext(), uid));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        // Both cases read the "data" field of the response: for code 2 it is the numeric order id,
        // for code 3 it is the order string the Alipay SDK expects.
        JSONObject jo = JSONObject.parseObject(result);
        switch (requestCode) {
            case 2:
                Long oid = jo.getLong("data");
                // The new order id is passed on to toPay, and its response comes back in the
                // nested listener below, not in this method.
                EducationHttpRequest.toPay(
                        oid
                        , "购买课程"
                        , 0
                        , new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, String result, Exception e) {
                                JSONObject jo = JSON.parseObject(result);
                                // A WeChat API object is created and stored in api on each prepay
                                // response.
                                api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WECHAT_APP_ID");
                                PayReq request = new PayReq();
                                request.appId = jo.getString("appid").toLowerCase();
                                request.appId = jo.getString("appid");
                                // Each PayReq field is copied from the matching lowercase key in
                                // the prepay response; sendReq hands the request to WeChat, and no
                                // result is handled in this method.
                                request.partnerId = jo.getString("partnerid");
                                request.prepayId= jo.getString("prepayid");
                                request.nonceStr= jo.getString("noncestr");
                                request.timeStamp= jo.getString("timestamp");
                                request.packageValue =jo.getString("package");
                                request.sign= jo.getString("sign");
                                request.extData	= "app data"; // optional
                                api.sendReq(request);
                            }
                        });
                break;
            case 3:
                String ostrt = jo.getString("data");
                // The order string goes on unchanged to the Alipay SDK.
                zfbpay(ostrt);
                break;

        }
    }


    /**
     * 支付宝支付业务
     */
    public void zfbpay(final String orderInfo) {


        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The PayTask is tied to this activity so the SDK can show its payment UI over it;
                // payV2 returns only after the payment flow ends.
                PayTask alipay = new PayTask(ConfirmBuyActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result is posted to mHandler instead of being handled here, because the
                // toast and finish in handleMessage have to run on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
