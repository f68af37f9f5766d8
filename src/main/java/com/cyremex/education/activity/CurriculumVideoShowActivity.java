/*
 * Shows one video lesson and lets the viewer comment on it, like it and open its comments.
 * onCreate reads the video id, binds the views and asks for the video details with request code 1.
 * The code-1 response fills eduVideo, the avatar and the counters, then asks for the stream
 * address with code 2, and the code-2 response starts playback. Click handlers work on the views
 * bound in InitView, and posting a comment only proceeds once eduVideo exists. An "Event1" bus
 * event and the start of playback both hide the thumbnail and info overlays.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.nodemedia.NodePlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.education.R;
import com.cyremex.education.base.VideViewfullScreen;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduVideo;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.Log;

public class CurriculumVideoShowActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {

    private String TAG = "EducationVideoShowActivity";
    private NodePlayer player;
    /**
     * Stays null until the code-1 response arrives; the comment handler checks it because it needs
     * the course id.
     */
    private EduVideo eduVideo;
    private ImageView userAvatar, thumbimg, addcomment, msidle, ivmsghind;
    private TextView tvfans, gotopinnen, readTotal, msginfo, tvcomment_content, tvchanage;
    private EditText comment_content;
    private VideViewfullScreen nodePlayerView;
    private LinearLayout ltmsghind;
    private String vid;


    /**
     * onCreate reads the id back under the same "vid" key, so both places must use the same key.
     */
    public static Intent createIntent(Context context, String vid) {


        return new Intent(context, CurriculumVideoShowActivity.class).putExtra("vid", vid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before the content view is attached, so the layout is first
        // drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_show);

        // getStringExtra returns null when the activity was started without the extra, and that
        // null is then passed to every request below.
        vid = super.getIntent().getStringExtra("vid");
        // Posting to the main looper delays registration until the current main-thread message,
        // including InitView, has finished. Binding the observer to this activity's lifecycle
        // stops delivery once it is destroyed.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("Event1").observe(this, o -> {
            Log.d(TAG, "接收到事件");

            thumbimg.setVisibility(View.GONE);
            msginfo.setVisibility(View.GONE);
        }));

        InitView();
        InitData();
    }

    /**
     * Request code 1 sends the reply to the first case of onHttpResponse, which in turn starts the
     * code-2 request.
     */
    private void InitData() {

        EducationHttpRequest.getEduVideoByid(vid, 1, this);
    }

    /**
     * Every view field must be assigned here before any click or response handler can touch it.
     */
    private void InitView() {
        userAvatar = findViewById(R.id.ivEssayViewHead);

        nodePlayerView = findViewById(R.id.videoView);
        thumbimg = findViewById(R.id.thumbimg);
        tvfans = findViewById(R.id.tvfans);
        gotopinnen = findViewById(R.id.gotopinnen);
        readTotal = findViewById(R.id.readTotal);
        comment_content = findViewById(R.id.comment_content);
        addcomment = findViewById(R.id.addcomment);
        msginfo = findViewById(R.id.msginfo);
        msidle = findViewById(R.id.msidle);
        ivmsghind = findViewById(R.id.ivmsghind);
        ltmsghind = findViewById(R.id.ltmsghind);
        tvcomment_content = findViewById(R.id.tvcomment_content);
        tvchanage = findViewById(R.id.tvchanage);


        gotopinnen.setOnClickListener(this);
        addcomment.setOnClickListener(this);
        tvfans.setOnClickListener(this);
        comment_content.setOnClickListener(this);
        tvchanage.setOnClickListener(this);
        ivmsghind.setOnClickListener(this);
        nodePlayerView.setOnClickListener(this);
        tvcomment_content.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addcomment:
                comment_content.setEnabled(true);
                String content = comment_content.getText().toString();
                // Only an exactly empty string is rejected; input made only of spaces is still
                // sent.
                if (content.equals("")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "评论内容不能为空");
                    return;
                }
                // The comment is filed under the video's course, known once the video info has arrived.
                if (eduVideo == null) {
                    return;
                }

                // This reply goes to the anonymous listener below, not to the activity's
                // onHttpResponse, so the 3 and 1 passed here never reach its switch.
                EducationHttpRequest.addComment(vid, eduVideo.getCurriculumId(), content, 3, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception error) {

                        // Success needs a non-null body whose "code" field is the string "200";
                        // only then is the input cleared.
                        if (result != null && "200".equals(JSONObject.parseObject(result).getString("code"))) {
                            comment_content.setText("");
                            CommonUtil.showShortToast(getBaseContext(), "成功添加评论");

                        } else {
                            CommonUtil.showShortToast(getBaseContext(), "评论失败");
                        }

                    }
                });
                break;
            case R.id.gotopinnen:
                // Opens the comment list for the same video id.
                CommonUtil.toActivity(this, CommentActivity.createIntent(super.getBaseContext(), vid));
                break;
            case R.id.tvfans:
                CommonUtil.showShortToast(super.getBaseContext(), "点赞");

                // The reply body is never read; any reply without an error just bumps the
                // displayed count.
                EducationHttpRequest.fansforessay(3, vid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestType, String response, Exception error) {
                        if (error != null) {
                            return;
                        }
                        // The count comes from the label text, which case 1 sets from likeTotal or
                        // "0". For example, "12" becomes 13 and is shown as "13".
                        int likes = Integer.parseInt(tvfans.getText().toString()) + 1;
                        tvfans.setText(String.valueOf(likes));
                    }
                });

                break;
            case R.id.ivmsghind:
                ltmsghind.setVisibility(View.GONE);
                break;
            case R.id.comment_content:
                comment_content.setEnabled(true);
                break;
            case R.id.tvchanage:
                // Any requested orientation other than landscape, including unspecified, switches
                // to landscape, so the first tap from the default state goes landscape.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                break;
            case R.id.tvcomment_content:
                // Swaps the tap-to-comment label for the editable field and enables it.
                comment_content.setVisibility(View.VISIBLE);
                comment_content.setEnabled(true);
                tvcomment_content.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * videoView播放视频操作
     */
    private void playvideo(String url) {
        // Attaches a new MediaController each time it is called, starts playback at once, and
        // hides the same overlays as the Event1 observer.
        nodePlayerView.setVideoPath(url);
        MediaController controller = new MediaController(this);
        nodePlayerView.setMediaController(controller);
        nodePlayerView.start();
        thumbimg.setVisibility(View.GONE);
        msginfo.setVisibility(View.GONE);
    }


    /**
     * Replies with an error are dropped with no message to the user. Codes other than 1 and 2 are
     * parsed but ignored.
     */
    @Override
    public void onHttpResponse(int requestType, String result, Exception error) {
        if (error != null) {
            return;
        }
        JSONObject OKData = JSON.parseObject(result);

        switch (requestType) {
            case 1:
                JSONObject OK1Data = OKData.getJSONObject("data");
                Log.d(TAG, OK1Data.toString());

                eduVideo = new EduVideo();
                eduVideo.setId(OK1Data.getLong("id"));
                eduVideo.setUserAvatar(OK1Data.getString("userAvatar"));
                // A missing count becomes "0", so the like handler can still parse the label
                // later.
                eduVideo.setReadCount(OK1Data.getString("readCount") == null ? "0" : OK1Data.getString("readCount"));
                eduVideo.setLikeTotal(OK1Data.getString("likeTotal") == null ? "0" : OK1Data.getString("likeTotal"));
                eduVideo.setVideoId(OK1Data.getLong("videoId"));
                eduVideo.setCurriculumId(OK1Data.getString("curriculumId"));

                // Joins the server address, "/downloadthumbImage" and the avatar value with
                // slashes, for example server + "/downloadthumbImage/" + "a.jpg".
                String fileUrl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", eduVideo.getUserAvatar());
                // A 5% thumbnail is loaded first, then the full bitmap is placed into the avatar
                // view when ready.
                Glide.with(super.getBaseContext())
                        .asBitmap()
                        .load(fileUrl)
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                userAvatar.setImageBitmap(resource);
                            }
                        });

                // Shown before the stream request below, so the counters appear even while the
                // address is still loading.
                readTotal.setText(eduVideo.getReadCount());
                tvfans.setText(eduVideo.getLikeTotal());


                //get video url

                EducationHttpRequest.getRtmpVideo(String.valueOf(eduVideo.getVideoId()), 2, this);

                break;
            case 2:

                // For code 2, the "data" field itself is the playable address string.
                playvideo(OKData.getString("data"));

                break;
        }

    }

    @Override
    public void onDestroy() {

        // The player is stopped only when it is playing, but it is released in both cases, before
        // super.onDestroy.
        if (player != null) {
            if (this.player.isPlaying()) {
                player.stop();
                player.release();
            } else player.release();
        }
        super.onDestroy();

    }
}
