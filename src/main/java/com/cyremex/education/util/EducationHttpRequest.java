/*
 * Turns each server call into one OkHttp POST. Each public method builds its JSON arguments with
 * params and put; post sends them and returns the answer to an OnHttpResponseListener on the main
 * thread. upload instead sends a file as a multipart form and reports to a raw OkHttp Callback.
 * All requests share the one static client, whose dispatcher runs a single call at a time, and
 * each request reads the token afresh, so a login or logout takes effect on the next call. The
 * requestCode given to a call comes back unchanged, so one listener can tell its answers apart.
 */
package com.cyremex.education.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.model.*;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.*;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's one client of its server. Each call posts its arguments as one JSON object to
 * {server}/{call name} with the logged-in user's token ("0" when nobody is logged in) in the
 * "token" header, and hands the answer's body to the listener on the main thread.
 */
public class EducationHttpRequest {

    /** Calls run one at a time, so the answers come back in the order the screens asked. */
    public static final OkHttpClient client = new OkHttpClient.Builder().dispatcher(oneAtATime()).build();
    /**
     * Declares UTF-8, and RequestBody.create encodes the String with the charset of this media
     * type.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Bound to the main looper so listener code can touch views; OkHttp itself runs callbacks on
     * its worker threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Dispatcher oneAtATime() {
        Dispatcher dispatcher = new Dispatcher();
        // With one request allowed, every further enqueue waits in the dispatcher's queue. A long
        // upload delays every post behind it, and a stalled call holds up all the rest until it
        // times out.
        dispatcher.setMaxRequests(1);
        return dispatcher;
    }

    private static String token() {
        // Read on every request, not cached, so the header follows whatever token the preferences
        // hold at that moment; with none stored the server gets "0".
        return DataKeeper.getRootSharedPreferences().getString("token", "0");
    }

    private static Request.Builder request(String path) {
        // The call name is appended after a slash. With a server setting S, login posts to
        // S/login, so S must not end in a slash or the path gets two.
        return new Request.Builder().url(DataKeeper.getHttpServer() + "/" + path).header("token", token());
    }

    /** The arguments of a call as name, value pairs. */
    private static JSONObject params(String name, Object value, Object... more) {
        JSONObject params = new JSONObject();
        // Example: params("phone", p, "code", c) puts phone here and code through put, giving
        // {"phone": p, "code": c}.
        params.put(name, value);
        return put(params, more);
    }

    /** A model object sent as its fields, with further name, value pairs beside them. */
    private static JSONObject params(Object model, Object... namesAndValues) {
        // fastjson converts the model through its getters, so only properties with a getter are
        // sent, under the getter's name. The extra pairs go in afterwards and so replace a
        // property of the same name. In wxRegisterLogin the avatarurl argument overwrites the
        // ImUser's own avatarurl, and a null argument removes it from what is posted.
        return put((JSONObject) JSONObject.toJSON(model), namesAndValues);
    }

    private static JSONObject put(JSONObject params, Object... namesAndValues) {
        // Walks the array two at a time: element i is the name and i + 1 its value. An odd count
        // throws ArrayIndexOutOfBoundsException on the last name, a non-String name throws
        // ClassCastException, and a repeated name keeps only its last value.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    private static void post(String path, JSONObject params, final int requestCode, final OnHttpResponseListener listener) {
        // fastjson leaves null values out when writing the string, so an argument passed as null
        // is not sent at all rather than sent as null.
        RequestBody body = RequestBody.create(JSON_TYPE, params.toJSONString());
        // enqueue returns at once; the answer arrives later through the callback, on an OkHttp
        // thread.
        client.newCall(request(path).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure reaches the listener as null text plus the exception.
                mainHandler.post(() -> listener.onHttpResponse(requestCode, null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body and closes it. This happens for every HTTP status, so an
                // error page also reaches the listener as text with a null exception, and the
                // listener has to judge the text itself.
                final String text = response.body().string();
                // Both branches hop to the main thread before calling the listener, so a listener
                // never runs on OkHttp's thread.
                mainHandler.post(() -> listener.onHttpResponse(requestCode, text, null));
            }
        });
    }

