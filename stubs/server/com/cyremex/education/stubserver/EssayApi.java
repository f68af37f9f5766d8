/*
 * Part of the stand-in HTTP server (see EducationServer): posts (essays), partner profiles,
 * identification requests, the task hall (tasks near the user, accepting, finishing and
 * auditing them, paying the worker, reading the QR code of a task's image), and the time a chat
 * with a friend was last opened.
 *
 * Tables: "essay" {content, watchtype, contentType (0 images, 1 video), imgs (the uploaded file
 * ids as sent, "a,b,"), files (the first of them), readCount, likeCount}; "partnerperson";
 * "identification" {name, phome, image, type (0 personal, 1 company), status (0 pending,
 * 1 passed)}; "maintask" (see addMainTask); "mytask" (a user's accepted task). Every record has
 * id, createdUser (user id), createdUserName and createdTime.
 */
package com.cyremex.education.stubserver;

import static com.cyremex.education.stubserver.Records.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class EssayApi {

    private static final String[] PARTNER_FIELDS = {"partnerLable", "playRole", "investableMoney", "investableTime", "personalAdvantage"};
    /** The task kinds as the task detail of a user's task numbers them (2 拉票点赞, 3 APP, 4 内容转发),
     * by the kind of the task hall (1 跑腿代办, 2 APP下载安装, 3 内容转发, 4 拉票点赞). */
    private static final int[] MY_TASK_DETAIL_TYPE = {0, 1, 3, 4, 2};

    static void register(EducationServer s) {
        final Store store = s.store;

        // ---- posts
        s.route("AddEssay", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            String imgs = call.str("imgs") == null ? "" : call.str("imgs");
            List<String> files = ids(imgs);
            if (empty(call.str("content"))) {
                return EducationServer.answer("100", "内容不能为空", null);
            }
            if (files.isEmpty()) {
                return EducationServer.answer("100", "媒体内容不能为空", null);
            }
            JSONObject essay = newRecord(user);
            essay.put("content", call.str("content"));
            essay.put("watchtype", call.integer("watchtype"));
            essay.put("contentType", call.integer("contentType"));
            essay.put("imgs", imgs);
            essay.put("files", files.get(0));
            essay.put("readCount", 0);
            essay.put("likeCount", 0);
            return EducationServer.ok(store.insert("essay", essay));
        });
        s.route("DelEssay", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject essay = store.find("essay", call.str("id"));
            if (essay == null || !mine(call, essay)) {
                return notFound();
            }
            store.delete("essay", essay.get("id"));
            return EducationServer.ok(null);
        });
        s.route("getEssaybyid", call -> {
            JSONObject essay = store.find("essay", call.str("id"));
            if (essay == null) {
                return notFound();
            }
            essay.put("readCount", essay.getIntValue("readCount") + 1);
            return EducationServer.ok(essayRow(store, essay));
        });
        s.route("getVideoEssaysbyid", call -> {
            JSONArray rows = new JSONArray();
            JSONObject essay = store.find("essay", call.str("id"));
            if (essay != null) {
                essay.put("readCount", essay.getIntValue("readCount") + 1);
                rows.add(essayRow(store, essay));
            }
            return EducationServer.ok(rows);
        });
        s.route("getMyEssayList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            String text = call.str("content") == null ? "" : call.str("content");
            return essays(store, call, r -> mine(call, r) && String.valueOf(r.get("content")).contains(text));
        });
        s.route("getEssayListByUid", call -> essays(store, call, r -> same(r.get("createdUser"), call.str("uid"))));
        s.route("baseEssayInfo", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            // The user's posts, the likes and the reads they got, and how many are videos.
            int likes = 0;
            int reads = 0;
            int videos = 0;
            JSONArray mine = store.select("essay", r -> mine(call, r));
            for (int i = 0; i < mine.size(); i++) {
                likes += mine.getJSONObject(i).getIntValue("likeCount");
                reads += mine.getJSONObject(i).getIntValue("readCount");
                videos += mine.getJSONObject(i).getIntValue("contentType") == 1 ? 1 : 0;
            }
            return EducationServer.ok(mine.size() + "," + likes + "," + reads + "," + videos);
        });
        s.route("getLoginUserInfo", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            JSONObject data = copy(user);
            data.remove("password");
            data.remove("token");
            return EducationServer.ok(data);
        });

        // ---- partner profile
        s.route("getLoginPartnerPerson", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject partner = ownRecord(store, "partnerperson", call.userId());
            return partner == null ? EducationServer.answer("100", "还没有填写社交标签", null) : EducationServer.ok(partner);
        });
        s.route("addPartnerPerson", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            if (ownRecord(store, "partnerperson", call.userId()) != null) {
                return EducationServer.answer("100", "已经填写过社交标签", null);
            }
            JSONObject partner = newRecord(user);
            for (String field : PARTNER_FIELDS) {
                partner.put(field, call.str(field));
            }
            return EducationServer.ok(store.insert("partnerperson", partner));
        });
        s.route("editPartnerPerson", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject partner = store.find("partnerperson", call.str("id"));
            if (partner == null || !mine(call, partner)) {
                return notFound();
            }
            for (String field : PARTNER_FIELDS) {
                partner.put(field, call.str(field));
            }
            partner.put("updatedTime", now());
            return EducationServer.ok(partner);
        });
        s.route("getPartnerPersonbyuid", call -> {
            JSONObject user = store.find("user", call.str("uid"));
            if (user == null) {
                return notFound();
            }
            JSONObject partner = ownRecord(store, "partnerperson", user.getLongValue("id"));
            JSONObject identification = identificationOf(store, user.getLongValue("id"));
            JSONObject data = new JSONObject();
            data.put("avatar", user.get("avatar"));
            data.put("name", user.getString("name"));
            data.put("city", text(user, "city"));
            data.put("company", text(identification, "name"));
            data.put("isrz", identification != null && identification.getIntValue("status") == 1);
            data.put("playRole", text(partner, "playRole"));
            data.put("investableMoney", text(partner, "investableMoney"));
            data.put("investableTime", text(partner, "investableTime"));
            return EducationServer.ok(data);
        });

        // ---- identification (getLoginIdentification, in AccountApi, answers identificationOf)
        s.route("addPartnerIdentification", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            if (identificationOf(store, call.userId()) != null) {
                return EducationServer.answer("100", "已经提交过认证信息", null);
            }
            if (empty(call.str("name")) || empty(call.str("phome")) || empty(call.str("image"))) {
                return EducationServer.answer("100", "认证信息不完整", null);
            }
            JSONObject identification = newRecord(user);
            identification.put("name", call.str("name"));
            identification.put("phome", call.str("phome"));
            identification.put("image", call.str("image"));
            identification.put("type", call.integer("type"));
            identification.put("status", 0);
            return EducationServer.ok(store.insert("identification", identification));
        });
        s.route("editPartnerIdentification", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject identification = store.find("identification", call.str("id"));
            if (identification == null || !mine(call, identification)) {
                return notFound();
            }
            for (String field : new String[]{"name", "phome", "image"}) {
                if (!empty(call.str(field))) {
                    identification.put(field, call.str(field));
                }
            }
            // Changed details are checked again.
            identification.put("status", 0);
            identification.put("updatedTime", now());
            return EducationServer.ok(identification);
        });

        // ---- tasks
        s.route("maintaskdata", call -> {
            int type = call.integer("taskType");
            List<JSONObject> rows = new ArrayList<>();
            for (Object task : newestFirst(store, "maintask", r -> !r.getBooleanValue("delFlag")
                    && (type <= 0 || r.getIntValue("taskType") == type))) {
                rows.add(taskRow(store, (JSONObject) task, call.str("lon"), call.str("lat"), call.userId()));
            }
            rows.sort(Comparator.comparingDouble(r -> r.getDoubleValue("distance")));
            return EducationServer.ok(Store.page(rows, call.integer("page")));
        });
        s.route("getMainTaskById", call -> {
            JSONObject task = store.find("maintask", call.str("id"));
            if (task == null || task.getBooleanValue("delFlag")) {
                return notFound();
            }
            return EducationServer.ok(taskRow(store, task, call.str("lon"), call.str("lat"), call.userId()));
        });
        s.route("accepttask", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            JSONObject task = store.find("maintask", call.str("taskId"));
            if (task == null || task.getBooleanValue("delFlag")) {
                return notFound();
            }
            if (task.getIntValue("taskState") != 2) {
                return EducationServer.answer("100", "任务不在派发中", null);
            }
            if (myTaskOf(store, call.userId(), task) != null) {
                return EducationServer.answer("100", "已经领取过该任务", null);
            }
            String result = call.str("taskResultImage");
            JSONObject myTask = newRecord(user);
            myTask.put("taskId", String.valueOf(task.get("id")));
            myTask.put("taskType", task.getIntValue("taskType"));
            myTask.put("taskContent", task.getString("taskContent"));
            myTask.put("taskUrl", task.getString("taskUrl"));
            myTask.put("taskUrlImg", task.getString("taskUrlImg"));
            myTask.put("taskSampleImage", task.getString("taskSampleImg"));
            myTask.put("taskOneMoney", task.getString("oneMoney"));
            myTask.put("taskFinishTotal", 0);
            myTask.put("taskTotalMoney", "0");
            myTask.put("taskEndtime", task.getString("finishDatatime"));
            myTask.put("pushUserId", task.get("createdUser"));
            myTask.put("pushUserName", task.getString("pushUser"));
            myTask.put("pushUserAccount", task.getString("pushAccount"));
            myTask.put("taskCreatedUname", task.getString("pushUser"));
            myTask.put("taskResultImage", empty(result) ? "0" : result);
            myTask.put("taskState", empty(result) ? 1 : 2);
            myTask.put("delFlag", false);
            store.insert("mytask", myTask);
            return EducationServer.ok(String.valueOf(myTask.get("id")));
        });
        s.route("mytaskdata", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            String pushUserName = call.str("pushUserName") == null ? "" : call.str("pushUserName");
            JSONArray rows = new JSONArray();
            for (Object myTask : newestFirst(store, "mytask", r -> mine(call, r) && !r.getBooleanValue("delFlag")
                    && String.valueOf(r.get("pushUserName")).contains(pushUserName))) {
                rows.add(myTaskRow((JSONObject) myTask));
            }
            return EducationServer.ok(Store.page(rows, call.integer("page")));
        });
        s.route("getMyTaskById", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject myTask = store.find("mytask", call.str("id"));
            // The worker sees it, and so does the publisher, who audits it.
            if (myTask == null || !(mine(call, myTask) || same(myTask.get("pushUserId"), call.userId()))) {
                return notFound();
            }
            JSONObject row = myTaskRow(myTask);
            int type = myTask.getIntValue("taskType");
            row.put("taskType", type >= 0 && type < MY_TASK_DETAIL_TYPE.length ? MY_TASK_DETAIL_TYPE[type] : type);
            return EducationServer.ok(row);
        });
        s.route("finishMytask", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject myTask = store.find("mytask", call.str("id"));
            if (myTask == null || !mine(call, myTask)) {
                return notFound();
            }
            int state = myTask.getIntValue("taskState");
            if (state == 3 || state == 5) {
                return EducationServer.answer("100", "任务不能再提交", null);
            }
            if (!empty(call.str("taskResultImage"))) {
                myTask.put("taskResultImage", call.str("taskResultImage"));
            }
            myTask.put("taskState", 2);
            myTask.put("updatedTime", now());
            return EducationServer.ok(null);
        });
        s.route("auditMyTask", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject myTask = store.find("mytask", call.str("id"));
            if (myTask == null || !same(myTask.get("pushUserId"), call.userId())) {
                return notFound();
            }
            if (myTask.getIntValue("taskState") != 2) {
                return EducationServer.answer("100", "任务还没有完成", null);
            }
            if (call.integer("pass") == 1) {
                myTask.put("taskState", 3);
                myTask.put("taskFinishTotal", 1);
                myTask.put("taskTotalMoney", myTask.getString("taskOneMoney"));
                credit(store, myTask.getLongValue("createdUser"), myTask.getString("taskOneMoney"));
                JSONObject task = store.find("maintask", myTask.getString("taskId"));
                if (task != null) {
                    task.put("taskfinishtotal", task.getIntValue("taskfinishtotal") + 1);
                    if (task.getIntValue("taskfinishtotal") >= task.getIntValue("taskTotal")) {
                        task.put("taskState", 4);
                    }
                }
            } else {
                myTask.put("taskState", 4);
            }
            myTask.put("updatedTime", now());
            return EducationServer.ok(null);
        });
        s.route("getqrresult", call -> {
            byte[] image = call.str("imgId") == null ? null : store.files.get(call.str("imgId"));
            String text = image == null ? null : readQrCode(image);
            return text == null ? EducationServer.answer("100", "二维码识别错误", null) : EducationServer.ok(text);
        });

        // ---- chat opened with a friend (by user id or account): LiveApi's "friend" record's lastCtime, its unread count read
        s.route("initFriendsLastCtime", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            String friend = call.str("friend");
            for (JSONObject record : store.table("friend")) {
                if (mine(call, record) && (same(record.get("friendId"), friend) || same(record.get("friendAccount"), friend))) {
                    record.put("lastCtime", now());
                    record.put("offlinemsgtotal", 0);
                    return EducationServer.ok(null);
                }
            }
            return notFound();
        });
    }

    /**
     * Puts a task into the task hall as published by the given user (the app has no screen to
     * publish one): the fields given in task, the rest their defaults (a 跑腿代办 task for one
     * person, dispatching (taskState 2), ending in 7 days, no images ("0")).
     */
    public static JSONObject addMainTask(Store store, JSONObject publisher, JSONObject task) {
        JSONObject record = newRecord(publisher);
        record.put("pushUser", publisher.getString("name"));
        record.put("pushAccount", publisher.getString("account"));
        record.put("taskType", 1);
        record.put("taskContent", "");
        record.put("taskUrl", "");
        record.put("taskUrlImg", "0");
        record.put("taskSampleImg", "0");
        record.put("oneMoney", "0");
        record.put("taskTotal", 1);
        record.put("taskfinishtotal", 0);
        record.put("taskState", 2);
        record.put("lon", "0");
        record.put("lat", "0");
        record.put("finishDatatime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000)));
        record.put("delFlag", false);
        record.putAll(task);
        if (!record.containsKey("totalMoney")) {
            record.put("totalMoney", new BigDecimal(record.getString("oneMoney"))
                    .multiply(BigDecimal.valueOf(record.getIntValue("taskTotal"))).toPlainString());
        }
        return store.insert("maintask", record);
    }

    /** The user's identification request, or null. */
    static JSONObject identificationOf(Store store, long userId) {
        return ownRecord(store, "identification", userId);
    }

    /** An essay as the lists and viewers read it: with its author's name and avatar. */
    static JSONObject essayRow(Store store, JSONObject essay) {
        JSONObject row = copy(essay);
        JSONObject user = store.find("user", essay.get("createdUser"));
        row.put("userName", user == null ? essay.getString("createdUserName") : user.getString("name"));
        row.put("userAvatar", user == null ? null : user.get("avatar"));
        return row;
    }

    // ---- helpers

    private static JSONObject essays(Store store, Call call, Predicate<JSONObject> filter) {
        JSONArray rows = new JSONArray();
        for (Object essay : newestFirst(store, "essay", filter)) {
            rows.add(essayRow(store, (JSONObject) essay));
        }
        return EducationServer.ok(Store.page(rows, call.integer("page")));
    }

    /** A task as the hall shows it to the user at lon, lat: its distance in metres, the time left
     * and whether the user has taken it (ismytask 1). */
    private static JSONObject taskRow(Store store, JSONObject task, String lon, String lat, long userId) {
        JSONObject row = copy(task);
        row.put("distance", String.valueOf(Math.round(distance(lon, lat, task.getString("lon"), task.getString("lat")))));
        row.put("surplustime", timeLeft(task.getString("finishDatatime")));
        row.put("ismytask", userId != 0 && myTaskOf(store, userId, task) != null ? 1 : 0);
        return row;
    }

    private static JSONObject myTaskRow(JSONObject myTask) {
        JSONObject row = copy(myTask);
        row.put("surplustime", timeLeft(myTask.getString("taskEndtime")));
        return row;
    }

    /** Pays the worker: a row of AccountApi's "account" history, whose newest row holds the balance. */
    private static void credit(Store store, long userId, String money) {
        BigDecimal pay = new BigDecimal(money == null ? "0" : money);
        BigDecimal before = BigDecimal.ZERO;
        for (JSONObject row : store.table("account")) {
            if (same(row.get("userId"), userId)) {
                before = new BigDecimal(row.getString("lastMoney"));
            }
        }
        JSONObject entry = new JSONObject();
        entry.put("userId", userId);
        entry.put("upMoney", before.toPlainString());
        entry.put("currentMoney", pay.toPlainString());
        entry.put("lastMoney", before.add(pay).toPlainString());
        entry.put("remark", "任务拥金");
        entry.put("delFlag", false);
        entry.put("createdUser", userId);
        entry.put("createdTime", now());
        store.insert("account", entry);
    }

    private static JSONObject myTaskOf(Store store, long userId, JSONObject task) {
        for (JSONObject myTask : store.table("mytask")) {
            if (same(myTask.get("createdUser"), userId) && same(myTask.get("taskId"), task.get("id"))) {
                return myTask;
            }
        }
        return null;
    }

    /** Great-circle distance in metres; 0 when a point is unknown. */
    private static double distance(String lon1, String lat1, String lon2, String lat2) {
        try {
            double p1 = Math.toRadians(Double.parseDouble(lat1));
            double p2 = Math.toRadians(Double.parseDouble(lat2));
            double dp = p2 - p1;
            double dl = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
            double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /** The time left until the given end ("yyyy-MM-dd HH:mm:ss") as days and hours. */
    private static String timeLeft(String end) {
        if (end == null) {
            return "";
        }
        try {
            long hours = Math.max(0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end).getTime() - System.currentTimeMillis()) / 3600000;
            return String.format("%d天%d小时", hours / 24, hours % 24);
        } catch (ParseException e) {
            return end;
        }
    }

    /** The text of the QR code in the image, or null when it has none. */
    private static String readQrCode(byte[] image) throws IOException {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = picture.getRGB(0, 0, width, height, null, 0, width);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private static JSONArray newestFirst(Store store, String table, Predicate<JSONObject> filter) {
        JSONArray rows = store.select(table, filter);
        Collections.reverse(rows);
        return rows;
    }

    private static JSONObject ownRecord(Store store, String table, long userId) {
        for (JSONObject record : store.table(table)) {
            if (same(record.get("createdUser"), userId)) {
                return record;
            }
        }
        return null;
    }

    private static JSONObject newRecord(JSONObject user) {
        JSONObject record = new JSONObject();
        record.put("createdUser", user.getLongValue("id"));
        record.put("createdUserName", user.getString("name"));
        record.put("createdTime", now());
        return record;
    }

    private static String text(JSONObject record, String key) {
        return record == null || record.getString(key) == null ? "" : record.getString(key);
    }

    private static boolean mine(Call call, JSONObject record) {
        return same(record.get("createdUser"), call.userId());
    }
}
