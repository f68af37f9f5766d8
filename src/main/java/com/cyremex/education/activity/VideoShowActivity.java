/*
 * Plays one video essay chosen by the "eid" extra and shows its author avatar, cover image, read
 * count and like count. InitData requests the essay under id 1. Case 1 of onHttpResponse fills the
 * views, then requests the stream address for the essay's "files" value under id 2. Case 2 hands
 * that address to playvideo, which starts playback and hides the cover and message. Clicks send a
 * like, post a comment, or open CommentActivity; the like and comment requests use their own
 * listeners rather than onHttpResponse.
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
import android.widget.MediaController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.nodemedia.NodePlayer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyremex.education.R;
import com.cyremex.education.base.VideViewfullScreen;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Essay;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.Log;

public class VideoShowActivity extends AppCompatActivity implements OnHttpResponseListener, View.OnClickListener {
    private VideViewfullScreen nodePlayerView;
    private NodePlayer player;
    private ImageView userAvatar;
    private TextView readTotal;
    private TextView tvfans;
    private Essay essay;
    /**
     * Read from the intent in onCreate. InitData parses it with Long.parseLong, so it must hold a
     * decimal number; a missing extra throws there.
     */
    private String eid;
    private ImageView thumbimg;
    private EditText comment_content;
    private TextView tvcomment_content;
    private ImageView addcomment;
    private TextView gotopinnen;
    private TextView msginfo;
    private String TAG = "VideoShowActivity";


    public static Intent createIntent(Context context, String eid) {
        Intent intent = new Intent(context, VideoShowActivity.class);
        intent.putExtra("eid",eid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        eid = super.getIntent().getStringExtra("eid");
        // This event hides the same two views that playvideo hides once playback starts.
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("Event1").observe(this, o-> {
            // 处理事件
            Log.d(TAG, "接收到事件");
            thumbimg.setVisibility(View.GONE);
            msginfo.setVisibility(View.GONE);
        }));

        InitView();
        InitData();
    }

    private void InitData() {
        // Requests the essay under request id 1, which onHttpResponse handles in case 1.
        EducationHttpRequest.getVideoEssaysbyid(Long.parseLong(eid),1,this);
    }

    private void InitView() {
        userAvatar = (ImageView) findViewById(R.id.ivEssayViewHead);
        nodePlayerView = (VideViewfullScreen) findViewById(R.id.videoView);
        thumbimg = (ImageView) findViewById(R.id.thumbimg);
        tvfans = (TextView) findViewById(R.id.tvfans);
        gotopinnen = (TextView) findViewById(R.id.gotopinnen);
        readTotal = (TextView) findViewById(R.id.readTotal);
        comment_content = (EditText) findViewById(R.id.comment_content);
        addcomment = (ImageView) findViewById(R.id.addcomment);
        msginfo = (TextView) findViewById(R.id.msginfo);
        tvcomment_content = (TextView) findViewById(R.id.tvcomment_content);
        gotopinnen.setOnClickListener(this::onClick);
        addcomment.setOnClickListener(this::onClick);
        tvfans.setOnClickListener(this::onClick);
        // Touching the field only enables it. The text itself is sent from the addcomment branch.
        comment_content.setOnClickListener(this::onClick);
        tvcomment_content.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvfans:
                CommonUtil.showShortToast(super.getBaseContext(), "点赞");
                EducationHttpRequest.fansforessay(2, eid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int id, String responseStr, Exception e) {
                        // The count is read back from the displayed text, so tvfans must hold an
                        // integer. It is incremented once per reply; a call that could not reach
                        // the server leaves it.
                        if (e != null) return;
                        int num = Integer.parseInt(tvfans.getText().toString());
                        tvfans.setText(String.valueOf(num + 1));
                    }
                });
                break;
            case R.id.gotopinnen:
                CommonUtil.toActivity(this, CommentActivity.createIntent(super.getBaseContext(), this.eid));
                break;
            case R.id.tvcomment_content:
                // Swaps the placeholder text for the editable field.
                tvcomment_content.setVisibility(View.GONE);
                comment_content.setVisibility(View.VISIBLE);
                comment_content.setEnabled(true);
                break;
            case R.id.addcomment:
                comment_content.setEnabled(true);
                String comment = comment_content.getText().toString();
                // Only an exactly empty string is rejected, so whitespace-only text is still sent.
                if (comment.equals("")) {
                    CommonUtil.showShortToast(super.getBaseContext(), "评论内容不能为空");
                    return;
                }
                EducationHttpRequest.addComment(this.eid, "0", comment, 0, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int id, String responseStr, Exception e) {
                        // This listener does not check e. A reply whose code field is not "200",
                        // or that parses to null, shows the failure toast, and the typed text is
                        // kept.
                        JSONObject resobj = JSONObject.parseObject(responseStr);
                        if (resobj != null && "200".equals(resobj.getString("code"))) {
                            comment_content.setText("");
                            CommonUtil.showShortToast(VideoShowActivity.super.getBaseContext(), "成功添加评论");
                        } else {
                            CommonUtil.showShortToast(VideoShowActivity.super.getBaseContext(), "成功评论失败");
                        }
                    }
                });
                   break;
            case R.id.comment_content:
                comment_content.setEnabled(true);
                break;
        }
    }


    /**
     * Each call creates and attaches a new MediaController before starting playback from the given
     * address.
     */
    private void playvideo(String rtpm){

        nodePlayerView.setVideoPath(rtpm);
        MediaController mediaController = new MediaController(this);
        nodePlayerView.setMediaController(mediaController);
        nodePlayerView.start();
        thumbimg.setVisibility(View.GONE);
        msginfo.setVisibility(View.GONE);
    }

    @Override
    public void onHttpResponse(int id, String responseStr, Exception e) {
        // A failed request leaves the screen showing the cover and the message.
        if (e != null) return;
        JSONObject jsonObject = JSON.parseObject(responseStr);
        switch (id) {
            case 1:
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty "data" array leaves the screen unfilled, and no stream request is made.
                if(jsonArray.size()>0){
                    essay =  new Essay();
                    // Only the first element of the array is used.
                    JSONObject essayobj = jsonArray.getJSONObject(0);
                    essay.setId(essayobj.getLong("id"));
                    essay.setUserAvatar(essayobj.getString("userAvatar"));
                    // A missing like count becomes "0", so tvfans always holds an integer for the
                    // like handler to parse and increment.
                    essay.setLikeCount(essayobj.getString("likeCount") == null ? "0" : essayobj.getString("likeCount"));
                    essay.setReadCount(essayobj.getString("readCount"));
                    // The same "files" value serves as the cover image id in the thumbnail URL
                    // and, below, as the key for the stream lookup.
                    essay.setEssayImg(essayobj.getString("files"));
                    // Built as server + "/downloadthumbImage/" + value. An avatar value of "7"
                    // gives ".../downloadthumbImage/7".
                    String avatarurl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", essay.getUserAvatar());
                    Glide.with(getBaseContext()).asBitmap().load(avatarurl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            userAvatar.setImageBitmap(resource);
                        }
                    });
                    String bannerurl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", essay.getEssayImg());
                    Glide.with(getBaseContext()).asBitmap().load(bannerurl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            thumbimg.setImageBitmap(resource);
                        }
                    });
                    readTotal.setText(essay.getReadCount());
                    tvfans.setText(essay.getLikeCount());
                    String files = essayobj.getString("files");
                    Log.d(TAG, files);
                    // Chains the second request under id 2. Its reply reaches case 2 below with
                    // the stream address in "data".
                    EducationHttpRequest.getRtmpVideo(files,2,this);
                }
                break;
            case 2:
                String rtmpUrl = jsonObject.getString("data");
                playvideo(rtmpUrl);
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Releases the player only if it was set. It is stopped first only while it is playing.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                player.release();
            } else {
                player.release();
            }
        }
        super.onDestroy();
    }

}