    private static void upload(String path, File file, Callback callback) {
        // One form part named "file", carrying the file's own name and its bytes as
        // application/octet-stream whatever the file type.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // Unlike post, the caller's Callback is called on OkHttp's thread, so it must switch to
        // the main thread itself before touching views.
        client.newCall(request(path).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures pass straight through to the caller's callback.
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a reply that names the stored file reaches onResponse, whose callers read
                // its "data" id; an error status, a body that is no JSON object or a reply without
                // an id is a failed upload.
                String text = response.body().string();
                // isValidObject rejects any text that is not one JSON object, and reply stays null
                // for it.
                JSONObject reply = JSON.isValidObject(text) ? JSON.parseObject(text) : null;
                if (!response.isSuccessful() || reply == null || reply.getString("data") == null) {
                    callback.onFailure(call, new IOException(path + " refused: " + text));
                    return;
                }
                // The body was consumed by string() above, so a fresh body is built from the same
                // text and content type; the caller can then read response.body() once more.
                callback.onResponse(call, response.newBuilder().body(ResponseBody.create(response.body().contentType(), text)).build());
            }
        });
    }

    public static void upFile(File file, Callback callback) {
        // Posted to the upFile call; on success the reply's "data" holds the stored file's id.
        upload("upFile", file, callback);
    }

    public static void upVideoFile(File file, Callback callback) {
        // The same multipart upload, posted to upVideoFile instead; the reply is checked the same
        // way.
        upload("upVideoFile", file, callback);
    }

    // ---- the calls, one method each

    // ---- users, sign-up and login, account and cash-out, complaints, the learn and essay tabs' lists (AccountApi)

    public static void getMobileCode(String phone, int requestCode, OnHttpResponseListener listener) {
        post("getMobileCode", params("phone", phone), requestCode, listener);
    }

    public static void validmoblecode(String phone, String code, int requestCode, OnHttpResponseListener listener) {
        post("validmoblecode", params("phone", phone, "code", code), requestCode, listener);
    }

    public static void updateuserpwd(String phone, String password, int requestCode, OnHttpResponseListener listener) {
        // Sends the new password in the JSON body as entered; it is not hashed here.
        post("updateuserpwd", params("phone", phone, "password", password), requestCode, listener);
    }

    public static void login(String phone, String password, int requestCode, OnHttpResponseListener listener) {
        // Sends phone and password the same way. The token header on this call is whatever was
        // stored before login, "0" for a first login.
        post("login", params("phone", phone, "password", password), requestCode, listener);
    }

    public static void wxRegisterLogin(ImUser user, String avatarurl, int requestCode, OnHttpResponseListener listener) {
        // Posts every ImUser property that has a getter, then avatarurl from the argument.
        post("wxRegisterLogin", params(user, "avatarurl", avatarurl), requestCode, listener);
    }

    public static void zfbRegisterLogin(ImUser user, String avatarurl, int requestCode, OnHttpResponseListener listener) {
        // The same shape as wxRegisterLogin, posted to the Alipay call name.
        post("zfbRegisterLogin", params(user, "avatarurl", avatarurl), requestCode, listener);
    }

    public static void getUserinfobyUid(String uid, int requestCode, OnHttpResponseListener listener) {
        // uid is a string; ImUser's own comment names this call as the source of its fields.
        post("getUserinfobyUid", params("uid", uid), requestCode, listener);
    }

    public static void upUserAvatar(String avatar, int requestCode, OnHttpResponseListener listener) {
        post("upUserAvatar", params("avatar", avatar), requestCode, listener);
    }

    public static void upUserName(String name, int requestCode, OnHttpResponseListener listener) {
        post("upUserName", params("name", name), requestCode, listener);
    }

    public static void baseUserInfo(int requestCode, OnHttpResponseListener listener) {
        // Calls that need only the token post an empty JSON object, {}, as their body.
        post("baseUserInfo", new JSONObject(), requestCode, listener);
    }

    public static void addComplaint(String content, int type, int requestCode, OnHttpResponseListener listener) {
        // type is an int and always sent; content is dropped when null.
        post("addComplaint", params("content", content, "type", type), requestCode, listener);
    }

    public static void getUserAccount(int requestCode, OnHttpResponseListener listener) {
        post("getUserAccount", new JSONObject(), requestCode, listener);
    }

    public static void UserCashout(BigDecimal money, int requestCode, OnHttpResponseListener listener) {
        // fastjson writes a BigDecimal as a JSON number with its exact digits: 12.50 goes out as
        // 12.50, not as a rounded double.
        post("UserCashout", params("money", money), requestCode, listener);
    }

    public static void getUserAccountHistory(int page, int requestCode, OnHttpResponseListener listener) {
        // Paged lists send the page number as given; where counting starts is the server's rule.
        post("getUserAccountHistory", params("page", page), requestCode, listener);
    }

    public static void getUserCashoutHistory(int page, int requestCode, OnHttpResponseListener listener) {
        post("getUserCashoutHistory", params("page", page), requestCode, listener);
    }

    public static void getLoginIdentification(int requestCode, OnHttpResponseListener listener) {
        post("getLoginIdentification", new JSONObject(), requestCode, listener);
    }

    public static void getleavemsgtotal(int requestCode, OnHttpResponseListener listener) {
        post("getleavemsgtotal", new JSONObject(), requestCode, listener);
    }

    public static void getTeachingPlanList(int page, int requestCode, OnHttpResponseListener listener) {
        post("getTeachingPlanList", params("page", page), requestCode, listener);
    }

    public static void curriculumList(String curriculumName, int page, int size, int requestCode, OnHttpResponseListener listener) {
        // A null curriculumName is left out of the body, while page and size, being ints, are
        // always sent.
        post("curriculumList", params("curriculumName", curriculumName, "page", page, "size", size), requestCode, listener);
    }

    public static void getFirstGroupList(JimGroup group, int page, int requestCode, OnHttpResponseListener listener) {
        // The group's non-null properties act as the filter, with page added beside them;
        // groupType is always among them.
        post("getFirstGroupList", params(group, "page", page), requestCode, listener);
    }

    public static void getEssayList(Essay essay, int listType, int page, int requestCode, OnHttpResponseListener listener) {
        // The Essay's properties go in first, then listType and page, which replace any Essay
        // property of the same name.
        post("getEssayList", params(essay, "listType", listType, "page", page), requestCode, listener);
    }

    public static void fansforessay(int type, String id, int requestCode, OnHttpResponseListener listener) {
        post("fansforessay", params("type", type, "id", id), requestCode, listener);
    }

    public static void getImgSourceList(String ownerId, int requestCode, OnHttpResponseListener listener) {
        post("getImgSourceList", params("ownerId", ownerId), requestCode, listener);
    }

    // ---- courses, course videos, comments, orders, organisations, teachers, teaching plans (CourseApi)

    public static void getCurriculumType(int requestCode, OnHttpResponseListener listener) {
        post("getCurriculumType", new JSONObject(), requestCode, listener);
    }

    public static void getCurriculumById(String id, int requestCode, OnHttpResponseListener listener) {
        post("getCurriculumById", params("id", id), requestCode, listener);
    }

    public static void addCurriculum(EduCurriculum curriculum, int requestCode, OnHttpResponseListener listener) {
        // Add and edit post the same object shape; they differ only in the call name.
        post("addCurriculum", params(curriculum), requestCode, listener);
    }

    public static void editCurriculum(EduCurriculum curriculum, int requestCode, OnHttpResponseListener listener) {
        post("editCurriculum", params(curriculum), requestCode, listener);
    }

    public static void delCurriculum(String id, int requestCode, OnHttpResponseListener listener) {
        // Ids are posted as strings here, while addEducationOrder and DelEssay post long numbers;
        // the JSON type follows the Java parameter type.
        post("delCurriculum", params("id", id), requestCode, listener);
    }

    public static void farmCurriculumList(int page, int requestCode, OnHttpResponseListener listener) {
        post("farmCurriculumList", params("page", page), requestCode, listener);
    }

    public static void myCurriculumList(int page, int requestCode, OnHttpResponseListener listener) {
        post("myCurriculumList", params("page", page), requestCode, listener);
    }

    public static void chekHavePayCurriculum(String curriculumId, int requestCode, OnHttpResponseListener listener) {
        // Posts curriculumId as a string, whereas the two order calls take it as a long.
        post("chekHavePayCurriculum", params("curriculumId", curriculumId), requestCode, listener);
    }

    public static void getEduVideoByid(String id, int requestCode, OnHttpResponseListener listener) {
        post("getEduVideoByid", params("id", id), requestCode, listener);
    }

    public static void addEduVideo(EduVideo video, int requestCode, OnHttpResponseListener listener) {
        post("addEduVideo", params(video), requestCode, listener);
    }

    public static void editEduVideo(EduVideo video, int requestCode, OnHttpResponseListener listener) {
        post("editEduVideo", params(video), requestCode, listener);
    }

    public static void delEduVideo(String id, int requestCode, OnHttpResponseListener listener) {
        post("delEduVideo", params("id", id), requestCode, listener);
    }

    public static void farmEduVideoList(int page, int requestCode, OnHttpResponseListener listener) {
        post("farmEduVideoList", params("page", page), requestCode, listener);
    }

    public static void myEduVideoList(int page, int requestCode, OnHttpResponseListener listener) {
        post("myEduVideoList", params("page", page), requestCode, listener);
    }

    public static void getEduVideoListByCid(String curriculumId, int requestCode, OnHttpResponseListener listener) {
        post("getEduVideoListByCid", params("curriculumId", curriculumId), requestCode, listener);
    }

    public static void getRtmpVideo(String videoId, int requestCode, OnHttpResponseListener listener) {
        post("getRtmpVideo", params("videoId", videoId), requestCode, listener);
    }

    public static void addComment(String ownerId, String curriculumId, String commentsContent, int commentType, int requestCode, OnHttpResponseListener listener) {
        post("addComment", params("ownerId", ownerId, "curriculumId", curriculumId, "commentsContent", commentsContent, "commentType", commentType), requestCode, listener);
    }

    public static void getCommentList(String ownerId, int page, int requestCode, OnHttpResponseListener listener) {
        post("getCommentList", params("ownerId", ownerId, "page", page), requestCode, listener);
    }

    public static void getCurriculumCommentList(String curriculumId, int page, int requestCode, OnHttpResponseListener listener) {
        post("getCurriculumCommentList", params("curriculumId", curriculumId, "page", page), requestCode, listener);
    }

    public static void addEducationOrder(long curriculumId, int requestCode, OnHttpResponseListener listener) {
        // curriculumId is a long, so the body holds a JSON number, e.g. {"curriculumId": 42}.
        post("addEducationOrder", params("curriculumId", curriculumId), requestCode, listener);
    }

    public static void zfbaddEducationOrder(long curriculumId, int requestCode, OnHttpResponseListener listener) {
        post("zfbaddEducationOrder", params("curriculumId", curriculumId), requestCode, listener);
    }

    public static void toPay(Long orderId, String body, int requestCode, OnHttpResponseListener listener) {
        // orderId is a boxed Long; a null orderId is dropped from the body, leaving only body to
        // be sent.
        post("toPay", params("orderId", orderId, "body", body), requestCode, listener);
    }

    public static void selectMyEducationOrdert(String curriculumName, int page, int size, int requestCode, OnHttpResponseListener listener) {
        post("selectMyEducationOrdert", params("curriculumName", curriculumName, "page", page, "size", size), requestCode, listener);
    }

    public static void selectFarmEducationOrder(String curriculumName, int page, int size, int requestCode, OnHttpResponseListener listener) {
        post("selectFarmEducationOrder", params("curriculumName", curriculumName, "page", page, "size", size), requestCode, listener);
    }

    public static void selectTeacherEducationOrder(String curriculumName, int page, int size, int requestCode, OnHttpResponseListener listener) {
        post("selectTeacherEducationOrder", params("curriculumName", curriculumName, "page", page, "size", size), requestCode, listener);
    }

    public static void AddFarm(Farm farm, int requestCode, OnHttpResponseListener listener) {
        // Posts the whole Farm. id is absent while it is null, so the same object shape serves
        // AddFarm and, once id is set, EditFarm.
        post("AddFarm", params(farm), requestCode, listener);
    }

    public static void EditFarm(Farm farm, int requestCode, OnHttpResponseListener listener) {
        post("EditFarm", params(farm), requestCode, listener);
    }

    public static void DelFarm(String id, int requestCode, OnHttpResponseListener listener) {
        post("DelFarm", params("id", id), requestCode, listener);
    }

    public static void GetFarmById(String id, int requestCode, OnHttpResponseListener listener) {
        // The path is used exactly as spelt, capital letters included, like every other call name
        // here.
        post("GetFarmById", params("id", id), requestCode, listener);
    }

    public static void getMyFarmList(Farm farm, int page, int requestCode, OnHttpResponseListener listener) {
        post("getMyFarmList", params(farm, "page", page), requestCode, listener);
    }

    public static void getAllFarmList(Farm farm, int page, int requestCode, OnHttpResponseListener listener) {
        post("getAllFarmList", params(farm, "page", page), requestCode, listener);
    }

    public static void getTeacherFarmList(int requestCode, OnHttpResponseListener listener) {
        post("getTeacherFarmList", new JSONObject(), requestCode, listener);
    }

    public static void AddTeacher(EduTecher techer, int requestCode, OnHttpResponseListener listener) {
        post("AddTeacher", params(techer), requestCode, listener);
    }

    public static void EditTeacher(EduTecher techer, int requestCode, OnHttpResponseListener listener) {
        post("EditTeacher", params(techer), requestCode, listener);
    }

    public static void examinedass(String id, int requestCode, OnHttpResponseListener listener) {
        post("examinedass", params("id", id), requestCode, listener);
    }

    public static void delTechder(String id, int requestCode, OnHttpResponseListener listener) {
        post("delTechder", params("id", id), requestCode, listener);
    }

    public static void getTeacherList(int page, int requestCode, OnHttpResponseListener listener) {
        post("getTeacherList", params("page", page), requestCode, listener);
    }

    public static void GetTeacherbyid(String id, int requestCode, OnHttpResponseListener listener) {
        post("GetTeacherbyid", params("id", id), requestCode, listener);
    }

    public static void AddTeachingPlan(EduTeachingPlan plan, int requestCode, OnHttpResponseListener listener) {
        post("AddTeachingPlan", params(plan), requestCode, listener);
    }

    public static void EditTeachingPlan(EduTeachingPlan plan, int requestCode, OnHttpResponseListener listener) {
        post("EditTeachingPlan", params(plan), requestCode, listener);
    }

    public static void delteachingplan(String id, int requestCode, OnHttpResponseListener listener) {
        post("delteachingplan", params("id", id), requestCode, listener);
    }

    public static void getteachingplanbyid(String id, int requestCode, OnHttpResponseListener listener) {
        post("getteachingplanbyid", params("id", id), requestCode, listener);
    }

    public static void getTeachingPlanPpt(long id, int requestCode, OnHttpResponseListener listener) {
        // Takes a long id, unlike getteachingplanbyid, which takes a String; both end up under the
        // key "id".
        post("getTeachingPlanPpt", params("id", id), requestCode, listener);
    }

    public static void delImgSource(String imgId, int requestCode, OnHttpResponseListener listener) {
        post("delImgSource", params("imgId", imgId), requestCode, listener);
    }

    // ---- posts, partner profile, identification, tasks (EssayApi)

    public static void AddEssay(String content, int watchtype, int contentType, String imgs, int requestCode, OnHttpResponseListener listener) {
        // imgs is posted as one string, exactly as the caller built it.
        post("AddEssay", params("content", content, "watchtype", watchtype, "contentType", contentType, "imgs", imgs), requestCode, listener);
    }

    public static void DelEssay(long id, int requestCode, OnHttpResponseListener listener) {
        post("DelEssay", params("id", id), requestCode, listener);
    }

    public static void getEssaybyid(long id, int requestCode, OnHttpResponseListener listener) {
        post("getEssaybyid", params("id", id), requestCode, listener);
    }

    public static void getVideoEssaysbyid(long id, int requestCode, OnHttpResponseListener listener) {
        post("getVideoEssaysbyid", params("id", id), requestCode, listener);
    }

    public static void getMyEssayList(Essay essay, int page, int requestCode, OnHttpResponseListener listener) {
        // Posts the Essay filter with page, like getEssayList but without listType.
        post("getMyEssayList", params(essay, "page", page), requestCode, listener);
    }

    public static void getEssayListByUid(String uid, int page, int requestCode, OnHttpResponseListener listener) {
        post("getEssayListByUid", params("uid", uid, "page", page), requestCode, listener);
    }

    public static void baseEssayInfo(int requestCode, OnHttpResponseListener listener) {
        post("baseEssayInfo", new JSONObject(), requestCode, listener);
    }

    public static void getLoginUserInfo(int requestCode, OnHttpResponseListener listener) {
        post("getLoginUserInfo", new JSONObject(), requestCode, listener);
    }

    public static void getPartnerPersonbyuid(String uid, int requestCode, OnHttpResponseListener listener) {
        post("getPartnerPersonbyuid", params("uid", uid), requestCode, listener);
    }

    public static void getLoginPartnerPerson(int requestCode, OnHttpResponseListener listener) {
        post("getLoginPartnerPerson", new JSONObject(), requestCode, listener);
    }

    public static void addPartnerPerson(PartnerPerson person, int requestCode, OnHttpResponseListener listener) {
        post("addPartnerPerson", params(person), requestCode, listener);
    }

    public static void editPartnerPerson(PartnerPerson person, int requestCode, OnHttpResponseListener listener) {
        post("editPartnerPerson", params(person), requestCode, listener);
    }

    public static void addPartnerIdentification(PartnerIdentification identification, int requestCode, OnHttpResponseListener listener) {
        post("addPartnerIdentification", params(identification), requestCode, listener);
    }

    public static void editPartnerIdentification(PartnerIdentification identification, int requestCode, OnHttpResponseListener listener) {
        post("editPartnerIdentification", params(identification), requestCode, listener);
    }

    public static void maintaskdata(MainTask task, int listType, int page, int requestCode, OnHttpResponseListener listener) {
        // The task filter's properties go in first, then listType and page, which overwrite any
        // same-named property.
        post("maintaskdata", params(task, "listType", listType, "page", page), requestCode, listener);
    }

    public static void getMainTaskById(String id, String lon, String lat, int requestCode, OnHttpResponseListener listener) {
        // lon and lat travel as strings beside the id.
        post("getMainTaskById", params("id", id, "lon", lon, "lat", lat), requestCode, listener);
    }

    public static void accepttask(MyTask myTask, int requestCode, OnHttpResponseListener listener) {
        post("accepttask", params(myTask), requestCode, listener);
    }

    public static void mytaskdata(MyTask myTask, int page, int requestCode, OnHttpResponseListener listener) {
        post("mytaskdata", params(myTask, "page", page), requestCode, listener);
    }

    public static void getMyTaskById(String id, int requestCode, OnHttpResponseListener listener) {
        post("getMyTaskById", params("id", id), requestCode, listener);
    }

    public static void finishMytask(String id, String taskResultImage, int requestCode, OnHttpResponseListener listener) {
        post("finishMytask", params("id", id, "taskResultImage", taskResultImage), requestCode, listener);
    }

    public static void auditMyTask(String id, int pass, int requestCode, OnHttpResponseListener listener) {
        // pass is an int and goes out as a JSON number.
        post("auditMyTask", params("id", id, "pass", pass), requestCode, listener);
    }

    public static void getqrresult(String imgId, int requestCode, OnHttpResponseListener listener) {
        post("getqrresult", params("imgId", imgId), requestCode, listener);
    }

    public static void initFriendsLastCtime(String friend, int requestCode, OnHttpResponseListener listener) {
        post("initFriendsLastCtime", params("friend", friend), requestCode, listener);
    }

    // ---- live rooms and classes, friends, chat's sensitive words (LiveApi)

    public static void getGroupByid(String id, int requestCode, OnHttpResponseListener listener) {
        post("getGroupByid", params("id", id), requestCode, listener);
    }

    public static void addGroup(JimGroup group, int requestCode, OnHttpResponseListener listener) {
        // addGroup and addLiveGroup post the same JimGroup shape to different call names;
        // groupType is sent either way.
        post("addGroup", params(group), requestCode, listener);
    }

    public static void addLiveGroup(JimGroup group, int requestCode, OnHttpResponseListener listener) {
        post("addLiveGroup", params(group), requestCode, listener);
    }

    public static void editGroup(JimGroup group, int requestCode, OnHttpResponseListener listener) {
        // An edit posts the id along with every non-null property; groupState and liveState always
        // go as true or false.
        post("editGroup", params(group), requestCode, listener);
    }

    public static void DelGroup(String id, int requestCode, OnHttpResponseListener listener) {
        post("DelGroup", params("id", id), requestCode, listener);
    }

    public static void getMyGroupList(JimGroup group, int page, int requestCode, OnHttpResponseListener listener) {
        // getMyGroupList, getFarmGroupList and getGroupList build the same body, the filter group
        // plus page, and differ only in call name.
        post("getMyGroupList", params(group, "page", page), requestCode, listener);
    }

    public static void getFarmGroupList(JimGroup group, int page, int requestCode, OnHttpResponseListener listener) {
        post("getFarmGroupList", params(group, "page", page), requestCode, listener);
    }

    /** The live rooms (groupType 0) whose name holds group's groupName, nearest first when lon/lat are given. */
    public static void getGroupList(JimGroup group, int page, int requestCode, OnHttpResponseListener listener) {
        post("getGroupList", params(group, "page", page), requestCode, listener);
    }

    public static void joinGroup(String id, int requestCode, OnHttpResponseListener listener) {
        post("joinGroup", params("id", id), requestCode, listener);
    }

    public static void fansforgroup(String id, int requestCode, OnHttpResponseListener listener) {
        post("fansforgroup", params("id", id), requestCode, listener);
    }

    /** The push goes to the push server setting under "<userId>_<vid>"; the server keeps the play URL. */
    public static void startLivevideo(String id, String vid, int requestCode, OnHttpResponseListener listener) {
        // pushServer is read from DataKeeper at call time and added as a third key, so the body
        // holds id, vid and pushServer.
        post("startLivevideo", params("id", id, "vid", vid, "pushServer", DataKeeper.getPushServer()), requestCode, listener);
    }

    public static void stoplivevideo(String id, int requestCode, OnHttpResponseListener listener) {
        // Only the group id is sent to stop; the push server is not named again.
        post("stoplivevideo", params("id", id), requestCode, listener);
    }

    public static void looklivevideo(String id, int requestCode, OnHttpResponseListener listener) {
        post("looklivevideo", params("id", id), requestCode, listener);
    }

    public static void getAllSensitiveWord(int requestCode, OnHttpResponseListener listener) {
        post("getAllSensitiveWord", new JSONObject(), requestCode, listener);
    }

    public static void writeViolateOperation(String content, int requestCode, OnHttpResponseListener listener) {
        post("writeViolateOperation", params("content", content), requestCode, listener);
    }

    public static void AddFriend(Long friendId, int requestCode, OnHttpResponseListener listener) {
        // friendId is a boxed Long, posted as a number, or left out when null.
        post("AddFriend", params("friendId", friendId), requestCode, listener);
    }

    public static void setUserFriendOfflineTotal(String friendAccount, int total, int requestCode, OnHttpResponseListener listener) {
        // total is an int, so it is always sent, 0 included.
        post("setUserFriendOfflineTotal", params("friendAccount", friendAccount, "total", total), requestCode, listener);
    }

    public static void getFriendList(int requestCode, OnHttpResponseListener listener) {
        post("getFriendList", new JSONObject(), requestCode, listener);
    }

    public static void seachFriends(String name, int requestCode, OnHttpResponseListener listener) {
        // seachFriends and seachStranger differ only in call name; both post {"name": name}.
        post("seachFriends", params("name", name), requestCode, listener);
    }

    public static void seachStranger(String name, int requestCode, OnHttpResponseListener listener) {
        post("seachStranger", params("name", name), requestCode, listener);
    }
}

