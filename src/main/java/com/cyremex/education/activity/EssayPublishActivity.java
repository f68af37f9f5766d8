/*
 * Lets a user write an essay, attach photos (up to eight per pick) or one local video, and publish
 * it. Picks go through PictureSelector into onActivityResult, which shrinks large images to a
 * 720-pixel long side and re-encodes heavy videos on a worker thread before uploading each file.
 * Each upload's server id comes back over the "EssayUpimgEvent" LiveDataBus channel to an observer
 * that appends it to fileList, the list behind the three-column grid. Publishing joins those ids
 * with commas and sends them with the text, contentType and watchtype; islocalvideo, set by the
 * popup choice, tells onActivityResult which kind of pick it received.
 */
package com.cyremex.education.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.education.R;
import com.cyremex.education.adapter.EssaySourcefileAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.LoadFileVo;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.FileParseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.ResponseBody;

public class EssayPublishActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "EssayPublishActivity";
    /**
     * Sent unchanged to AddEssay; nothing in this class assigns it after initialisation, so it
     * always goes out as 0.
     */
    private int watchtype = 0;
    /**
     * 0 after an image pick and 1 after a video pick; the value from the most recent pick is the
     * one published.
     */
    private int contentType = 0;

    /**
     * Caps a single gallery pick only; repeated picks keep appending to fileList, so the grid can
     * end up holding more than eight items.
     */
    private int maxSelectNum = 8;

    /**
     * Both image and video picks come back with the same CHOOSE_REQUEST code, so this flag, set
     * just before launching the picker, is the only thing that tells onActivityResult which branch
     * to run.
     */
    private boolean islocalvideo = false;

    private EditText essay_content;
    private ImageView select_state;
    private ImageView ivgoback;
    private TextView tvpubishessay;

    private PopupWindow pop;

    private RecyclerView rv_list;

    private EssaySourcefileAdapter adapter;

    private ImageView ivaddmedia;

    private TextView tvvideoinfo;

    /**
     * Replaced wholesale by each result; it holds only the latest pick, while fileList keeps every
     * uploaded id.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Shared with the adapter, so ids the bus observer appends here appear in the grid once
     * notifyDataSetChanged is called.
     */
    private List<LoadFileVo> fileList = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, EssayPublishActivity.class);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essay_publish);

        // Registered once per activity until it is destroyed. Upload callbacks post ids from OkHttp
        // threads, and this observer receives them on the main thread, so fileList is only changed
        // there.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The bus hands its last value to every new observer: the last upload of an earlier
            // screen is skipped (each upload's id is a new String).
            Object earlier = LiveDataBus.getInstance("EssayUpimgEvent").getValue();
            LiveDataBus.getInstance("EssayUpimgEvent").observe(this, stringData -> {
                if (stringData == earlier) {
                    return;
                }

                // An id already in fileList is ignored, so a repeated delivery of the same id adds
                // no second tile.
                boolean isexist = false;

                for (int i = 0; i < fileList.size(); i++) {
                    if (((String) stringData).equals((fileList.get(i).getImgid()))) {
                        isexist = true;
                        break;
                    }
                }

                if (!isexist) {
                    LoadFileVo fileVo = new LoadFileVo((String) stringData);
                    fileList.add(fileVo);
                    adapter.notifyDataSetChanged();
                }

            });
        });

        // Requested before any picker can be opened, since picks read files straight from their
        // local paths.
        CommonUtil.verifyStoragePermissions(this);

        InitView();
        InitData();
    }

    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        tvpubishessay = (TextView) findViewById(R.id.tvpubishessay);

        essay_content = (EditText) findViewById(R.id.essay_content);
        select_state = (ImageView) findViewById(R.id.select_state);

        ivaddmedia = (ImageView) findViewById(R.id.ivaddmedia);

        rv_list = (RecyclerView) findViewById(R.id.rv_list);

        tvvideoinfo = (TextView) findViewById(R.id.tvvideoinfo);

        ivgoback.setOnClickListener(this);
        tvpubishessay.setOnClickListener(this);

        select_state.setOnClickListener(this);

        ivaddmedia.setOnClickListener(this);
    }

    private void InitData() {

        // Must run before any bus event is handled, because the observer calls
        // notifyDataSetChanged on this adapter.
        adapter = new EssaySourcefileAdapter(fileList);

        rv_list.setLayoutManager(new GridLayoutManager(this, 3));

        rv_list.setAdapter(adapter);
    }

    private void showPop() {
        //设置contentView
        View contentView = View.inflate(this, R.layout.essay_bottom_dialog, null);
        TextView tv_album = (TextView) contentView.findViewById(R.id.tv_album);
        TextView tv_camera = (TextView) contentView.findViewById(R.id.tv_camera);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tv_dsp = (TextView) contentView.findViewById(R.id.tv_dsp);
        TextView tvlocaldsp = (TextView) contentView.findViewById(R.id.localdsp);
        // Full width, content height; shown pinned to the bottom of the decor view below.
        pop = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        //设置背景
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        // Dims the whole activity to half opacity while the sheet is up; the dismiss listener sets
        // alpha back to 1.
        WindowManager.LayoutParams windowManager = getWindow().getAttributes();
        windowManager.alpha = 0.5f;
        getWindow().setAttributes(windowManager);

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams windowManager = getWindow().getAttributes();
                windowManager.alpha = 1f;
                getWindow().setAttributes(windowManager);
            }
        });

        //设置动画
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every choice, Cancel included, falls through to closePopupWindow, so the sheet
                // closes after any tap.
                switch (v.getId()) {
                    case R.id.tv_album:
                        islocalvideo = false;
                        PictureSelector.create(EssayPublishActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelectNum)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_camera:
                        islocalvideo = false;
                        PictureSelector.create(EssayPublishActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_cancel:

                        break;
                    case R.id.tv_dsp:
                        // This choice only shows a toast; it opens no recorder and leaves
                        // islocalvideo as it was.
                        CommonUtil.showShortToast(getBaseContext(), "跳转到视频录制");
                        break;

                    case R.id.localdsp:
                        islocalvideo = true;
                        PictureSelector.create(EssayPublishActivity.this)
                                .openGallery(PictureMimeType.ofVideo())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(PictureConfig.CHOOSE_REQUEST);

                        break;
                }

                closePopupWindow();
            }
        };

        tv_album.setOnClickListener(listener);
        tv_camera.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
        tv_dsp.setOnClickListener(listener);

        tvlocaldsp.setOnClickListener(listener);
    }


    /**
     * 关闭PopWindow
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            // Cleared so the next showPop builds a fresh PopupWindow; dismiss() has already fired
            // the listener that restores the window alpha.
            pop = null;
        }
    }

    public void addEssay() {
        // Only an exactly empty string is rejected; text made only of spaces passes.
        if (essay_content.getText().toString().equals("")) {
            CommonUtil.showShortToast(getBaseContext(), "内容不能为空");
            return;
        }

        List<LoadFileVo> temp = adapter.getData();

        if (temp.size() <= 0) {
            CommonUtil.showShortToast(getBaseContext(), "媒体内容不能为空");
            return;
        }

        // Ids are joined with a trailing comma, e.g. ids "a" and "b" become "a,b,".
        String imgs = "";
        for (int i = 0; i < temp.size(); i++) {
            Log.e(TAG, "==============" + temp.get(i).getImgid());
            imgs += temp.get(i).getImgid() + ",";
        }

        // On code "200" the callback clears the "essayimgs" key, closes the activity and shows the
        // submitted-for-review toast; otherwise the screen stays open with what was written.
        EducationHttpRequest.AddEssay(essay_content.getText().toString(), watchtype, contentType, imgs, 100, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int responseCode, String content, Exception e) {
                JSONObject reply = JSON.parseObject(content);
                if (reply == null || !"200".equals(reply.getString("code"))) {
                    CommonUtil.showShortToast(getBaseContext(), "发布失败");
                    return;
                }
                // commit() writes synchronously, so the key is gone before finish() closes the
                // screen.
                SharedPreferences.Editor editor = DataKeeper.getRootSharedPreferences().edit();
                editor.remove("essayimgs");
                editor.commit();
                finish();
                CommonUtil.showShortToast(getBaseContext(), "发布成功，工作人审核后即可展示");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick (any other result code) changes nothing, leaving contentType and the
        // grid as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    if (!islocalvideo) {           //选择图片
                        selectList = PictureSelector.obtainMultipleResult(data);
                        contentType = 0;

                        for (LocalMedia media : selectList) {
                            try {
                                File file = new File(media.getPath());  //原文件
                                double originalLength = file.length();  //原文件大小

                                // The size is in bytes, so this triggers above 1,024,000 bytes;
                                // smaller files are uploaded untouched.
                                if (originalLength / 1024 > 1000) {   //原文件大于1m，缩小
                                    Uri uri = FileParseUtils.getImageContentUri(getBaseContext(), file);

                                    // Returning here leaves onActivityResult entirely, so later
                                    // items in the same pick are not processed and the refresh
                                    // below does not run.
                                    if (uri == null) {
                                        return;
                                    }

                                    Bitmap temp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));

                                    int longSide = 0;      //哪个边长为长边
                                    if (temp.getHeight() > temp.getWidth()) {
                                        longSide = temp.getHeight();         //高为长边
                                    } else {
                                        longSide = temp.getWidth();
                                    }

                                    // Scales so the longer side becomes 720 pixels, keeping the
                                    // aspect ratio; e.g. a 3000x4000 photo gives 720/4000 = 0.18,
                                    // so 540x720.
                                    double compressRate = 720f / (double) longSide;
                                    int newWidth = (int) (temp.getWidth() * compressRate);
                                    int newHeight = (int) (temp.getHeight() * compressRate);

                                    Bitmap newBitmap = Bitmap.createScaledBitmap(temp, newWidth, newHeight, true);

                                    // The scaled bitmap is written to a new file and that file,
                                    // not the original, is uploaded.
                                    file = FileParseUtils.bitmapToFile(newBitmap, getBaseContext());

                                    upimgfile(file);
                                } else {   //不用处理,直接上传
                                    upimgfile(file);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs right after the uploads are started, before any id has arrived; new
                        // tiles appear later as the bus observer adds each id.
                        adapter.notifyDataSetChanged();
                    } else {              //选择视频
                        contentType = 1;
                        selectList = PictureSelector.obtainMultipleResult(data);

                        // The picker is limited to one video, so this loop normally runs once.
                        for (LocalMedia media : selectList) {

                            File file = new File(media.getPath());  //原文件

                            double originalLength = file.length();  //原文件大小
                            originalLength = originalLength / 1024;

                            Log.d("压缩前文件大小", String.valueOf(originalLength));

                            String voidepath = media.getPath();          //本地视频地址

                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(voidepath);

                            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String videowidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                            // Default used when no video track reports KEY_FRAME_RATE; if several
                            // video tracks do, the last one read wins.
                            int frameRate = 24;

                            MediaExtractor extractor = new MediaExtractor();
                            try {
                                extractor.setDataSource(voidepath);
                                int numTracks = extractor.getTrackCount();
                                for (int i = 0; i < numTracks; ++i) {
                                    MediaFormat format = extractor.getTrackFormat(i);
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
                                // Released in finally so the extractor is freed even when
                                // setDataSource throws.
                                extractor.release();
                            }

                            // Duration is the raw metadata string, in milliseconds.
                            tvvideoinfo.setText(String.format("侦率:%s 时长：%s", frameRate, duration));

                            // Squaring both sides makes this true exactly when the width is over
                            // 1000 pixels; such videos are re-encoded to 544x960 at 800000
                            // regardless of their bitrate.
                            if (Double.parseDouble(videowidth) * Double.parseDouble(videowidth) > 1000 * 1000) {            //宽度超过1000的压缩到544*960
                                // Compression blocks until the output file is written, so it runs
                                // on its own thread; upvideofile is then called from that thread,
                                // and its callback returns the id to the main thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            String rootPath = DataKeeper.fileRootPath;
                                            String ret = SiliCompressor.with(getBaseContext()).compressVideo(voidepath, rootPath, 544, 960, 800000);
                                            Log.d("路径", ret);

                                            File file = new File(ret);
                                            double newlength = file.length();  //压缩后文件大小

                                            newlength = newlength / 1024;
                                            Log.d("压缩后文件大小", String.valueOf(newlength));

                                            upvideofile(file);
                                        } catch (URISyntaxException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                // Kilobytes divided by milliseconds; a value above 1 is more than
                                // about 1000 KB per second. E.g. 30000 KB over 20000 ms gives 1.5,
                                // so the video is compressed.
                                Double bg = originalLength / Double.parseDouble(duration);

                                if (bg > 1) {                                  //超过1Mb/s压缩
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                String rootPath = DataKeeper.fileRootPath;
                                                // Same target size as the wide branch but a lower
                                                // 600000 bitrate.
                                                String ret = SiliCompressor.with(getBaseContext()).compressVideo(voidepath, rootPath, 544, 960, 600000);
                                                Log.d("路径", ret);

                                                File file = new File(ret);
                                                double newlength = file.length();  //压缩后文件大小

                                                newlength = newlength / 1024;
                                                Log.d("压缩后文件大小", String.valueOf(newlength));

                                                upvideofile(file);
                                            } catch (URISyntaxException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                } else {      //不压缩
                                    // Light, narrow videos are uploaded as picked, on the main
                                    // thread's call.
                                    upvideofile(file);
                                }

                            }
                        }
                    }
                    break;
            }
        }
    }

    private void upvideofile(File file) {
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Failure is only logged, so no id is posted and the grid gains no tile for this
                // file.
                Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
                ResponseBody body = response.body();
                JSONObject result = JSON.parseObject(body.string());
                // The server's "data" field is taken as the uploaded file's id; it is the value
                // later joined into the essay's id list.
                String imgid = result.getString("data");
                // OkHttp calls onResponse off the main thread; the value is set there, one by one
                // (postValue hands on only the last of values posted close together).
                new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("EssayUpimgEvent").setValue(imgid));
            }
        };

        // Videos go to a separate upload call from images, but both post their id to the same bus
        // channel.
        EducationHttpRequest.upVideoFile(file, callback);
    }

    private void upimgfile(File file) {
        okhttp3.Callback callback = new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
                ResponseBody body = response.body();
                JSONObject result = JSON.parseObject(body.string());
                String imgid = result.getString("data");
                // Same main-thread hand-off as upvideofile, so image and video ids reach the
                // observer one by one in posting order.
                new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("EssayUpimgEvent").setValue(imgid));
            }
        };

        EducationHttpRequest.upFile(file, callback);
    }


    @Override
    public void onClick(View v) {
        // Only these three views are matched; other clicks routed here do nothing.
        switch (v.getId()) {
            case R.id.ivgoback: {
                finish();
                break;
            }

            case R.id.tvpubishessay: {
                addEssay();
                break;
            }

            case R.id.ivaddmedia: {
                showPop();
                break;
            }
        }
    }

    @Override
    public void onHttpResponse(int responseCode, String content, Exception e) {

    }
}
