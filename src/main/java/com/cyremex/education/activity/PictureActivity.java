/*
 * Shows a swipeable gallery of images passed in by intent, with a row of dots that tracks the
 * current page, and fills an info panel from a server request for either an essay (type 0) or a
 * farm (type 1). onCreate reads the extras, takes the device location, builds the views, and then
 * initData fires the requests, whose replies all come back to onHttpResponse keyed by request
 * code. Those replies fill the shared fields essay, farm, uid and loginuser, which the click
 * handlers read later. Navigation and sharing wait for farm, timeline sharing also needs loginuser
 * with an openid, and chat uses uid. Navigation hands Baidu or AMap an intent URI, and sharing
 * sends a WeChat request once Glide has loaded the first image as a thumbnail.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyremex.education.R;
import com.cyremex.education.adapter.MyViewPagerAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Essay;
import com.cyremex.education.model.Farm;
import com.cyremex.education.model.ImUser;
import com.cyremex.education.model.ItemObject;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.GPSUtil;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.LocationUtils;
import com.cyremex.education.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "PictureActivity";
    private Intent intent;
    private ViewPager viewPager;
    private LinearLayout points;
    /**
     * Index of the dot currently drawn as selected; it starts at 0 to match the first dot, which
     * initView highlights.
     */
    private int prePosition;
    private MyViewPagerAdapter myViewPagerAdapter;
    private ImageView closeaction, tvtochat, addcomment, ivfengxiang;

    private EditText comment_content;
    private ImageView useravatar;
    private TextView tvfans, tvreadTotal, tvcontent, tvwhere, tvtobuy, tvgotopinglen;
    /**
     * Id of the essay or farm being shown, taken from the "oid" extra and reused for the detail
     * request, likes and comments.
     */
    private String oid = "";
    /**
     * Set from the "createdUser" field of the type 0 or type 1 reply; it stays empty until one
     * arrives, so chat opens with an empty id before then.
     */
    private String uid = "";
    private IWXAPI api;

    private Essay essay;
    private Farm farm;//牧场
    /**
     * Device position as text, replaced by bd09 values in getLocationPoint; null when no fix was
     * found.
     */
    private String lon;
    private String lat;
    /**
     * Image URLs for the pager; the first entry also serves as the share thumbnail.
     */
    private String[] imglist;
    private int type = 0;//0,正常文章，1，外景
    /**
     * Built only from a request code 5 reply whose code is "200"; timeline sharing refuses to run
     * while it is null.
     */
    private ImUser loginuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_picture_activity);
        //注册微信
        WXAPIFactory.createWXAPI(super.getBaseContext(), null).registerApp("YOUR_WECHAT_APP_ID");
        // The registration is posted to the main looper so the observer is added on the main
        // thread. The observer ignores every event; each screen has its own, as LiveData binds an
        // observer to one owner.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("PictureActivityEvent").observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object event) {
            }
        }));
        intent = getIntent();
        // The "imgs" extra must be present and non-empty, as createIntent supplies it; a missing
        // list fails on pics.size(), and an empty one fails later in initView at
        // points.getChildAt(0).
        oid = intent.getStringExtra("oid");
        type = intent.getIntExtra("type", 0);
        ArrayList<String> pics = intent.getStringArrayListExtra("imgs");
        imglist = new String[pics.size()];
        for (int i = 0; i < pics.size(); i++) {
            imglist[i] = pics.get(i);
        }
        //获取位置
        this.getLocationPoint();
        initView();
        initData();
    }

    public void initView() {
        tvtobuy = (TextView) findViewById(R.id.tvtobuy);
        tvtochat = (ImageView) findViewById(R.id.tvtochat);
        closeaction = (ImageView) findViewById(R.id.closeaction);
        useravatar = (ImageView) findViewById(R.id.useravatar);
        tvfans = (TextView) findViewById(R.id.tvfans);
        tvreadTotal = (TextView) findViewById(R.id.tvreadTotal);
        tvcontent = findViewById(R.id.tvcontent);
        tvwhere = findViewById(R.id.tvwhere);
        tvtobuy = findViewById(R.id.tvtobuy);
        tvgotopinglen = findViewById(R.id.tvgotopinglen);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter gets the same array that sets the dot count, so the pages and dots match
        // index for index.
        myViewPagerAdapter = new MyViewPagerAdapter(this, imglist);
        viewPager.setAdapter(myViewPagerAdapter);
        points = (LinearLayout) findViewById(R.id.points);
        addcomment = findViewById(R.id.addcomment);
        comment_content = findViewById(R.id.comment_content);
        ivfengxiang = findViewById(R.id.ivfengxiang);
        //创建的小圆点个数和图片数量相同
        for (int i = 0; i < imglist.length; i++) {
            // One 20 by 20 dot per image, each with a left margin of 10, all drawn unselected at
            // first.
            ImageView imageView2 = new ImageView(this);
            imageView2.setBackgroundResource(R.drawable.point_back);//设置原点图片

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);//设置宽高相同
            layoutParams.leftMargin = 10;
            imageView2.setLayoutParams(layoutParams);
            points.addView(imageView2);
        }
        //给第一个点添加不同颜色
        points.getChildAt(0).setBackgroundResource(R.drawable.point_white);
        //初始显示的位置
        viewPager.setCurrentItem(0);
        // All these views share this activity as listener, and onClick tells them apart by view
        // id.
        closeaction.setOnClickListener(this);
        tvfans.setOnClickListener(this);
        tvgotopinglen.setOnClickListener(this);
        tvtochat.setOnClickListener(this);
        addcomment.setOnClickListener(this);
        tvtobuy.setOnClickListener(this);
        ivfengxiang.setOnClickListener(this);
        tvwhere.setOnClickListener(this);
    }

    /**
     * Sends up to three requests, and every reply lands in onHttpResponse: code 1 for an essay,
     * code 2 for a farm, and code 5 for the logged-in user, which is sent whatever the type.
     */
    public void initData() {
        // Type 0 asks for the essay under request code 1, type 1 for the farm under code 2.
        // Navigation, buying and sharing are hidden for type 0 because those rely on farm data.
        if (type == 0) {
            tvwhere.setVisibility(View.GONE);
            tvtobuy.setVisibility(View.GONE);
            ivfengxiang.setVisibility(View.GONE);
            //获取当前的文章信息
            EducationHttpRequest.getEssaybyid(Long.parseLong(oid), 1, this);
        }
        if (type == 1) {
            EducationHttpRequest.GetFarmById(oid, 2, this);
        }
        //为viewpager添加页面滚动事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The page position modulo the image count picks the dot. The old dot is reset
                // before the new one is lit, so exactly one dot stays white; with 3 images,
                // scrolling at position 2 clears the dot at prePosition and lights dot 2.
                int currentPosition = position % imglist.length;//得到当前页面标记
                points.getChildAt(prePosition).setBackgroundResource(R.drawable.point_back);//恢复初始未选中状态
                points.getChildAt(currentPosition).setBackgroundResource(R.drawable.point_white);//设置当前被选中
                prePosition = currentPosition;//记录前一个标记
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //更新用户的信息
        EducationHttpRequest.getLoginUserInfo(5, this);
    }

    @Override
    public void onClick(View v) {
        // Branches on the id of the clicked view; ids not listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.ivfengxiang:
                // farm is null for type 0 screens and until the farm reply arrives, so the share
                // menu does not open then.
                if (farm == null) break;
                List<ItemObject> objectList = new ArrayList<ItemObject>();
                objectList.add(new ItemObject(1L, "分享到朋友圈"));
                objectList.add(new ItemObject(2L, "分享到微信好友"));
                // Item id 1 shares a web page to the timeline and id 2 sends a mini-program card
                // to a chat.
                FarmItemDialog farmItemDialog = new FarmItemDialog(this, objectList, "选择分享到", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int id, ItemObject itemObject) {
                        if (itemObject.getId() == 1) {
                            showFxItemDialog();
                        }
                        if (itemObject.getId() == 2) {
                            fengxinagwx();
                        }
                    }
                });
                farmItemDialog.show();
                break;
            case R.id.tvwhere:
                if (farm == null) break;
                List<ItemObject> objects = new ArrayList<ItemObject>();
                objects.add(new ItemObject(1L, "百度地图导航"));
                objects.add(new ItemObject(2L, "高德地图导航"));
                FarmItemDialog farmItemDialog1 = new FarmItemDialog(this, objects, "选择导航工具", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int id, ItemObject itemObject) {
                        if (itemObject.getId() == 1) {
                            // The farm's own lat and lon go straight to Baidu, and the origin is
                            // the device position from the fields.
                            openBaiduMap(Double.parseDouble(farm.getLat()), Double.parseDouble(farm.getLon()), farm.getFramName());
                        }
                        if (itemObject.getId() == 2) {
                            //先进行转换，因为目前高德地图是火星坐标系
                            double[] cl = GPSUtil.bdToGaoDe(Double.parseDouble(farm.getLat()), Double.parseDouble(farm.getLon()));
                            // The second element of the converted pair goes in as lon and the
                            // first as lat, matching openGaoDeMap's parameter order.
                            openGaoDeMap(cl[1], cl[0], "我们去郊游", farm.getFramName());
                        }
                    }
                });
                farmItemDialog1.show();

                break;
            case R.id.closeaction:
                finish();
                break;
            case R.id.addcomment:
                // Empty text returns before any request, so a blank click only enables the field;
                // request code 4 brings back a reply that clears it.
                comment_content.setEnabled(true);
                if (comment_content.getText().toString().equals("")) {
                    return;
                }
                EducationHttpRequest.addComment(oid, "0", comment_content.getText().toString(), 2, 4, this);
                break;
            case R.id.tvfans:
                //点击点赞按钮
                if (type == 0) {
                    // The first argument tells the server what kind of item is liked: 2 for an
                    // essay, 1 for a farm. Code 3 has no case in onHttpResponse, so the reply is
                    // ignored.
                    EducationHttpRequest.fansforessay(2, oid, 3, this);
                    // The counter goes up on screen at once, without waiting for the server; for
                    // example "12" becomes "13". Text that is not an integer makes parseInt throw
                    // NumberFormatException.
                    String next = String.valueOf(Integer.parseInt(tvfans.getText().toString()) + 1);
                    tvfans.setText(next);
                }
                if (type == 1) {
                    EducationHttpRequest.fansforessay(1, oid, 3, this);
                    String next = String.valueOf(Integer.parseInt(tvfans.getText().toString()) + 1);
                    tvfans.setText(next);
                }
                break;
            case R.id.tvgotopinglen:
                // Opens the comment list for the same oid used for likes and new comments.
                CommonUtil.toActivity(PictureActivity.this, CommentActivity.createIntent(super.getBaseContext(), oid));
                break;
            case R.id.tvtochat:
                CommonUtil.toActivity(PictureActivity.this, ChatActivity.createIntent(super.getBaseContext(), uid));
                break;
        }
    }

    /**
     * 调起高德地图导航功能，如果没安装高德地图，会进入异常
     *
     * @param lon
     * @param lat
     * @param sourceApplication
     * @param poiname
     */
    private void openGaoDeMap(double lon, double lat, String sourceApplication, String poiname) {
        try {
            // lat and lon are placed in the query as passed, so the caller must have already
            // converted them into the system this map expects.
            Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=" + "XX" + "&poiname=" + poiname + "&lat=" + lat + "&lon=" + lon + "&dev=" + "0");
            CommonUtil.toActivity(PictureActivity.this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 调起百度地图路径规划功能，如果没安装百度地图，会进入异常
     *
     * @param lat
     * @param lng
     * @param name
     */
    private void openBaiduMap(double lat, double lng, String name) {
        try {
            // The route origin comes from the fields that getLocationPoint set, already in bd09. If
            // they are null, parseDouble throws and the catch block swallows it, so no map opens.
            String bdlat = this.lat;
            String bdlon = this.lon;
            // bd holds lon first and lat second, so writing bd[1] and then bd[0] puts the origin
            // in lat,lon order, the same order as the destination.
            double[] bd = {Double.parseDouble(bdlon), Double.parseDouble(bdlat)};
            Intent intent = Intent.getIntent("intent://map/direction?" + "origin=latlng:"
                    + String.valueOf(bd[1]) + "," + String.valueOf(bd[0]) + "|name:我的位置" +
                    "&destination=latlng:" + lat + "," + lng +
                    "|name:" + name +
                    "&mode=driving" +
                    "&referer=Autohome|GasStation#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end");
            CommonUtil.toActivity(PictureActivity.this, intent);
            // Reached only if building the intent and starting the activity did not throw.
            Log.e("GasStation", "百度地图客户端已经安装");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户当前定位
     */
    public void getLocationPoint() {
        // getLocations is read as "lon,lat"; a result with fewer than two parts, or a first part
        // of "0", counts as no fix and leaves lon and lat null.
        LocationUtils locationUtils = new LocationUtils();
        String location = locationUtils.getLocations(super.getBaseContext());
        String[] points = location.split(",");
        if (points.length > 1 & !points[0].equals("0")) {
            //经度
            lon = points[0];
            //纬度
            lat = points[1];
            String res = locationUtils.convertAddress(super.getBaseContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            String[] address = res.split(",");
            //坐标转换
            double[] bd = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
            // The raw GPS values are overwritten with bd09 values passed through retain6, which is
            // the form openBaiduMap expects for its origin.
            lon = String.valueOf(GPSUtil.retain6(bd[0]));
            lat = String.valueOf(GPSUtil.retain6(bd[1]));
            if (DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")) {
            }

        }
    }

    private void showFxItemDialog() {
        // Timeline sharing needs a logged-in user whose WeChat openid is set; each failed check
        // shows a toast and returns before anything is built.
        if (loginuser == null) {
            CommonUtil.showShortToast(super.getBaseContext(), "您还没有登录");
            return;
        } else {
            if (loginuser.getOpenid() == null || loginuser.getOpenid().equals("")) {
                CommonUtil.showShortToast(super.getBaseContext(), "请使用微信登录");
                return;
            }
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The shared page link carries the farm id as its fid parameter.
        webpageObject.webpageUrl = String.format("http://www.app-host.example/mobilepage/shop?fid=%s", farm.getId());

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        // The title joins the farm name and its general text with no separator.
        msg.title = farm.getFramName() + farm.getGeneral();
        msg.description = farm.getGeneral();
        String thumb = imglist[0];
        // The request is sent only inside onResourceReady, so it waits until the first image is
        // loaded; it is then scaled to 200 by 200 and converted into the message thumbnail bytes.
        Glide.with(super.getBaseContext()).asBitmap().load(thumb).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap thumb = Bitmap.createScaledBitmap(resource, 200, 200, true);
                msg.thumbData = CommonUtil.bmpToByteArray(thumb, false);
                api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WECHAT_APP_ID");
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id, which keeps it
                // different from one share to the next.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
                // The openid checked before the load began is attached to the request.
                req.userOpenId = loginuser.getOpenid();
                api.sendReq(req);
            }
        });
    }

    /**
     * Packs the three extras that onCreate reads; type 0 shows an essay and type 1 a farm, and
     * imgs must not be empty.
     */
    public static Intent createIntent(Context context, ArrayList<String> imgs, String oid, int type) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("imgs", imgs);
        intent.putExtra("oid", oid);
        intent.putExtra("type", type);
        return intent;
    }

    //分享到微信小程序
    public void fengxinagwx() {
        // Unlike timeline sharing, this path does not check loginuser; it needs only farm, which
        // the click handler has already checked.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = String.format("http://www.app-host.example/mobilepage/shop?fid=%s", farm.getId());
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // The mini-program page gets the farm id as sid, while the fallback web page uses fid.
        miniProgramObj.path = "/pages/shop/shop?sid=" + farm.getId();            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = String.format("我们去郊游分享给您%s", farm.getFramName());                  // 小程序消息title
        msg.description = String.format("我们去郊游分享给您%s", farm.getFramName());              // 小程序消息desc
        String thumb = imglist[0];

        // Same thumbnail flow as showFxItemDialog: load the first image, scale it to 200 by 200,
        // then send to the chat scene with no user openid.
        Glide.with(super.getBaseContext()).asBitmap().load(thumb).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap thumb = Bitmap.createScaledBitmap(resource, 200, 200, true);
                msg.thumbData = CommonUtil.bmpToByteArray(thumb, false);
                api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WECHAT_APP_ID");
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;          //  发送到聊天界面 WXSceneSession  朋友圈   WXSceneTimeline 收藏  WXSceneFavorite
                api.sendReq(req);
            }
        });
    }


    @Override
    public void onHttpResponse(int requestCode, String jsonData, Exception error) {
        // Failed requests are dropped silently, so the panel keeps its layout defaults and the
        // fields stay unset.
        if (error != null) return;
        // Parsed once for all codes; cases 1 and 2 read their payload under "data", while case 5
        // checks the top-level "code" first.
        JSONObject jsonObject = JSON.parseObject(jsonData);
        switch (requestCode) {
            case 1:
                jsonObject = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                String useravt = jsonObject.getString("userAvatar");
                // A missing likeCount or readCount shows as "0" instead of null.
                String likeCount = jsonObject.getString("likeCount") == null ? "0" : jsonObject.getString("likeCount");
                String readCount =jsonObject.getString("readCount") == null ? "0" : jsonObject.getString("readCount");
                String content = jsonObject.getString("content");
                this.uid = jsonObject.getString("createdUser");
                essay = new Essay();
                essay.setUserAvatar(useravt);
                essay.setLikeCount(likeCount);
                essay.setReadCount(readCount);
                essay.setContent(content);
                // The avatar URL has the form <server>/downloadthumbImage/<avatar>, and the bitmap
                // is set on the view once it loads.
                String useravtpic = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", essay.getUserAvatar());
                Log.e(TAG, useravtpic);
                Glide.with(this).asBitmap().load(useravtpic).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        useravatar.setImageBitmap(resource);
                    }
                });
                tvcontent.setText(essay.getContent());
                tvfans.setText(essay.getLikeCount());
                tvreadTotal.setText(essay.getReadCount());
                break;
            case 2:
                // Fills the farm model from the "data" object; lat and lon stay strings and are
                // parsed only when navigation runs.
                jsonObject = jsonObject.getJSONObject("data");
                Log.d(TAG, jsonObject.toString());
                // farm is assigned only by a requestCode 2 response. The share and navigation
                // handlers do nothing until it is.
                farm = new Farm();
                farm.setFramName(jsonObject.getString("framName"));
                farm.setId(jsonObject.getLong("id"));
                // The avatar is read as a long here, unlike the essay case, and its number is what
                // goes into the thumbnail URL below.
                farm.setUserAvatar(jsonObject.getLong("userAvatar"));
                farm.setLikeTotal(jsonObject.getString("likeTotal"));
                farm.setReadTotal(jsonObject.getString("readTotal"));
                farm.setGeneral(jsonObject.getString("general"));
                farm.setLon(jsonObject.getString("lon"));
                farm.setLat(jsonObject.getString("lat"));
                tvcontent.setText(farm.getGeneral());
                tvfans.setText(farm.getLikeTotal());
                tvreadTotal.setText(farm.getReadTotal());

                this.uid = jsonObject.getString("createdUser");
                String farmavtpic = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", farm.getUserAvatar());
                Glide.with(this).asBitmap().load(farmavtpic).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        useravatar.setImageBitmap(resource);
                    }
                });
                break;
            // A successful comment reply clears the input box and confirms with a toast.
            case 4:
                comment_content.setText("");
                CommonUtil.showShortToast(super.getBaseContext(), "成功添加评论");
                break;
            case 5:
                // Only code "200" builds loginuser; any other code leaves it as it was, null if it
                // was never set.
                String code = jsonObject.getString("code");
                if (code.equals("200")) {
                    JSONObject user = jsonObject.getJSONObject("data");
                    Log.d(TAG, user.toString());
                    loginuser = new ImUser();
                    loginuser.setId(user.getLong("id"));
                    loginuser.setOpenid(user.getString("openid"));
                    loginuser.setAvatar(user.getLong("avatar"));
                    loginuser.setName(user.getString("name"));
                }
                break;
        }

    }
}
