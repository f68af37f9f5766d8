/*
 * Shows one task on a single screen and lets the user act on it in one of three modes chosen by
 * the "type" extra: 0 for a public task, 1 for the user's own accepted task and 2 for reviewing a
 * submitted task. onCreate reads the extras, resolves the device position, binds the views and
 * then sends one detail request. Its response comes back through onHttpResponse under its request
 * id, fills the views, and stores the task URL, QR image id, publisher id and publisher account in
 * fields. Button taps in onClick read those fields to open the browser, copy share text, recognise
 * the QR image, open a chat, or send accept, finish and audit requests. A result image picked from
 * the gallery is uploaded first, and its id is kept for the later accept or finish call.
 */
package com.cyremex.education.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.MyTask;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.GPSUtil;
import com.cyremex.education.util.LocationUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The activity is also the listener for the requests it sends. Each request carries its own
 * integer id (100, 101, 120, 200, 201, 500), and onHttpResponse switches on that id to decide how
 * to read the response.
 */
public class TaskSmallActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {

    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = TaskSmallActivity.this.getClass().getSimpleName();

    /**
     * Builds the launching intent. onCreate reads these two extras back under the same keys, and a
     * missing type falls back to 0, the public-task mode.
     */
    public static Intent createIntent(Context context, String taskid, int type) {
        return new Intent(context, TaskSmallActivity.class).putExtra("taskid", taskid).putExtra("type", type);
    }


    private ImageView      ivgoback;
    private TextView       firstLayout_xycontent;
    private ImageView      ivtaskType;
    private TextView       tvtaskType;
    private TextView       tvtaskMoney;
    private TextView       tvuserName;
    private TextView       tvDistance;
    private TextView       tvtaskInfo;
    private TextView       tvlastTime;
    private ImageView      ivsampleimg;
    private TextView       tvtaskurl;
    private ImageView      ivupsampleimg;
    private TextView       firstLayout_taskcontent;
    private ImageView      taskurlimg;
    private TextView       tvtaskstate;
    private TextView       tvtasknum;
    private TextView       tvewmtp;
    private LinearLayout   layoutbut;
    private TextView       tvbtnOpenBrowser;
    private ImageView      ivbutupimg;
    private TextView       tvbutcontact;
    private TextView       tvbutaccepttask;
    private String         taskid;
    /**
     * Status code from the last detail response. Its values mean different things in the
     * public-task response (0 to 7) and the own-task response (1 to 5).
     */
    private int            taskState;
    /**
     * Screen mode from the intent: 0 public task, 1 own task, 2 review. It picks the detail
     * request, the button labels and what each button sends.
     */
    private int            type;
    /**
     * Starts empty, so the lines appended in initData make up the whole rules text.
     */
    private String         xycontent  = "";
    /**
     * Set by getLocalPoint and sent with the public-task request. They stay null when the position
     * string has no comma.
     */
    private String lat;
    private String lon;

    /**
     * Task link from the detail response, opened by the browser button. It is empty until that
     * response arrives.
     */
    private String taskurl = "";
    /**
     * Image id of the task URL picture, used both for display and as the QR recognition input. ""
     * and "0" mean there is nothing to recognise.
     */
    private String rqimgid = "";
    /**
     * Id returned by the upload in onActivityResult. It stays "" until an upload succeeds, and it
     * decides whether accepting a public task also submits a result.
     */
    private String checkingResultImg = "";
    /**
     * Publisher id from the detail response, passed to the chat screen.
     */
    private String userid = "";
    /**
     * Publisher account from the detail response, sent when the chat is opened.
     */
    private String useraccount;

