/*
 * Part of the stand-in HTTP server (see EducationServer): courses, their videos and comments,
 * course orders (billing is a stand-in that never takes money: orders stay unpaid), organisations
 * (table "farm"), teachers' applications to them and teaching plans.
 * Image lists are kept in the records as file ids joined with a trailing comma ("12,15,"):
 * curriculum.curriculumPpt, teachingplan.teachingPlanPpt, farm.files.
 */
package com.cyremex.education.stubserver;

import static com.cyremex.education.stubserver.Records.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

class CourseApi {

    /** The course categories the platform offers. */
    private static final String[] CATEGORIES = {"计算机", "外语", "职业考试", "中小学", "艺术", "体育"};
    /** The merchant's WeChat Pay settings (the app registers the same app id). */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WX_PARTNER_ID = "1900000000";
    /**
     * The WeChat Pay sign in toPay is made with this key, which is new at each server start and
     * never matches a merchant key set with WeChat Pay, so the real WeChat app would reject the
     * parameters toPay answers.
     */
    private static final String WX_API_KEY = UUID.randomUUID().toString().replace("-", "");
    /** The merchant's Alipay app id; its signing key is made on first use. */
    private static final String ALIPAY_APP_ID = "2021000000000000";
    private static KeyPair alipayKey;

    /** Fields a client may not set through an add or an edit. */
    private static final Set<String> SERVER_FIELDS = new HashSet<>(Arrays.asList("id", "createdUser", "createdTime",
            "createdUserName", "status", "isaudited", "readTotal", "readCount", "likeTotal", "payState", "username",
            "userAvatar", "farmImg"));

