/*
 * Lets a teacher create a new course or edit an existing one. It loads the institution list, the
 * course categories and, when cid is not "0", the course itself through EducationHttpRequest;
 * every reply comes back to onHttpResponse, tagged with the request id it was sent with. Gallery
 * picks arrive in onActivityResult, are shrunk when larger than 1000 KB, and are uploaded by
 * upimgfile. Each upload reply travels over a LiveDataBus key to the observer set in onCreate,
 * which either appends a content-image id to pptimgs and fileList or sets the cover id, depending
 * on the upfiletype captured when the upload started. On submit, onClick checks the form and sends
 * either addCurriculum or editCurriculum, built from the same fields.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.education.R;
import com.cyremex.education.adapter.TecherplanSourcefileAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduCurriculum;
import com.cyremex.education.model.ItemObject;
import com.cyremex.education.model.LoadFileVo;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.FileParseUtils;
import com.cyremex.education.util.Log;
import com.cyremex.education.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Serves both as the click handler for the form's views and as the single callback for every
 * EducationHttpRequest call made with this. The request ids are 1 institutions, 2 add, 3 load
 * course, 4 edit, 5 content images and 6 categories.
 */
public class CurriculumCreadActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private TextView tvcurriculumtype;
    private String TAG = "CurriculumCreadActivity";
    private EditText curriculum_title;
    private EditText curriculum_content;
    private ImageView ivupcurriculumppt;
    ImageView ivupcurriculumimg;
    private TextView tvaddcurriculum;
    private EditText curriculum_money;
    private ImageView ivgoback;
    private TextView tvselectfarm;
    /**
     * Course id taken from the intent. "0" means create a new course; any other value loads and
     * then edits that course.
     */
    private String cid;
    private RecyclerView rv_list;

    /**
     * File id of the cover image. It stays empty until an upload reply or the loaded course
     * supplies it, and submit refuses while it is empty.
     */
    private String curriculumimg = "";
    /**
     * Ids of the content images in the order they arrived. Each one is added together with a
     * matching LoadFileVo in fileList, and on submit they are joined into one comma-terminated
     * string.
     */
    private List<String> pptimgs = new ArrayList<String>();
    /**
     * Institution choices built from reply 1 and shown by the "选择机构" dialog. They are only
     * appended, never cleared.
     */
    private List<ItemObject> paramters = new ArrayList<ItemObject>();
    /**
     * Institution used on submit. It is set by the dialog or rebuilt from a loaded course, and
     * submit is blocked while it is null.
     */
    private ItemObject selectitemObject = null;
    /**
     * Category choices built from reply 6. They are cleared before each refill.
     */
    private List<ItemObject> curriculumstypes = new ArrayList<ItemObject>();

    private TecherplanSourcefileAdapter techerplanSourcefileAdapter;

    /**
     * Puts cid as the only extra. onCreate reads it back and InitView calls equals on it.
     */
    public static Intent createIntent(Context context, String cid) {
        return new Intent(context, CurriculumCreadActivity.class).putExtra("cid", cid);
    }

    /**
     * 0 means the gallery was opened for content images and 1 means it was opened for the cover.
     * onClick sets it just before opening the picker, and upimgfile copies it when each upload
     * starts.
     */
    private int upfiletype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_cread);
        // Read before InitView, which needs cid to decide whether to load an existing course.
        cid = super.getIntent().getStringExtra("cid");

        Handler handler = new Handler(Looper.getMainLooper());//主线程Handler
        // observeForever is registered on the main looper and removed in onDestroy. Every upload
        // reply comes back here through the "CurriculumCreadActivityEvent" bus key, which must
        // match the key used in upimgfile. Its id is routed by the upfiletype its image was
        // picked with, which upimgfile puts into the reply.
        // LiveData first hands a new observer the last reply posted, an upload of an earlier
        // visit: that one is skipped.
        Object earlier = LiveDataBus.getInstance("CurriculumCreadActivityEvent").getValue();
        // The posted registration runs only after onCreate returns, so InitView has already built
        // techerplanSourcefileAdapter before the observer can touch it.
        handler.post(() -> LiveDataBus.getInstance("CurriculumCreadActivityEvent").observeForever(imgObserver = upload -> {
            // This is an identity comparison. Only the exact object that was current before
            // registration is skipped; a new reply with equal content is a different object and is
            // handled.
            if (upload == earlier) {
                return;
            }
            String imgid = ((JSONObject) upload).getString("data");
            //处理回调内容
            if (((JSONObject) upload).getIntValue("upfiletype") == 0) {
                // Duplicate ids are dropped, so the same image never gets two tiles and pptimgs
                // stays one-to-one with fileList.
                boolean isadd = false;
                for (String data : this.pptimgs) {
                    if (data.equals(imgid)) {
                        isadd = true;
                        break;
                    }
                }
                if (isadd == false) {
                    this.pptimgs.add(imgid);
                    LoadFileVo loadFileVo = new LoadFileVo();
                    loadFileVo.setImgid(imgid);
                    this.fileList.add(loadFileVo);
                    this.techerplanSourcefileAdapter.notifyDataSetChanged();
                }
            }

            // These are two separate checks, not if/else. A reply tagged with any value other than
            // 0 or 1 changes nothing.
            if (((JSONObject) upload).getIntValue("upfiletype") == 1) {
                this.curriculumimg = imgid;
                // The thumbnail URL is the server base, then "/downloadthumbImage/", then the id;
                // for example id "42" gives <server>/downloadthumbImage/42.
                String img = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", imgid);
                // Glide.with refuses a destroyed activity, so a reply that lands while the screen
                // is being torn down stops here after storing the id.
                if (CommonUtil.isDestroy(this)) {
                    return;
                }
                // thumbnail(0.05f) shows a 5% scale version first while the full bitmap loads into
                // the cover view.
                Glide.with(this).asBitmap()
                        .load(img)
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivupcurriculumimg.setImageBitmap(resource);
                            }
                        });
            }
        }));
        InitView();
    }

    /**
     * Kept as a field so onDestroy can remove the exact instance. observeForever does not
     * unregister by itself with the activity lifecycle.
     */
    private Observer<Object> imgObserver;

    @Override
    protected void onDestroy() {
        LiveDataBus.getInstance("CurriculumCreadActivityEvent").removeObserver(imgObserver);
        super.onDestroy();
    }

    /**
     * Holds the course loaded by reply 3, including its server id. An edit submit overwrites its
     * fields and sends this same object, so the id goes along with them.
     */
    private EduCurriculum eduCurriculum = new EduCurriculum();
    /**
     * Backing list of the image adapter. The adapter is built on this very list, so adding to it
     * and calling notifyDataSetChanged is enough to show new tiles.
     */
    private List<LoadFileVo> fileList = new ArrayList<LoadFileVo>();

    private void InitView() {
        tvcurriculumtype = findViewById(R.id.tvcurriculumtype);
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        tvselectfarm = (TextView) findViewById(R.id.tvselectfarm);
        curriculum_title = (EditText) findViewById(R.id.curriculum_title);
        curriculum_content = (EditText) findViewById(R.id.curriculum_content);
        ivupcurriculumppt = (ImageView) findViewById(R.id.ivupcurriculumppt);
        ivupcurriculumimg = (ImageView) findViewById(R.id.ivupcurriculumimg);
        tvaddcurriculum = (TextView) findViewById(R.id.tvaddcurriculum);
        curriculum_money = (EditText) findViewById(R.id.curriculum_money);
        rv_list = findViewById(R.id.rv_list);

        ivgoback.setOnClickListener(this);
        tvselectfarm.setOnClickListener(this);
        ivupcurriculumppt.setOnClickListener(this);
        ivupcurriculumimg.setOnClickListener(this);
        tvaddcurriculum.setOnClickListener(this);
        tvcurriculumtype.setOnClickListener(this);

        // 准备数据
        techerplanSourcefileAdapter = new TecherplanSourcefileAdapter(fileList);//实例化Adapter并填入数据

        rv_list.setLayoutManager(new GridLayoutManager(this, 2));//设置布局，有两列的网格布局

        rv_list.setAdapter(techerplanSourcefileAdapter);//关联Adapter

        // Both requests run at once; their replies arrive as ids 1 and 6 in onHttpResponse, in
        // whatever order the server answers.
        EducationHttpRequest.getTeacherFarmList(1, this);
        EducationHttpRequest.getCurriculumType(6, this);

        // Only an edit loads the course. Its reply (3) then fires the content-image request (5).
        if (!cid.equals("0")) {
            EducationHttpRequest.getCurriculumById(cid, 3, this);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                this.finish();
                break;
            case R.id.ivupcurriculumimg:
                // Set before the picker opens because onActivityResult does not know which button
                // launched it; upimgfile reads this value.
                upfiletype = 1;
                // The cover allows exactly one image, while the content picker below allows one to
                // eight.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.ivupcurriculumppt:
                upfiletype = 0;
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage()) // 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .maxSelectNum(8)
                        .minSelectNum(1)
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                        .forResult(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.tvselectfarm:
                FarmItemDialog mAddFarmDialog = new FarmItemDialog(this
                        , this.paramters
                        , "选择机构"
                        , 1
                        , new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int requestCode, ItemObject item) {
                        // Stores the whole item because submit needs both its id and its name.
                        selectitemObject = item;
                        tvselectfarm.setText(selectitemObject.getName());
                    }
                });
                mAddFarmDialog.show();
                break;
            case R.id.tvcurriculumtype:
                FarmItemDialog mAddFarmDialog2 = new FarmItemDialog(this
                        , this.curriculumstypes
                        , "选择分类"
                        , 1
                        , new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int requestCode, ItemObject item) {
                        // Only the display text is kept. Submit reads the category back from this
                        // TextView, so the name, not the item id, is what gets sent.
                        tvcurriculumtype.setText(item.getName());
                    }
                });
                mAddFarmDialog2.show();
                break;
            case R.id.tvaddcurriculum:

                // Checks run in this order: institution, title, category, description, cover,
                // content images, price present, price numeric. The first failure shows a toast
                // and leaves the form open.
                String titlestr = curriculum_title.getText().toString();
                String lablestr = curriculum_content.getText().toString();
                String moneystr = curriculum_money.getText().toString();
                String curriculumtypestr = tvcurriculumtype.getText().toString();

                if(selectitemObject == null){
                    CommonUtil.showShortToast(this, "请选择机构");
                    return;
                }

                String farmid = String.valueOf(selectitemObject.getId());
                String farmname = selectitemObject.getName();

                if (titlestr.equals("")) {
                    CommonUtil.showShortToast(this, "课程名不能为空");
                    return;
                }

                if (curriculumtypestr.equals("")) {
                    CommonUtil.showShortToast(this, "课程名分类为空");
                    return;
                }

                if (lablestr.equals("")) {
                    CommonUtil.showShortToast(this, "课程描述不能为空");
                    return;
                }

                // The cover id is set only when its upload reply arrives, so a tap before that
                // reply fails here.
                if (curriculumimg.equals("")) {
                    CommonUtil.showShortToast(this, "课程封面图片不能为空或未处理完毕");
                    return;
                }

                if (this.pptimgs.size() <= 0) {
                    CommonUtil.showShortToast(this, "课程内容图片不能为空");
                    return;
                }
                String ppts = "";

                // Each id is followed by a comma, so ["a","b"] becomes "a,b,".
                for (String data : pptimgs) {
                    ppts += data + ",";
                }

                if (moneystr.equals("")) {
                    CommonUtil.showShortToast(this.getBaseContext(), "课程售价不能为空");
                    return;
                }

                if (!StringUtil.isNumeric(curriculum_money.getText().toString())) {
                    CommonUtil.showShortToast(this.getBaseContext(), "课程售价格式不对");
                    return;
                }
                // A new course gets a fresh object. An edit reuses eduCurriculum so the id loaded
                // by reply 3 is kept.
                if (cid.equals("0")) {
                    EduCurriculum addeduCurriculum = new EduCurriculum();
                    addeduCurriculum.setCurriculumName(titlestr);
                    addeduCurriculum.setCurriculumLable(lablestr);
                    addeduCurriculum.setCurriculumPpt(ppts);
                    addeduCurriculum.setFarmId(farmid);
                    addeduCurriculum.setCurriculumMoney(moneystr);
                    addeduCurriculum.setFarmName(farmname);
                    addeduCurriculum.setCurriculumType(curriculumtypestr);
                    addeduCurriculum.setCurriculumImg(curriculumimg);
                    // The reply arrives as request 2; code "200" shows a toast and closes the
                    // screen, and any other code leaves it open without a message.
                    EducationHttpRequest.addCurriculum(addeduCurriculum, 2, this);
                } else {
                    eduCurriculum.setCurriculumName(titlestr);
                    eduCurriculum.setCurriculumLable(lablestr);
                    eduCurriculum.setCurriculumPpt(ppts);
                    eduCurriculum.setFarmId(farmid);
                    eduCurriculum.setFarmName(farmname);
                    eduCurriculum.setCurriculumMoney(moneystr);
                    eduCurriculum.setCurriculumImg(curriculumimg);
                    eduCurriculum.setCurriculumType(curriculumtypestr);
                    EducationHttpRequest.editCurriculum(eduCurriculum, 4, this);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "进入选择文件回调");
        // 图片、视频、音频选择结果回调
        List<LocalMedia> selectList = new ArrayList<>();
        // requestCode is not checked, so any RESULT_OK result is read as a picture selection.
        // Other result codes do nothing.
        switch (resultCode) {
            case RESULT_OK:
                Log.e(TAG, "上传图片");
                // 图片选择结果回调
                selectList = PictureSelector.obtainMultipleResult(data);
                // 例如 LocalMedia 里面返回三种path
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                for (LocalMedia media : selectList) {
                    long size = 0;

                    try {
                        File file = new File(media.getPath());
                        size = file.length();
                        // Converts bytes to KB. For example, 2,048,000 bytes gives 2000 KB, which
                        // is over 1000 and so gets scaled before upload.
                        double size_m = size / (double) 1024;
                        if (size_m > 1000) {
                            Uri uri = FileParseUtils.getImageContentUri(super.getBaseContext(), file);
                            // Returning here ends the whole method, so the images after this one
                            // in the selection are not uploaded.
                            if (uri == null) {
                                return;
                            }
                            Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri));
                            int width = 0;
                            // Takes the longer side of the image so the scale below limits
                            // whichever side is larger.
                            if (bitmap.getHeight() > bitmap.getWidth()) {
                                width = bitmap.getHeight();
                            } else {
                                width = bitmap.getWidth();
                            }

                            // Scales the longer side to 720 px while keeping the aspect ratio. For
                            // example, 4000×3000 gives percent 0.18 and a 720×540 bitmap.
                            double percent = 720 / (double) width;
                            Bitmap bm = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * percent), (int) (bitmap.getHeight() * percent), true);
                            this.upimgfile(FileParseUtils.bitmapToFile(bm, super.getBaseContext()));
                            // Skips the upload of the original file, since the scaled copy was
                            // already sent.
                            continue;
                        }
                        this.upimgfile(file);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void upimgfile(File file) {
        // Copied when the upload starts, so a later tap that changes upfiletype cannot redirect
        // this reply.
        int type = upfiletype;
        EducationHttpRequest.upFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload is only logged. Nothing is posted to the bus, so the image never
                // appears and is not retried.
                android.util.Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls this on a background thread. The "data" field is the stored file
                // id; the reply, with the upfiletype its image was picked with, goes through the
                // bus to the observer in onCreate, which touches the views. It is set on the main
                // thread: postValue keeps only the last of the values posted before the main
                // thread takes one, which lost images uploaded together.
                final JSONObject result = JSON.parseObject(response.body().string());
                result.put("upfiletype", type);
                new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("CurriculumCreadActivityEvent").setValue(result));
            }
        });
    }

    @Override
    public void onHttpResponse(int requestId, String response, Exception e) {
        // Failed requests are dropped without any message, and the lists or fields that reply
        // would fill stay as they are.
        if (e != null) {
            return;
        }

        JSONObject jsonObject = JSON.parseObject(response);

        switch (requestId) {
            case 1:
                // Appends one choice per entry, using its "id" and "framName" fields.
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.size(); i++) {
                    Long id = array.getJSONObject(i).getLong("id");
                    String data = array.getJSONObject(i).getString("framName");
                    ItemObject object = new ItemObject(id, data);
                    this.paramters.add(object);
                }
                break;
            case 2:
                if (jsonObject.getString("code").equals("200")) {
                    CommonUtil.showShortToast(this, "成功发布课程");
                    this.finish();
                }
                break;
            case 3:
                // Copies each field of the loaded course into eduCurriculum and then into the form
                // views.
                JSONObject curjson = jsonObject.getJSONObject("data");
                eduCurriculum.setId(curjson.getLong("id"));
                eduCurriculum.setFarmId(curjson.getString("farmId"));
                eduCurriculum.setFarmName(curjson.getString("farmName"));
                eduCurriculum.setCurriculumName(curjson.getString("curriculumName"));
                eduCurriculum.setCurriculumMoney(curjson.getString("curriculumMoney"));
                eduCurriculum.setCurriculumLable(curjson.getString("curriculumLable"));
                eduCurriculum.setCurriculumImg(curjson.getString("curriculumImg"));
                eduCurriculum.setCurriculumPpt(curjson.getString("curriculumPpt"));
                eduCurriculum.setCurriculumType(curjson.getString("curriculumType"));
                curriculum_title.setText(eduCurriculum.getCurriculumName());
                curriculum_content.setText(eduCurriculum.getCurriculumLable());
                curriculum_money.setText(eduCurriculum.getCurriculumMoney());
                tvselectfarm.setText(eduCurriculum.getFarmName());
                tvcurriculumtype.setText(eduCurriculum.getCurriculumType());

                this.curriculumimg = eduCurriculum.getCurriculumImg();
                // Rebuilds the chosen institution from the loaded course, so an unchanged edit
                // passes the institution check without reopening the dialog; it relies on farmId
                // parsing as a long.
                this.selectitemObject = new ItemObject(Long.parseLong(eduCurriculum.getFarmId()), eduCurriculum.getFarmName());

                String img = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", this.curriculumimg);
                Glide.with(this).asBitmap()
                        .load(img)
                        .thumbnail(0.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                ivupcurriculumimg.setImageBitmap(resource);
                            }
                        });

                // Asks for the content images of the loaded course using the id just stored; the
                // reply is handled as case 5.
                EducationHttpRequest.getImgSourceList(String.valueOf(eduCurriculum.getId()), 5, this);
                break;
            case 4:
                if (jsonObject.getString("code").equals("200")) {
                    CommonUtil.showShortToast(this, "成功修改课程");
                    this.finish();
                }
                break;
            case 5:
                JSONArray imgarray = jsonObject.getJSONArray("data");
                Log.d(TAG, "获取到图片" + imgarray.size());

                // Cleared so the list shows exactly the images the server returned for this
                // course.
                fileList.clear();

                for (int i = 0; i < imgarray.size(); i++) {
                    JSONObject imgobject = imgarray.getJSONObject(i);
                    LoadFileVo loadFileVo = new LoadFileVo();
                    loadFileVo.setImgid(imgobject.getString("id"));
                    this.fileList.add(loadFileVo);
                    // Each id also goes into pptimgs, so submitting without new uploads still
                    // passes the content-image check and resends these ids.
                    this.pptimgs.add(imgobject.getString("id"));
                }

                this.techerplanSourcefileAdapter.notifyDataSetChanged();
                break;
            case 6:
                JSONArray array1 = jsonObject.getJSONArray("data");
                // Cleared first so a repeated reply replaces the choices instead of adding to
                // them.
                this.curriculumstypes.clear();
                for (int i = 0; i < array1.size(); i++) {
                    Long id = array1.getJSONObject(i).getLong("id");
                    String data = array1.getJSONObject(i).getString("typeName");
                    ItemObject object = new ItemObject(id, data);
                    this.curriculumstypes.add(object);
                }
                break;
        }
    }
}