    /**
     * Reads the current position as a "lon,lat" string and stores both parts. When a geocoded
     * address exists for that point, the pair is converted with GPSUtil.gps84_To_bd09 and retain6
     * before it is stored.
     */
    private void getLocalPoint(){
        LocationUtils instance = LocationUtils.getInstance();
        String locations = instance.getLocations(super.getBaseContext());
        // Longitude comes first: "116.4,39.9" gives lon "116.4" and lat "39.9". Both parts must
        // parse as doubles for the calls below.
        String[] split = locations.split(",");
        if(split.length > 1){
            lon = split[0];
            lat = split[1];
            Log.d("转换前",String.format("%s:%s",lon,lat));
            instance.convertAddress(super.getBaseContext(), Double.parseDouble(lon),Double.parseDouble(lat));
            Address address = instance.getAddress(super.getBaseContext(),Double.parseDouble(lon),Double.parseDouble(lat));
            // The conversion runs only inside this branch, so a position with no address is sent
            // in its raw form.
            if(address != null){
                String adminArea = address.getAdminArea();
                String subLocality = address.getSubLocality();
                String featureName = address.getFeatureName();
                double bd_lon =Double.parseDouble(lon);
                double bd_lat = Double.parseDouble(lat);

                // The converted pair comes back in the same lon, lat order. Each value is stored
                // back as a string.
                double[] gps84_To_bd09 = GPSUtil.gps84_To_bd09(bd_lon, bd_lat);
                lon = String.valueOf(GPSUtil.retain6( gps84_To_bd09[0] ));
                lat = String.valueOf(GPSUtil.retain6( gps84_To_bd09[1] ));
                Log.d("转换后",String.format("%s:%s",lon,lat));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_small);
        Intent intent = super.getIntent();
        taskid = intent.getStringExtra("taskid");
        type = intent.getIntExtra("type",0);
        // Order matters here. The position is resolved before initData because the public-task
        // request sends lon and lat. The views are bound before initData writes labels into them.
        getLocalPoint();
        initView();
        initData();
    }


    /**
     * Binds every view and routes the clickable ones to onClick. It must run before any response
     * handler or label change touches these fields.
     */
    public void initView() {
        ivgoback = findViewById(R.id.ivgoback);
        firstLayout_xycontent = findViewById(R.id.firstLayout_xycontent);
        ivtaskType = findViewById(R.id.ivtaskType);
        tvtaskType = findViewById(R.id.tvtaskType);
        tvtaskMoney = findViewById(R.id.tvtaskMoney);
        tvuserName = findViewById(R.id.tvuserName);
        tvDistance = findViewById(R.id.tvDistance);
        tvtaskInfo = this.findViewById(R.id.tvtaskInfo);
        tvlastTime = findViewById(R.id.tvlastTime);
        ivsampleimg = findViewById(R.id.ivsampleimg);
        tvtaskurl = findViewById(R.id.tvtaskurl);
        ivupsampleimg = findViewById(R.id.ivupsampleimg);
        firstLayout_taskcontent = findViewById(R.id.firstLayout_taskcontent);
        taskurlimg = findViewById(R.id.taskurlimg);
        tvtaskstate = findViewById(R.id.tvtaskstate);
        tvtasknum = findViewById(R.id.tvtasknum);
        tvewmtp = findViewById(R.id.tvewmtp);
        layoutbut = findViewById(R.id.layoutbut);
        tvbtnOpenBrowser = findViewById(R.id.tvbtnOpenBrowser);
        ivbutupimg = findViewById(R.id.ivbutupimg);
        tvbutcontact = findViewById(R.id.tvbutcontact);
        tvbutaccepttask = findViewById(R.id.tvbutaccepttask);

        ivgoback.setOnClickListener(this);
        tvewmtp.setOnClickListener(this);
        layoutbut.setOnClickListener(this);
        tvbtnOpenBrowser.setOnClickListener(this);
        ivbutupimg.setOnClickListener(this);
        tvbutcontact.setOnClickListener(this);
        tvbutaccepttask.setOnClickListener(this);
    }

    /**
     * Sets the button labels for the mode, fills the fixed rules text and sends one detail
     * request. That is id 100 with the position for public tasks, or id 120 for own and review
     * modes. Any other type sends nothing and leaves the screen unfilled.
     */
    public void initData() {
        if (type == 1) {
            // 我的任务
            tvbutaccepttask.setText("完成任务");
        }
        //审核
        if (type == 2) {
            // In review mode the contact button becomes the reject button and the accept button
            // becomes the approve button. onClick maps them to auditMyTask with 0 and 1.
            tvbutcontact.setText("审核不通过");
            tvbutaccepttask.setText("审核通过");
        }


        xycontent += "1、任务不收取任何费用，收费者一律都是骗子。\n";
        xycontent += "2、如遇虚假任务，请投诉。保留好证据，平台将核实处理。\n";
        xycontent += "3、完成任务提现时平台收取%5的服务费用。\n";
        xycontent += "4、请勿乱提交，有封号风险。\n";
        xycontent += "5、分享任务请先接任务，然后进入我的任务去复制内容分享，以免造成您的收入错误。\n";
        firstLayout_xycontent.setText(xycontent);
        if (type == 0) {
            EducationHttpRequest.getMainTaskById(taskid,lon,lat,100, this);
        }
        if (type == 1 || type == 2) {
            EducationHttpRequest.getMyTaskById(taskid, 120, this);
        }
    }


    @Override
    public void onClick(View v) {
        // Each case reads fields filled by the detail response. A tap before that response arrives
        // acts on the initial empty or null values.
        switch (v.getId()) {
            /**返回*/
            case R.id.ivgoback:
                this.finish();
                break;
            /**二维码识别*/
            case R.id.tvewmtp:
                // onHttpResponse switches the label to this text only for content-forwarding
                // tasks. The label itself therefore selects between copying share text and QR
                // recognition.
                if (tvewmtp.getText().equals("复制转发内容")) {
                    try {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        String text = firstLayout_taskcontent.getText().toString();
                        // The task content is used as a format template with one %s for the task
                        // id: content "join %s now" with id "42" copies "join 42 now". Content
                        // without %s is refused, and a template that String.format rejects lands
                        // in the catch with the same message.
                        if (text.indexOf("%s") == -1) {
                            CommonUtil.showShortToast(super.getBaseContext(), "分享内容不合规格");
                        } else {
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", String.format(firstLayout_taskcontent.getText().toString(), taskid)));
                            CommonUtil.showShortToast(super.getBaseContext(), "分享内容已经复制到剪辑板");
                            return;
                        }
                    } catch (Exception e) {
                        CommonUtil.showShortToast(super.getBaseContext(),"分享内容不合规格");
                    }
                } else {
                    // Recognition needs an image id, so "" (before the response) and "0" are
                    // skipped without a message. The result comes back as request 500.
                    if(!rqimgid.equals("") && !rqimgid.equals("0")){
                        EducationHttpRequest.getqrresult(rqimgid, 500, this);
                    }
                }
                break;
            /**打开浏览器*/
            case R.id.tvbtnOpenBrowser:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(taskurl);
                intent.setData(content_url);
                startActivity(intent);
                break;
            /**选择图片*/
            case R.id.ivbutupimg:
                // Picks exactly one image from the gallery. The result arrives in onActivityResult
                // under PictureConfig.CHOOSE_REQUEST, which that method checks.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.MULTIPLE)
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            /**联系对方*/
            case R.id.tvbutcontact:
                // In review mode this button rejects: auditMyTask with 0, answered as request 201.
                if (type == 2) {
                    EducationHttpRequest.auditMyTask(taskid, 0, 201, this);
                    return;
                }
                //普通世界 或者 我的任务 只是聊天
                Intent intent1 = ChatActivity.createIntent(super.getBaseContext(),userid);
                CommonUtil.toActivity(this, intent1);
                EducationHttpRequest.initFriendsLastCtime(useraccount, 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestId, String response, Exception error) {
                        Log.d(TAG,"打开聊天");
                    }
                });
                break;
            /**接受任务或者完成任务*/
            case R.id.tvbutaccepttask:
                if (type == 1) {
                    //跟我的任务
                    EducationHttpRequest.finishMytask(taskid, checkingResultImg, 101, this);
                    return;
                }
                if (type == 0) {
                    //跟世界任务
                    MyTask myTask = new MyTask();
                    myTask.setTaskId(taskid);
                    if(checkingResultImg != ""){
                        myTask.setTaskResultImage(checkingResultImg);
                        myTask.setTaskState(2);
                    }else{
                        myTask.setTaskState(1);
                    }
                    EducationHttpRequest.accepttask(myTask, 200, this);
                    return;
                }

                if (type == 2) {
                    //是审核情况下
                    EducationHttpRequest.auditMyTask(taskid, 1, 201, this);
                    return;
                }

                break;
        }
    }

    /** The result image picked through ivbutupimg is uploaded; its id goes with accepttask or finishMytask. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Uploads the first selected item's path. OkHttp runs these callbacks off the main
            // thread, so the new id is posted back with runOnUiThread before onClick can read it.
            // A failed upload only logs and leaves the previous id in place. The id is the "data"
            // field of the JSON body.
            EducationHttpRequest.upFile(new File(PictureSelector.obtainMultipleResult(data).get(0).getPath()), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "结果图片上传失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String id = JSON.parseObject(response.body().string()).getString("data");
                    runOnUiThread(() -> checkingResultImg = id);
                }
            });
        }
    }


    @Override
    public void onHttpResponse(int requestId, String response, Exception error) {
        // A failed request is dropped without a message. Otherwise the body must be JSON with a
        // "code" field, and only "200" counts as success for each request id.
        if (error != null) return;
        JSONObject jsonObject = JSON.parseObject(response);
        String code = jsonObject.getString("code");
        switch (requestId) {
            case 100:
                if (code.equals("200")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // The public-task response numbers task types 1 to 3, with 3 for content
                    // forwarding. The request 120 response uses 1 to 4, with 4 for forwarding. An
                    // unlisted value leaves the type icon and label as they are.
                    int taskType = data.getInteger("taskType");
                    String oneMoney = data.getString("oneMoney");
                    String pushUser = data.getString("pushUser");
                    userid = data.getString("createdUser");
                    taskurl = data.getString("taskUrl");
                    useraccount = data.getString("pushAccount");
                    Drawable drawable;
                    switch (taskType) {
                        case 1:
                            drawable = getResources().getDrawable(R.drawable.task_1);
                            ivtaskType.setImageDrawable(drawable);
                            tvtaskType.setText("跑腿代办");
                            break;
                        case 2:
                            drawable = getResources().getDrawable(R.drawable.task_3);
                            ivtaskType.setImageDrawable(drawable);
                            tvtaskType.setText("APP下载安装");
                            break;
                        case 3:
                            drawable = getResources().getDrawable(R.drawable.task_4);
                            ivtaskType.setImageDrawable(drawable);
                            tvtaskType.setText("内容转发");
                            // Content forwarding hides the browser button and relabels the QR
                            // button. onClick checks that label to switch the button into copy
                            // mode.
                            tvbtnOpenBrowser.setVisibility(View.GONE);
                            tvewmtp.setText("复制转发内容");
                            break;
                    }
                    // Only state 2 leaves the action buttons visible; states 0, 1 and 3 to 7 hide
                    // them. An unlisted state changes neither the buttons nor the label.
                    taskState = data.getInteger("taskState");
                    switch (taskState) {
                        case 0 :
                            layoutbut.setVisibility(View.GONE);
                            tvtaskstate.setText("草稿");
                            break;
                        case 1:
                            layoutbut.setVisibility(View.GONE);
                            tvtaskstate.setText("已托管赏金");
                            break;
                        case 2:
                            tvtaskstate.setText("任务派发中");
                            break;
                        case 3:
                            layoutbut.setVisibility(View.GONE);
                            tvtaskstate.setText("审核未通过");
                            break;
                        case 4:
                            layoutbut.setVisibility(View.GONE);
                            tvtaskstate.setText("已完成");
                            break;
                        case 5:
                            layoutbut.setVisibility(View.GONE);
                            tvtaskstate.setText("已过期");
                            break;
                        case 6:
                            layoutbut.setVisibility(View.GONE);
                            tvtaskstate.setText("任务锁定");
                            break;
                        case 7:
                            layoutbut.setVisibility(View.GONE);
                            tvtaskstate.setText("已经退款");
                            break;
                    }

                    String id = data.getString("id");
                    tvtasknum.setText(id);
                    String taskUrlImg = data.getString("taskUrlImg");
                    // The same image id is kept for QR recognition in onClick and loaded into
                    // taskurlimg further down.
                    rqimgid = taskUrlImg;
                    String s = "任务网址:" + taskurl;
                    tvtaskurl.setText(s);
                    tvtaskMoney.setText(oneMoney + "￥");
                    tvuserName.setText(pushUser);
                    String distance = data.getString("distance");
                    // Distance is compared in metres: 2500 shows "2.5km" and 800 shows "800.0m",
                    // because %s prints the double as is. Exactly 1000 stays in metres. The field
                    // must be numeric.
                    double v = Double.parseDouble(distance);
                    if(v > 1000){
                        tvDistance.setText(String.format("位置：%skm", v / 1000));
                    }else{
                        tvDistance.setText(String.format("位置：%sm", v));
                    }
                    String taskTotal = data.getString("taskTotal");
                    String taskfinishtotal = data.getString("taskfinishtotal");
                    tvtaskInfo.setText(String.format("共%s个 已经完成%s个", taskTotal, taskfinishtotal));
                    String surplustime = data.getString("surplustime");
                    tvlastTime.setText(String.format("%s", surplustime));

                    String taskContent = data.getString("taskContent");
                    firstLayout_taskcontent.setText(taskContent);

                    String taskSampleImg = data.getString("taskSampleImg");
                    if (taskSampleImg != null && !taskSampleImg.equals("0") && taskSampleImg != "") {
                        // Images load from the server address plus "/downloadImage/" plus the id:
                        // id "abc" gives "<server>/downloadImage/abc". null and "0" mean no image.
                        // thumbnail(0.05f) first shows a copy at 5% of full size.
                        taskSampleImg = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", taskSampleImg);
                        Glide.with(TaskSmallActivity.super.getBaseContext()).asBitmap().load(taskSampleImg).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivsampleimg.setImageBitmap(resource);
                            }
                        });
                    }

                    //加载任务网址图片
                    String taskUrlImgUrl = data.getString("taskUrlImg");
                    if (taskUrlImgUrl != null && !taskUrlImgUrl.equals("0") && taskUrlImgUrl != "") {
                        taskUrlImgUrl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", taskUrlImgUrl);
                        Glide.with(TaskSmallActivity.super.getBaseContext()).asBitmap().load(taskUrlImgUrl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                taskurlimg.setImageBitmap(resource);
                            }
                        });
                    }
                }
                break;
            case 101:
                if (code.equals("200")) {
                    // Completion accepted: shows a toast and closes the screen. A non-200 code
                    // leaves the screen open without a message.
                    CommonUtil.showShortToast(super.getBaseContext(), "任务状态已修改成过多成状态，等待发布人审核即可获得拥金");
                    this.finish();
                }
                break;
            case 120:
                if (code.equals("200")) {
                    // This response fills the same views as request 100, but with different keys:
                    // taskOneMoney, pushUserName, pushUserId, pushUserAccount, taskId and
                    // taskSampleImage.
                    JSONObject data = jsonObject.getJSONObject("data");
                    int taskType = data.getInteger("taskType");
                    String oneMoney = data.getString("taskOneMoney");
                    String pushUser = data.getString("pushUserName");
                    userid = data.getString("pushUserId");
                    taskurl = data.getString("taskUrl");
                    useraccount = data.getString("pushUserAccount");
                    Drawable drawable;
                    switch (taskType) {
                        case 1:
                            drawable = getResources().getDrawable(R.drawable.task_1);
                            ivtaskType.setImageDrawable(drawable);
                            tvtaskType.setText("跑腿代办");
                            break;
                        case 2:
                            drawable = getResources().getDrawable(R.drawable.task_2);
                            ivtaskType.setImageDrawable(drawable);
                            tvtaskType.setText("拉票点赞");
                            break;
                        case 3:
                            drawable = getResources().getDrawable(R.drawable.task_3);
                            ivtaskType.setImageDrawable(drawable);
                            tvtaskType.setText("APP下载安装");
                            break;
                        case 4:
                            drawable = getResources().getDrawable(R.drawable.task_4);
                            ivtaskType.setImageDrawable(drawable);
                            tvtaskType.setText("内容转发");
                            tvbtnOpenBrowser.setVisibility(View.GONE);
                            tvewmtp.setText("复制转发内容");
                            break;
                    }


                    //任务状态
                    taskState = data.getInteger("taskState");
                    // Own-task mode hides the buttons in states 2, 3 and 4. Review mode hides them
                    // only in state 3, so a reviewer still gets the buttons in states 2 and 4.
                    // States 1 and 5 only set the label.
                    switch (taskState) {
                        case 1:
                            tvtaskstate.setText("进行中");
                            break;
                        case 2:
                        if(type == 1){
                            layoutbut.setVisibility(View.GONE);
                        }
                            tvtaskstate.setText("已完成");
                            break;
                        case 3:
                            if(type == 1){
                                layoutbut.setVisibility(View.GONE);
                            }

                            if(type == 2){
                                layoutbut.setVisibility(View.GONE);
                            }


                            tvtaskstate.setText("审核通过");
                            break;
                        case 4:
                            if(type == 1){
                                layoutbut.setVisibility(View.GONE);
                            }
                            tvtaskstate.setText("审核不通过");
                            break;
                        case 5:
                            tvtaskstate.setText("任务过期");
                            break;
                    }

                    String id = data.getString("taskId");
                    tvtasknum.setText(id);
                    String taskUrlImg = data.getString("taskUrlImg");
                    rqimgid = taskUrlImg;
                    String s = "任务网址:" + taskurl;
                    tvtaskurl.setText(s);
                    tvtaskMoney.setText(oneMoney + "￥");
                    tvuserName.setText(pushUser);

                    // This response carries no distance, so the distance, info and time views show
                    // the finish count, remaining time and income instead.
                    tvDistance.setText(String.format("完成数量：%s个", data.getString("taskFinishTotal")));


                    String surplustime = data.getString("surplustime");
                    tvtaskInfo.setText(String.format("结束剩余时间：%s", surplustime));
                    tvlastTime.setText(String.format("收入：%s￥", data.getString("taskTotalMoney")));

                    String taskContent = data.getString("taskContent");
                    firstLayout_taskcontent.setText(taskContent);

                    String taskSampleImg = data.getString("taskSampleImage");
                    if (taskSampleImg != null && !taskSampleImg.equals("0") && taskSampleImg != "") {
                        taskSampleImg = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", taskSampleImg);
                        Glide.with(TaskSmallActivity.super.getBaseContext()).asBitmap().load(taskSampleImg).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivsampleimg.setImageBitmap(resource);
                            }
                        });
                    }

                    //加载任务网址图片
                    String taskUrlImgUrl = data.getString("taskUrlImg");
                    if (taskUrlImgUrl != null && !taskUrlImgUrl.equals("0") && taskUrlImgUrl != "") {
                        taskUrlImgUrl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", taskUrlImgUrl);
                        Glide.with(TaskSmallActivity.super.getBaseContext()).asBitmap().load(taskUrlImgUrl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                taskurlimg.setImageBitmap(resource);
                            }
                        });
                    }


                    String taskResultImage = data.getString("taskResultImage");
                    // Unlike the other images, only null and "0" are treated as absent here.
                    if (taskResultImage != null && !taskResultImage.equals("0")) {
                        taskResultImage = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", taskResultImage);
                        Glide.with(TaskSmallActivity.super.getBaseContext()).asBitmap().load(taskResultImage).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivupsampleimg.setImageBitmap(resource);
                            }
                        });
                    }
                }
                break;
            //二维码识别
            case 500:
                if (code.equals("200")) {
                    // The recognised content is opened as a URI in whichever app handles
                    // ACTION_VIEW.
                    String urltitle = jsonObject.getString("data");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(urltitle);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    CommonUtil.showShortToast(super.getBaseContext(), "二维码识别错误");
                }
                break;
            //接受任务
            case 200:
                if (code.equals("200")) {
                    // Accept succeeded. With an uploaded image, the returned data is passed as the
                    // task id to finishMytask, which chains into request 101 and closes the screen
                    // there. Without an image, the screen closes now.
                    String data = jsonObject.getString("data");
                    if (checkingResultImg != "") {
                        EducationHttpRequest.finishMytask(data, checkingResultImg, 101, this);
                    } else {
                        CommonUtil.showShortToast(super.getBaseContext(), "成功领取赏金任务");
                        this.finish();
                    }
                }
                break;
            //审核任务
            case 201:
                // Request 201 covers both approve and reject, so the same toasts report either
                // outcome.
                if (code.equals("200")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "处理成功");
                    this.finish();
                } else {
                    CommonUtil.showShortToast(super.getBaseContext(), "处理失败");
                }
                break;
        }
    }
}