    static void register(EducationServer s) {
        Store store = s.store;

        // ---- courses
        s.route("getCurriculumType", call -> {
            JSONArray types = new JSONArray();
            for (int i = 0; i < CATEGORIES.length; i++) {
                types.add(new JSONObject().fluentPut("id", (long) i + 1).fluentPut("typeName", CATEGORIES[i]));
            }
            return EducationServer.ok(types);
        });
        s.route("getCurriculumById", call -> {
            JSONObject course = store.find("curriculum", call.str("id"));
            if (course == null) {
                return notFound();
            }
            course.put("readTotal", course.getIntValue("readTotal") + 1);
            return EducationServer.ok(withUserName(store, course));
        });
        s.route("addCurriculum", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            if (store.find("farm", call.str("farmId")) == null) {
                return notFound();
            }
            JSONObject course = newRecord(call);
            course.put("readTotal", 0);
            course.put("status", false);
            return EducationServer.ok(store.insert("curriculum", course));
        });
        s.route("editCurriculum", call -> edit(call, "curriculum"));
        s.route("delCurriculum", call -> delete(call, "curriculum"));
        s.route("farmCurriculumList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            Set<String> farms = myFarmIds(call);
            return list(store, "curriculum", call, r -> farms.contains(r.getString("farmId")));
        });
        s.route("myCurriculumList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            return list(store, "curriculum", call, r -> mine(call, r));
        });
        s.route("chekHavePayCurriculum", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONArray paid = store.select("order", r -> mine(call, r)
                    && same(r.get("mainTaskid"), call.str("curriculumId")) && r.getIntValue("payState") > 0);
            return paid.isEmpty() ? EducationServer.answer("100", "未购买该课程", null) : EducationServer.ok(null);
        });

        // ---- course videos
        s.route("getEduVideoByid", call -> {
            JSONObject video = store.find("eduvideo", call.str("id"));
            if (video == null) {
                return notFound();
            }
            video.put("readCount", video.getIntValue("readCount") + 1);
            JSONObject view = copy(video);
            JSONObject user = store.find("user", video.get("createdUser"));
            view.put("userAvatar", user == null ? null : user.get("avatar"));
            return EducationServer.ok(view);
        });
        s.route("addEduVideo", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject course = store.find("curriculum", call.str("curriculumId"));
            if (course == null) {
                return notFound();
            }
            JSONObject video = newRecord(call);
            video.put("readCount", 0);
            video.put("likeTotal", 0);
            video.put("status", false);
            return EducationServer.ok(store.insert("eduvideo", video));
        });
        s.route("editEduVideo", call -> edit(call, "eduvideo"));
        s.route("delEduVideo", call -> delete(call, "eduvideo"));
        s.route("farmEduVideoList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            Set<String> farms = myFarmIds(call);
            return list(store, "eduvideo", call, r -> farms.contains(courseOf(store, r).getString("farmId")));
        });
        s.route("myEduVideoList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            return list(store, "eduvideo", call, r -> mine(call, r));
        });
        s.route("getEduVideoListByCid", call -> EducationServer.ok(
                store.select("eduvideo", r -> same(r.get("curriculumId"), call.str("curriculumId")))));
        s.route("getRtmpVideo", call -> {
            String videoId = firstId(call.str("videoId"));
            if (videoId == null || !store.files.containsKey(videoId)) {
                return notFound();
            }
            return EducationServer.ok(call.server.address() + "/downloadImage/" + videoId);
        });

        // ---- comments (on course videos, type 3, and on essays)
        s.route("addComment", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            String text = call.str("commentsContent");
            if (text == null || text.trim().isEmpty()) {
                return EducationServer.answer("100", "评论内容不能为空", null);
            }
            JSONObject comment = new JSONObject();
            comment.put("ownerId", call.str("ownerId"));
            comment.put("curriculumId", call.str("curriculumId"));
            comment.put("commentType", call.integer("commentType"));
            comment.put("commentsContent", text);
            comment.put("createdUser", call.userId());
            comment.put("createdTime", now());
            return EducationServer.ok(store.insert("comment", comment));
        });
        s.route("getCommentList", call -> comments(store, call, "ownerId"));
        s.route("getCurriculumCommentList", call -> comments(store, call, "curriculumId"));

        // ---- orders and payment
        s.route("addEducationOrder", call -> order(call, 0));
        s.route("zfbaddEducationOrder", call -> order(call, 1));
        s.route("toPay", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject order = store.find("order", call.str("orderId"));
            if (order == null || !mine(call, order)) {
                return notFound();
            }
            // WeChat Pay's app parameters for the order's prepay; the sign is its MD5 over the
            // sorted parameters and the merchant key.
            TreeMap<String, String> pay = new TreeMap<>();
            pay.put("appid", WX_APP_ID);
            pay.put("partnerid", WX_PARTNER_ID);
            // In real WeChat Pay the prepay id is given back by WeChat's order request; here it is
            // only "wx" plus the order number, and no request to WeChat is made.
            pay.put("prepayid", "wx" + order.getString("orderNum"));
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("package", "Sign=WXPay");
            StringBuilder text = new StringBuilder();
            for (String name : pay.keySet()) {
                text.append(name).append('=').append(pay.get(name)).append('&');
            }
            text.append("key=").append(WX_API_KEY);
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02X", b));
            }
            JSONObject answer = EducationServer.ok(null);
            // The answer carries the payment parameters at its top level beside the usual answer
            // fields, with the sign added last.
            answer.putAll(pay);
            answer.put("sign", sign.toString());
            return answer;
        });
        s.route("selectMyEducationOrdert", call -> orders(call, r -> mine(call, r)));
        s.route("selectFarmEducationOrder", call -> {
            Set<String> farms = myFarmIds(call);
            return orders(call, r -> farms.contains(r.getString("farmId")));
        });
        s.route("selectTeacherEducationOrder", call -> orders(call, r -> same(r.get("teacherId"), call.userId())));

        // ---- organisations
        s.route("AddFarm", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject farm = newRecord(call);
            farm.put("farmImg", firstId(farm.getString("files")));
            farm.put("isaudited", false);
            farm.put("readTotal", 0);
            return EducationServer.ok(store.insert("farm", farm));
        });
        s.route("EditFarm", call -> {
            JSONObject answer = edit(call, "farm");
            JSONObject farm = store.find("farm", call.str("id"));
            if (farm != null) {
                farm.put("farmImg", firstId(farm.getString("files")));
            }
            return answer;
        });
        s.route("DelFarm", call -> delete(call, "farm"));
        s.route("GetFarmById", call -> {
            JSONObject farm = store.find("farm", call.str("id"));
            return farm == null ? notFound() : EducationServer.ok(farm);
        });
        s.route("getMyFarmList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            return farms(store, call, r -> mine(call, r));
        });
        s.route("getAllFarmList", call -> farms(store, call, r -> true));
        s.route("getTeacherFarmList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            Set<String> teaching = new HashSet<>();
            for (Object t : store.select("teacher", r -> mine(call, r) && r.getIntValue("status") == 1)) {
                teaching.add(((JSONObject) t).getString("farmId"));
            }
            return EducationServer.ok(store.select("farm", r -> mine(call, r) || teaching.contains(r.getString("id"))));
        });

        // ---- teachers: a user applies to teach at an organisation, its owner accepts
        s.route("AddTeacher", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            if (store.find("farm", call.str("farmId")) == null) {
                return notFound();
            }
            JSONObject teacher = newRecord(call);
            String name = user.getString("name");
            teacher.put("techerName", name == null || name.isEmpty() ? user.getString("account") : name);
            teacher.put("status", 0);
            return EducationServer.ok(store.insert("teacher", teacher));
        });
        s.route("EditTeacher", call -> edit(call, "teacher"));
        s.route("delTechder", call -> delete(call, "teacher"));
        s.route("examinedass", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject teacher = store.find("teacher", call.str("id"));
            if (teacher == null) {
                return notFound();
            }
            if (!myFarmIds(call).contains(teacher.getString("farmId"))) {
                return EducationServer.answer("403", "只有机构可以审核老师", null);
            }
            teacher.put("status", 1);
            return EducationServer.ok(teacher);
        });
        s.route("getTeacherList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            Set<String> farms = myFarmIds(call);
            return list(store, "teacher", call, r -> mine(call, r) || farms.contains(r.getString("farmId")));
        });
        s.route("GetTeacherbyid", call -> {
            JSONObject teacher = store.find("teacher", call.str("id"));
            return teacher == null ? notFound() : EducationServer.ok(teacher);
        });

        // ---- teaching plans
        s.route("AddTeachingPlan", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject plan = newRecord(call);
            plan.put("status", false);
            return EducationServer.ok(store.insert("teachingplan", plan));
        });
        s.route("EditTeachingPlan", call -> edit(call, "teachingplan"));
        s.route("delteachingplan", call -> delete(call, "teachingplan"));
        s.route("getteachingplanbyid", call -> {
            JSONObject plan = store.find("teachingplan", call.str("id"));
            return plan == null ? notFound() : EducationServer.ok(plan);
        });
        s.route("getTeachingPlanPpt", call -> {
            JSONObject plan = store.find("teachingplan", call.str("id"));
            if (plan == null) {
                return EducationServer.answer("404", "没有该记录", new JSONArray());
            }
            JSONArray slides = new JSONArray();
            for (String id : ids(plan.getString("teachingPlanPpt"))) {
                slides.add(new JSONObject().fluentPut("id", id));
            }
            return EducationServer.ok(slides);
        });

        // ---- an image of a course, a teaching plan or an organisation
        s.route("delImgSource", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            // Takes the image out of the caller's records; the file itself stays stored.
            String imgId = call.str("imgId");
            boolean found = false;
            String[][] lists = {{"curriculum", "curriculumPpt"}, {"teachingplan", "teachingPlanPpt"}, {"farm", "files"}};
            for (String[] list : lists) {
                for (JSONObject record : store.table(list[0])) {
                    List<String> ids = ids(record.getString(list[1]));
                    if (mine(call, record) && ids.remove(imgId)) {
                        record.put(list[1], join(ids));
                        if (list[0].equals("farm")) {
                            record.put("farmImg", firstId(record.getString("files")));
                        }
                        found = true;
                    }
                }
            }
            return found ? EducationServer.ok(null) : notFound();
        });
    }

    // ---- helpers

    private static boolean mine(Call call, JSONObject record) {
        return same(record.get("createdUser"), call.userId());
    }

    /** A new record from the call's arguments, made by the caller now. */
    private static JSONObject newRecord(Call call) {
        JSONObject record = new JSONObject();
        for (String name : call.args.keySet()) {
            if (!SERVER_FIELDS.contains(name) && call.args.get(name) != null) {
                record.put(name, call.args.get(name));
            }
        }
        record.put("createdUser", call.userId());
        record.put("createdTime", now());
        return record;
    }

    /** Changes the record "id" names with the call's other arguments; the record's maker or the
     * owner of the organisation it belongs to may do it. */
    private static JSONObject edit(Call call, String table) {
        if (call.user() == null) {
            return notLoggedIn(null);
        }
        JSONObject record = call.store.find(table, call.str("id"));
        if (record == null) {
            return notFound();
        }
        if (!mayChange(call, table, record)) {
            return EducationServer.answer("403", "无权修改", null);
        }
        for (String name : call.args.keySet()) {
            if (!SERVER_FIELDS.contains(name) && call.args.get(name) != null) {
                record.put(name, call.args.get(name));
            }
        }
        return EducationServer.ok(record);
    }

    private static JSONObject delete(Call call, String table) {
        if (call.user() == null) {
            return notLoggedIn(null);
        }
        JSONObject record = call.store.find(table, call.str("id"));
        if (record == null) {
            return notFound();
        }
        if (!mayChange(call, table, record)) {
            return EducationServer.answer("403", "无权删除", null);
        }
        call.store.delete(table, record.get("id"));
        return EducationServer.ok(null);
    }

    private static boolean mayChange(Call call, String table, JSONObject record) {
        return mine(call, record) || (table.equals("teacher") && myFarmIds(call).contains(record.getString("farmId")));
    }

    /** Ids of the organisations the caller registered. */
    private static Set<String> myFarmIds(Call call) {
        Set<String> ids = new HashSet<>();
        for (JSONObject farm : call.store.table("farm")) {
            if (mine(call, farm)) {
                ids.add(farm.getString("id"));
            }
        }
        return ids;
    }

    /** The page the call asks for of the table's matching rows, newest first. */
    private static JSONObject list(Store store, String table, Call call, Predicate<JSONObject> filter) {
        List<Object> rows = new ArrayList<>(store.select(table, filter));
        Collections.reverse(rows);
        JSONArray page = Store.page(rows, call.integer("page"));
        for (int i = 0; i < page.size(); i++) {
            if (table.equals("curriculum")) {
                page.set(i, withUserName(store, page.getJSONObject(i)));
            }
            if (table.equals("eduvideo")) {
                JSONObject video = copy(page.getJSONObject(i));
                video.put("farmName", courseOf(store, video).get("farmName"));
                page.set(i, video);
            }
        }
        return EducationServer.ok(page);
    }

    /** The course a video belongs to (an empty record once the course is deleted). */
    private static JSONObject courseOf(Store store, JSONObject video) {
        JSONObject course = store.find("curriculum", video.get("curriculumId"));
        return course == null ? new JSONObject() : course;
    }

    private static JSONObject withUserName(Store store, JSONObject record) {
        JSONObject view = copy(record);
        JSONObject user = store.find("user", record.get("createdUser"));
        view.put("createdUserName", user == null ? null : user.getString("name"));
        return view;
    }

    private static JSONObject farms(Store store, Call call, Predicate<JSONObject> filter) {
        String name = call.str("framName");
        JSONObject answer = list(store, "farm", call,
                r -> filter.test(r) && (name == null || String.valueOf(r.get("framName")).contains(name)));
        JSONArray page = answer.getJSONArray("data");
        for (int i = 0; i < page.size(); i++) {
            JSONObject farm = copy(page.getJSONObject(i));
            JSONObject user = store.find("user", farm.get("createdUser"));
            farm.put("username", user == null ? null : user.getString("name"));
            page.set(i, farm);
        }
        return answer;
    }

    private static JSONObject comments(Store store, Call call, String key) {
        JSONObject answer = list(store, "comment", call, r -> same(r.get(key), call.str(key)));
        JSONArray page = answer.getJSONArray("data");
        for (int i = 0; i < page.size(); i++) {
            JSONObject comment = copy(page.getJSONObject(i));
            JSONObject user = store.find("user", comment.get("createdUser"));
            comment.put("userName", user == null ? null : user.getString("name"));
            comment.put("userAvatar", user == null ? null : user.get("avatar"));
            page.set(i, comment);
        }
        return answer;
    }

    private static JSONObject orders(Call call, Predicate<JSONObject> filter) {
        if (call.user() == null) {
            return notLoggedIn(new JSONArray());
        }
        String name = call.str("curriculumName");
        return list(call.store, "order", call,
                r -> filter.test(r) && (name == null || String.valueOf(r.get("curriculumName")).contains(name)));
    }

    /**
     * The caller's unpaid order for the course (made now if there is none). payType 0 answers the
     * order id, for toPay; payType 1 answers the signed Alipay app order string.
     */
    private static JSONObject order(Call call, int payType) throws Exception {
        if (call.user() == null) {
            return notLoggedIn(null);
        }
        JSONObject course = call.store.find("curriculum", call.str("curriculumId"));
        if (course == null) {
            return notFound();
        }
        JSONArray open = call.store.select("order", r -> mine(call, r)
                && same(r.get("mainTaskid"), course.get("id")) && r.getIntValue("payState") == 0);
        JSONObject order;
        if (open.isEmpty()) {
            order = new JSONObject();
            order.put("orderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + call.store.nextId());
            order.put("orderMoney", course.getString("curriculumMoney"));
            order.put("mainTaskid", course.getString("id"));
            order.put("curriculumName", course.get("curriculumName"));
            order.put("curriculumLable", course.get("curriculumLable"));
            order.put("curriculumImg", course.get("curriculumImg"));
            order.put("farmId", course.get("farmId"));
            order.put("farmName", course.get("farmName"));
            order.put("teacherId", course.getString("createdUser"));
            order.put("payState", 0);
            order.put("createdUser", call.userId());
            order.put("createdTime", now());
            call.store.insert("order", order);
        } else {
            order = open.getJSONObject(0);
        }
        order.put("payType", payType);
        if (payType == 0) {
            return EducationServer.ok(order.getLongValue("id"));
        }
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", order.getString("orderNum"));
        biz.put("total_amount", order.getString("orderMoney"));
        biz.put("subject", order.getString("curriculumName"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_id", ALIPAY_APP_ID);
        params.put("biz_content", biz.toJSONString());
        params.put("charset", "utf-8");
        // Alipay checks an app order string against the public key the merchant registered with
        // it; this one is signed with the key from alipayKey, so a real Alipay client would refuse
        // it and the order stays unpaid.
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", now());
        params.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (String name : params.keySet()) {
            String sep = content.length() == 0 ? "" : "&";
            content.append(sep).append(name).append('=').append(params.get(name));
            encoded.append(sep).append(name).append('=').append(URLEncoder.encode(params.get(name), "UTF-8"));
        }
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(alipayKey().getPrivate());
        rsa.update(content.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(rsa.sign());
        return EducationServer.ok(encoded + "&sign=" + URLEncoder.encode(sign, "UTF-8"));
    }

    /**
     * The RSA key pair is made in the process on first use and lost when the server stops, so it
     * never matches a key registered with Alipay.
     */
    private static synchronized KeyPair alipayKey() throws Exception {
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            alipayKey = generator.generateKeyPair();
        }
        return alipayKey;
    }

    private static String join(List<String> ids) {
        StringBuilder list = new StringBuilder();
        for (String id : ids) {
            list.append(id).append(',');
        }
        return list.toString();
    }

    private static String firstId(String list) {
        List<String> ids = ids(list);
        return ids.isEmpty() ? null : ids.get(0);
    }
}
