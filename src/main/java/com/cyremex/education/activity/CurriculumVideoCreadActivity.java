/*
 * Creates a course video record or edits an existing one, and the launch extra "vid" picks the
 * mode: "0" starts an empty form, and any other value loads that record into the form first.
 * Picking a video may compress it on a worker thread, depending on its size, and then uploads it.
 * The server's reply, a file id, comes back over the shared LiveDataBus channel so the main thread
 * can store it and show its thumbnail. Submitting checks the form, copies it into an EduVideo and
 * sends an add or an edit request. Server replies reach onHttpResponse keyed by the request type
 * passed with each call: 1 for save, 2 for the record to edit, 5 for the curriculum list.
 */
package com.cyremex.education.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduCurriculum;
import com.cyremex.education.model.EduVideo;
import com.cyremex.education.model.ItemObject;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CurriculumVideoCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private String TAG = "CurriculumVideoCreadActivity";

    private ImageView ivgoback;
    private TextView selectCurriculum;//选择课程
    private EditText video_name;
    private EditText video_content;
    private EditText ettechername;
    private TextView tvaddvideo;//添加视频
    private ImageView ivvideopic;//上传视频
    private ImageView ivhavemoney;//收费标记
    private TextView tvvideoinfo;//显视信息视频信息
    ImageView ivdisplayvideo;
    RelativeLayout ltdisplayvideo;

    /**
     * Id of the record being edited, from the "vid" extra; "0" selects create mode both in
     * onCreate and on submit.
     */
    private String vid = "";


    /**
     * Curriculum choices for the picker dialog, filled by fromjsonArray from the type-5 reply and
     * only ever appended to, so the dialog shows nothing until that reply arrives.
     */
    private List<ItemObject> paramters = new ArrayList<>();

    /**
     * Curriculum to submit under; set by the picker dialog or, in edit mode, rebuilt from the
     * loaded record. Submit refuses while it is null.
     */
    private ItemObject selectitemObject = null;
    /**
     * Server id of the uploaded video file, as text; empty until an id arrives through the bus or
     * the edit record supplies one. Submit requires it to be non-empty and parses it as a long.
     */
    private String videofileid = "";
    /**
     * Paid flag sent on submit; starts true, and the toggle shows the focused radio image while it
     * is false.
     */
    private boolean havemoney = true;
    /**
     * Record loaded in edit mode; it keeps the server id set by the type-2 reply, so the edit
     * request carries that id.
     */
    private EduVideo eduVideo = new EduVideo();


    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Pass "0" to open the form in create mode, or a record id to edit that record.
     */
    public static Intent createIntent(Context context, String vid) {
        return new Intent(context, CurriculumVideoCreadActivity.class).putExtra("vid", vid);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_video_cread);
        vid = super.getIntent().getStringExtra("vid");
        // Registration is posted so it runs after onCreate returns, by which point InitView has
        // assigned ltdisplayvideo and ivdisplayvideo, which the observer uses.
        // LiveData first hands a new observer the last id posted, an upload of an earlier visit:
        // that one is skipped.
        Object earlier = LiveDataBus.getInstance("CurriculumVideoCreadActivityEvent").getValue();
        new Handler(Looper.getMainLooper()).post(() -> {
            LiveDataBus.getInstance("CurriculumVideoCreadActivityEvent").observe(this, o -> {
                // Compared by reference, so only the replayed object itself is dropped; a later
                // post of an equal but separate String still gets through.
                if (o == earlier) {
                    return;
                }
                // The bus carries the "data" string from upvideofile; storing it here is what lets
                // submit pass the upload check.
                videofileid = (String) o;
                // Thumbnail URL is the server root, then "/downloadthumbImage", then the file id,
                // joined by slashes.
                String settingUrl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", videofileid);
                // A post can land after the user has left, and Glide.with rejects a destroyed
                // activity, so the load is skipped in that case.
                if (!CommonUtil.isDestroy(this)) {
                    Glide.with(this).asBitmap().load(settingUrl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            // The preview area becomes visible only once a bitmap arrives, so in
                            // create mode it stays hidden until the first upload's thumbnail
                            // loads.
                            ltdisplayvideo.setVisibility(View.VISIBLE);
                            ivdisplayvideo.setImageBitmap(resource);
                        }
                    });
                }


            });

        });

        // Must run before the code below, because the visibility calls and the response handlers
        // use the views it binds.
        InitView();

        EducationHttpRequest.myCurriculumList(1, 5, this);
        // Edit mode shows the preview area at once and loads the record as request type 2, which
        // then fills the form. Create mode hides the preview until an upload arrives.
        if (!vid.equals("0")) {
            ltdisplayvideo.setVisibility(View.VISIBLE);
            EducationHttpRequest.getEduVideoByid(vid, 2, this);
        } else {
            ltdisplayvideo.setVisibility(View.GONE);
        }


    }

    /**
     * Binds the view fields and routes the five clickable views to onClick; it must run before
     * anything touches those fields.
     */
    private void InitView() {
        ivgoback = super.findViewById(R.id.ivgoback);
        selectCurriculum = super.findViewById(R.id.selectCurriculum);
        video_name = super.findViewById(R.id.video_name);
        video_content = super.findViewById(R.id.video_content);
        tvaddvideo = super.findViewById(R.id.tvaddvideo);
        ivvideopic = super.findViewById(R.id.ivvideopic);
        ivhavemoney = super.findViewById(R.id.ivhavemoney);
        tvvideoinfo = super.findViewById(R.id.tvvideoinfo);
        ivdisplayvideo = super.findViewById(R.id.ivdisplayvideo);
        ltdisplayvideo = super.findViewById(R.id.ltdisplayvideo);
        ettechername = super.findViewById(R.id.ettechername);
        ivgoback.setOnClickListener(this);
        selectCurriculum.setOnClickListener(this);
        tvaddvideo.setOnClickListener(this);
        ivvideopic.setOnClickListener(this);
        ivhavemoney.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the gallery for exactly one video; the choice comes back in onActivityResult.
            case R.id.ivvideopic:
                PictureSelector.create(CurriculumVideoCreadActivity.this)
                        .openGallery(PictureMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .maxSelectNum(1)// 最大图片选择数量 int
                        .minSelectNum(1)// 最小选择数量 int
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.MULTIPLE)// 选择模式
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                break;
            case R.id.ivgoback:
                CurriculumVideoCreadActivity.this.finish();
                break;

            // Flips the paid flag and swaps the radio image: the focused image goes with false,
            // the normal image with true.
            case R.id.ivhavemoney:
                if (havemoney) {
                    Drawable drawable = getResources().getDrawable(R.drawable.radio_button_focuse);
                    havemoney = false;
                    ivhavemoney.setImageDrawable(drawable);
                } else {
                    havemoney = true;
                    Drawable drawable = getResources().getDrawable(R.drawable.radio_button_normal);
                    ivhavemoney.setImageDrawable(drawable);
                }
                break;

            case R.id.selectCurriculum:
                // Lists whatever curriculum items have loaded so far; picking one stores it for
                // submit and shows its name.
                FarmItemDialog dialog = new FarmItemDialog(CurriculumVideoCreadActivity.this, paramters, "选择课程", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int requestCode, ItemObject item) {
                        selectitemObject = item;
                        selectCurriculum.setText(item.getName());
                    }
                });
                dialog.show();
                break;
            case R.id.tvaddvideo:

                // Checks run in this order: curriculum, name, teacher, description, uploaded file.
                // The first one that fails shows its toast and returns without sending anything.
                String videoName = video_name.getText().toString();
                String videoLable = video_content.getText().toString();
                String techerName = ettechername.getText().toString();
                if (selectitemObject == null) {
                    CommonUtil.showShortToast(CurriculumVideoCreadActivity.this, "请选择课程");
                    return;
                }
                if (videoName.equals("")) {
                    CommonUtil.showShortToast(CurriculumVideoCreadActivity.this, "视频名称不能为空");
                    return;
                }
                if (techerName.equals("")) {
                    CommonUtil.showShortToast(CurriculumVideoCreadActivity.this, "上课老师不能为空");
                    return;
                }
                if (videoLable.equals("")) {
                    CommonUtil.showShortToast(CurriculumVideoCreadActivity.this, "视频介绍不能为空");
                    return;
                }
                if (videofileid.equals("")) {
                    CommonUtil.showShortToast(CurriculumVideoCreadActivity.this, "请上传视频文件");
                    return;
                }

                // Create mode builds a fresh EduVideo with no record id; this local variable hides
                // the field of the same name.
                EduVideo eduVideo = new EduVideo();
                eduVideo.setCurriculumId(String.valueOf(selectitemObject.getId()));
                eduVideo.setCurriculumName(String.valueOf(selectitemObject.getName()));
                eduVideo.setVideoName(videoName);
                eduVideo.setTecherName(techerName);
                eduVideo.setVideoLable(videoLable);
                eduVideo.setHaveMoney(havemoney);
                eduVideo.setVideoId(Long.parseLong(videofileid));
                if (vid.equals("0")) {
                    EducationHttpRequest.addEduVideo(eduVideo, 1, CurriculumVideoCreadActivity.this);
                } else {
                    // Edit mode updates the loaded record instead, so the id set by the type-2
                    // reply goes out with the edit.
                    this.eduVideo.setCurriculumId(String.valueOf(selectitemObject.getId()));
                    this.eduVideo.setCurriculumName(String.valueOf(selectitemObject.getName()));
                    this.eduVideo.setVideoName(videoName);
                    this.eduVideo.setVideoLable(videoLable);
                    this.eduVideo.setTecherName(techerName);
                    this.eduVideo.setHaveMoney(havemoney);
                    this.eduVideo.setVideoId(Long.parseLong(videofileid));
                    EducationHttpRequest.editEduVideo(this.eduVideo, 1, CurriculumVideoCreadActivity.this);
                }


                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode alone, so any RESULT_OK result is read as a PictureSelector
        // selection.
        switch (resultCode) {
            case Activity.RESULT_OK:
                Log.d(TAG, "进入上传视频文件");
                selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia local : selectList) {
                    // Size is taken in KB, as the byte length divided by 1024.
                    File file = new File(local.getPath());
                    double fileSize = (double) file.length();
                    double size = fileSize / 1024d;

                    Log.d("压缩前文件大小", String.valueOf(size));
                    String voidepath = local.getPath();


                    // Width, height and duration come back as strings, with duration in
                    // milliseconds.
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    retr.setDataSource(voidepath);
                    String Width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒
                    MediaExtractor mex = new MediaExtractor();

                    // Used only in the info line. It stays 24 unless a video track declares
                    // KEY_FRAME_RATE; when several tracks do, the last one wins.
                    int frameRate = 24; //may be default
                    try {
                        mex.setDataSource(voidepath);

                        int numTracks = mex.getTrackCount();
                        for (int i = 0; i < numTracks; ++i) {
                            MediaFormat format = mex.getTrackFormat(i);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            if (mime.startsWith("video/")) {
                                if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Released in finally, so the extractor is freed even when setDataSource
                        // throws.
                        mex.release();
                    }


                    tvvideoinfo.setText(String.format("侦率:%s 文件大小:%s w:%s h:%s 时长：%s",frameRate, size, Width, height, time));


                    // Chooses by pixel count. For example, 1920x1080 gives 2073600, above 2000000,
                    // so the file is re-encoded to 544x960 at 800000 bit/s. 1280x720 gives 921600
                    // and falls through to the rate test.
                    if (Double.parseDouble(Width) * Double.parseDouble(height) > 2000000) {
                        // Compression runs on a new thread so the main thread is not held while it
                        // encodes. upvideofile is then called from that thread, and the id reaches
                        // the UI only through the bus.
                        new Thread() { //开启线程
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    File videoFile;
                                    String filepath = DataKeeper.fileRootPath;
                                    // Writes the re-encoded file under DataKeeper.fileRootPath and
                                    // returns its path.
                                    String videopath = SiliCompressor.with(CurriculumVideoCreadActivity.super.getBaseContext()).compressVideo(voidepath, filepath, 544, 960, 800000);
                                    Log.d("路径", videopath);
                                    videoFile = new File(videopath);
                                    double videofile = (double) videoFile.length();
                                    double filesize = videofile / 1024d;
                                    Log.d("压缩后文件大小", String.valueOf(filesize));


                                    upvideofile(videoFile);

                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        // Compares KB per millisecond of playback. For example, 51200 KB over
                        // 30000 ms is about 1.7, so the file is compressed at 600000 bit/s. 20480
                        // KB over 60000 ms is about 0.34, so the picked file is uploaded as it is.
                        if (size / Double.parseDouble(time) > 1) {
                            new Thread() { //开启线程
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        File videoFile;
                                        String filepath = DataKeeper.fileRootPath;
                                        String videopath = SiliCompressor.with(CurriculumVideoCreadActivity.super.getBaseContext()).compressVideo(voidepath, filepath, 544, 960, 600000);
                                        Log.d("路径", videopath);
                                        videoFile = new File(videopath);
                                        double videofile = (double) videoFile.length();
                                        double filesize = videofile / 1024d;
                                        Log.d("压缩后文件大小", String.valueOf(filesize));


                                        upvideofile(videoFile);

                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else {
                            // Files under both limits are uploaded as picked, with no re-encoded
                            // copy.
                            upvideofile(file);

                        }
                    }

                }
                break;

            case RESULT_CANCELED:
                // 取消

                break;
        }
    }

    /**
     * Sends the file and posts the reply's "data" field to the bus, whose observer in onCreate
     * stores it as the file id. postValue is used because LiveData accepts it from any thread and
     * delivers on the main thread. A failure is only logged, so the form keeps any earlier id.
     */
    private void upvideofile(File file){
        EducationHttpRequest.upVideoFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传", "服务器连接失败");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                JSONObject jsonObject = JSON.parseObject(resp);

                String videofile = jsonObject.getString("data");
                LiveDataBus.getInstance("CurriculumVideoCreadActivityEvent").postValue(videofile);
            }
        });
    }

    /**
     * Turns the curriculum rows into picker items holding id and curriculum name, and appends them
     * to paramters; the other parsed fields are not kept.
     */
    private void fromjsonArray(JSONArray dataarr) {
        List<EduCurriculum> list = new ArrayList<>();


        for (int i = 0; i < dataarr.size(); i++) {
            EduCurriculum curriculum = new EduCurriculum();
            curriculum.setId(dataarr.getJSONObject(i).getLong("id"));
            curriculum.setCurriculumName(dataarr.getJSONObject(i).getString("curriculumName"));
            curriculum.setFarmName(dataarr.getJSONObject(i).getString("farmName"));
            curriculum.setCurriculumLable(dataarr.getJSONObject(i).getString("curriculumLable"));
            curriculum.setCreatedTime(dataarr.getJSONObject(i).getString("createdTime"));
            curriculum.setCreatedUserName(dataarr.getJSONObject(i).getString("createdUserName"));
            curriculum.setCreatedTime(dataarr.getJSONObject(i).getString("createdTime"));


            paramters.add(new ItemObject(curriculum.getId(),curriculum.getCurriculumName()));
        }


    }


    /**
     * Errors return without any message. Type 1 is the save reply, 2 the record to edit, 5 the
     * curriculum list.
     */
    @Override
    public void onHttpResponse(int requestType, String responseData, Exception error) {
        if (error != null) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(responseData);
        switch (requestType) {
            case 1:

                // Success means the string "200" in "code": the activity closes and shows the
                // toast. Any other code leaves the form open.
                if (jsonObject.getString("code").equals("200")) {
                    CurriculumVideoCreadActivity.this.finish();
                    CommonUtil.showShortToast(CurriculumVideoCreadActivity.this, "成功发布课程视频");
                } else {
                    CommonUtil.showShortToast(CurriculumVideoCreadActivity.this, "发布课程视频失败");
                }

                break;
            case 2:
                // Fills the stored record from the reply and then the form, so the edit can be
                // submitted without changing any field.
                JSONObject temp = jsonObject.getJSONObject("data");
                eduVideo.setId(temp.getLong("id"));
                eduVideo.setVideoName(temp.getString("videoName"));
                eduVideo.setVideoLable(temp.getString("videoLable"));
                eduVideo.setCurriculumId(temp.getString("curriculumId"));
                eduVideo.setCurriculumName(temp.getString("curriculumName"));
                eduVideo.setVideoId(temp.getLong("videoId"));
                eduVideo.setHaveMoney(temp.getBoolean("haveMoney"));
                eduVideo.setTecherName(temp.getString("techerName"));


                selectCurriculum.setText(eduVideo.getCurriculumName());
                // Rebuilt from the record so submit passes the curriculum check without the dialog
                // being opened.
                selectitemObject = new ItemObject(Long.parseLong(eduVideo.getCurriculumId()), eduVideo.getCurriculumName());
                video_name.setText(eduVideo.getVideoName());
                video_content.setText(eduVideo.getVideoLable());
                ettechername.setText(eduVideo.getTecherName());
                // This likewise satisfies the upload check; a new upload replaces it through the
                // bus.
                videofileid = String.valueOf(eduVideo.getVideoId());


                // Only false needs the image swap; for true the image is left as it is.
                if (!eduVideo.isHaveMoney()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.radio_button_focuse);
                    ivhavemoney.setImageDrawable(drawable);
                    havemoney = false;
                } else {
                    havemoney = true;
                }
                String settingUrl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", eduVideo.getVideoId());

                // The preview area was already made visible in onCreate, so only the bitmap is set
                // here.
                Glide.with(this).asBitmap().load(settingUrl).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivdisplayvideo.setImageBitmap(resource);
                    }
                });

                break;
            case 5:
                // Each type-5 reply appends its items, so a repeated reply would list the same
                // curriculums twice.
                JSONArray array = jsonObject.getJSONArray("data");
                fromjsonArray(array);
                break;
            default:
        }

    }
}
