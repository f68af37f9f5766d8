/*
 * Part of the stand-in HTTP server (see EducationServer): users (sign-up by SMS code, by WeChat or
 * Alipay identity, login by password, profile), their money account and cash-out requests,
 * complaints, likes, image lists, and the lists of the learn and essay tabs (courses, live classes,
 * posts, teaching plans).
 *
 * Tables: "user" {account (the phone), password, name, avatar (file id, 0 for none), openid, zfbUid,
 * sex, city, avatarurl, token}; "smscode" {phone, code, verified} (the SMS gateway's side: a code is
 * printed to System.out and verified once before a sign-up may use the phone); "account" {userId,
 * upMoney (balance before), currentMoney (the change), lastMoney (balance after), remark, ...}: the
 * history of a user's balance, the newest row holding it; "cashout" {userId, currentMoney, status
 * (0 pending review, 1 awaiting payment, 2 done), ...}; "complaint" {content, type}; "like" {type,
 * ownerId} (one like a user per thing). Money is kept as plain decimal strings.
 */
package com.cyremex.education.stubserver;

import static com.cyremex.education.stubserver.Records.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The tables and keys where a thing keeps its image list ("12,15,"), by table. */
    private static final String[][] IMAGE_LISTS = {{"curriculum", "curriculumPpt"}, {"teachingplan", "teachingPlanPpt"},
            {"farm", "files"}, {"essay", "imgs"}};
    /** What fansforessay likes, by its type: the table and the count it raises. */
    private static final String[][] LIKED = {null, {"farm", "likeTotal"}, {"essay", "likeCount"}, {"eduvideo", "likeTotal"}};

    /**
     * Binds each route name to a handler that reads the call's arguments and returns the JSON
     * answer: EducationServer.ok on success, or EducationServer.answer with a code ("100" for most
     * refusals) and a Chinese message. All handlers read and change rows of the one shared store.
     */
    static void register(EducationServer s) {
        final Store store = s.store;

        // ---- sign-up and login
        s.route("getMobileCode", call -> {
            // The phone must be 11 digits: a 1, then 3 to 9, then nine more digits. Anything else
            // is refused before any row is made.
            String phone = call.str("phone");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                return EducationServer.answer("100", "手机号不正确", null);
            }
            JSONObject sms = smsOf(store, phone);
            // A phone gets one smscode row. Asking again reuses it, replaces the code and clears
            // verified, so a code verified earlier no longer counts.
            if (sms == null) {
                sms = store.insert("smscode", new JSONObject().fluentPut("phone", phone));
            }
            // The code is six digits, from 100000 to 999999.
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            sms.put("code", code);
            sms.put("verified", false);
            System.out.println("SMS to " + phone + ": 验证码 " + code);
            return EducationServer.ok(null);
        });
        // A matching code marks the phone verified. The row is not removed here; signedIn deletes
        // it on the next sign-up, and getMobileCode resets it.
        s.route("validmoblecode", call -> {
            JSONObject sms = smsOf(store, call.str("phone"));
            if (sms == null || call.str("code") == null || !call.str("code").equals(sms.getString("code"))) {
                return EducationServer.answer("100", "验证码错误", null);
            }
            sms.put("verified", true);
            return EducationServer.ok(null);
        });
        // Sets the password of the verified phone's user, creating that user first when there is
        // none, so the same route serves sign-up and reset. Passing the phone to signedIn uses up
        // the code, so a second call needs a new code.
        s.route("updateuserpwd", call -> {
            String phone = call.str("phone");
            String password = call.str("password");
            if (empty(password)) {
                return EducationServer.answer("100", "密码不能为空", null);
            }
            if (!verified(store, phone)) {
                return EducationServer.answer("100", "请先验证手机号", null);
            }
            JSONObject user = userByAccount(store, phone);
            if (user == null) {
                user = newUser(store, phone, null);
            }
            user.put("password", password);
            return signedIn(store, user, phone);
        });
        // Only an exact password match signs in. A user made through WeChat or Alipay without a
        // password cannot log in here until updateuserpwd sets one. No code is used up.
        s.route("login", call -> {
            JSONObject user = userByAccount(store, call.str("phone"));
            if (user == null || user.getString("password") == null || !user.getString("password").equals(call.str("password"))) {
                return EducationServer.answer("100", "手机号或密码错误", null);
            }
            return signedIn(store, user, null);
        });
        s.route("wxRegisterLogin", call -> thirdPartySignUp(store, call, "openid"));
        s.route("zfbRegisterLogin", call -> thirdPartySignUp(store, call, "zfbUid"));

        // ---- profile
        s.route("getUserinfobyUid", call -> {
            String uid = call.str("uid");
            // A missing uid, "0" or the caller's own id all ask for the caller's own profile. That
            // case answers notLoggedIn when there is no caller, and notFound only for another
            // user's id.
            boolean self = uid == null || uid.equals("0") || same(uid, call.userId());
            JSONObject user = self ? call.user() : store.find("user", uid);
            if (user == null) {
                return self ? notLoggedIn(null) : notFound();
            }
            JSONObject data = copy(user);
            // The answer never carries the token. The caller's own profile keeps the password;
            // another user's profile has it removed as well.
            data.remove("token");
            if (!self) {
                data.remove("password");
            }
            return EducationServer.ok(data);
        });
        s.route("upUserAvatar", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            String avatar = call.str("avatar");
            // The avatar must be all digits and a key of store.files. It is stored as a long; the
            // header gives 0 for no avatar.
            if (avatar == null || !avatar.matches("\\d+") || !store.files.containsKey(avatar)) {
                return EducationServer.answer("100", "头像文件不存在", null);
            }
            user.put("avatar", Long.parseLong(avatar));
            return EducationServer.ok(null);
        });
        s.route("upUserName", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            if (empty(call.str("name"))) {
                return EducationServer.answer("100", "昵称不能为空", null);
            }
            user.put("name", call.str("name").trim());
            return EducationServer.ok(null);
        });
        s.route("baseUserInfo", call -> {
            if (call.user() == null) {
                // Without a caller the four counts come back as zeros. With one the string is
                // "all,unpaid,paid,sold": 5 orders with 2 unpaid and 1 order of their own courses
                // gives "5,2,3,1".
                return notLoggedIn("0,0,0,0");
            }
            // The user's course orders: all, unpaid, paid; and the orders of the user's own courses.
            long me = call.userId();
            int all = store.select("order", r -> same(r.get("createdUser"), me)).size();
            int unpaid = store.select("order", r -> same(r.get("createdUser"), me) && r.getIntValue("payState") == 0).size();
            int sold = store.select("order", r -> same(r.get("teacherId"), me)).size();
            // Paid is all orders minus those with payState 0, so any other payState counts as
            // paid.
            return EducationServer.ok(all + "," + unpaid + "," + (all - unpaid) + "," + sold);
        });
        s.route("getLoginIdentification", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject identification = EssayApi.identificationOf(store, call.userId());
            return identification == null ? EducationServer.answer("100", "还没有提交认证信息", null) : EducationServer.ok(identification);
        });
        s.route("addComplaint", call -> {
            // Only non-empty content is required. The caller may be anonymous, in which case
            // createdUser is whatever call.userId() gives then.
            if (empty(call.str("content"))) {
                return EducationServer.answer("100", "投诉内容不能为空", null);
            }
            JSONObject complaint = new JSONObject();
            complaint.put("content", call.str("content"));
            complaint.put("type", call.integer("type"));
            complaint.put("createdUser", call.userId());
            complaint.put("createdTime", now());
            return EducationServer.ok(store.insert("complaint", complaint));
        });

        // ---- money account and cash-out
        s.route("getUserAccount", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject data = new JSONObject();
            data.put("userId", call.userId());
            // The balance is sent as a plain decimal string, for example "70" or "12.50", never in
            // exponent form.
            data.put("lastMoney", balance(store, call.userId()).toPlainString());
            return EducationServer.ok(data);
        });
        // The checks run in this order. A pending or awaiting-payment request (status 0 or 1)
        // answers "100" before the amount is looked at. A missing, zero or negative amount answers
        // "101". An amount above the balance answers "102".
        s.route("UserCashout", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return notLoggedIn(null);
            }
            long me = call.userId();
            // fastjson reads the amount from a number or a numeric string, and gives null when it
            // is absent.
            BigDecimal money = call.args.getBigDecimal("money");
            if (!store.select("cashout", r -> same(r.get("userId"), me) && r.getIntValue("status") < 2).isEmpty()) {
                return EducationServer.answer("100", "该账号已经申请提现，请耐心等待工作人员审批打款", null);
            }
            if (money == null || money.signum() <= 0) {
                return EducationServer.answer("101", "金额不能为空", null);
            }
            BigDecimal before = balance(store, me);
            if (money.compareTo(before) > 0) {
                return EducationServer.answer("102", "提现金额不能大于账户余额", null);
            }
            // Two rows are written: the request itself, and an account history row that takes the
            // money off at once. With a balance of 100 and a cash-out of 30 the row holds upMoney
            // "100", currentMoney "-30" and lastMoney "70", and balance() then reports 70.
            JSONObject cashout = newRecord(me);
            cashout.put("userId", me);
            cashout.put("userName", user.getString("name"));
            cashout.put("accountType", 0);
            cashout.put("payType", 0);
            cashout.put("currentMoney", money.toPlainString());
            cashout.put("actualpaymentMoney", money.toPlainString());
            cashout.put("serviceMoney", "0");
            cashout.put("haveticket", false);
            cashout.put("status", 0);
            store.insert("cashout", cashout);
            JSONObject entry = newRecord(me);
            entry.put("userId", me);
            entry.put("upMoney", before.toPlainString());
            entry.put("currentMoney", money.negate().toPlainString());
            entry.put("lastMoney", before.subtract(money).toPlainString());
            entry.put("remark", "提现申请");
            store.insert("account", entry);
            return EducationServer.ok(cashout);
        });
        s.route("getUserAccountHistory", call -> mine(store, call, "account"));
        s.route("getUserCashoutHistory", call -> mine(store, call, "cashout"));

        // ---- likes and image lists
        s.route("fansforessay", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            // type picks the liked table and counter from LIKED. Type 0 and any type outside 1 to
            // 3 find nothing and answer notFound. For example, type 2 with id 7 raises likeCount
            // of essay 7.
            int type = call.integer("type");
            String id = call.str("id");
            JSONObject thing = type > 0 && type < LIKED.length ? store.find(LIKED[type][0], id) : null;
            if (thing == null) {
                return notFound();
            }
            long me = call.userId();
            // A like is unique per type, thing and user. A repeat is refused and the counter is
            // not raised twice.
            if (!store.select("like", r -> r.getIntValue("type") == type && same(r.get("ownerId"), id) && same(r.get("createdUser"), me)).isEmpty()) {
                return EducationServer.answer("100", "已经点过赞了", null);
            }
            store.insert("like", newRecord(me).fluentPut("type", type).fluentPut("ownerId", id));
            thing.put(LIKED[type][1], thing.getIntValue(LIKED[type][1]) + 1);
            // getIntValue gives 0 for a missing counter, so a first like sets it to 1. The new
            // count is the answer.
            return EducationServer.ok(thing.getIntValue(LIKED[type][1]));
        });
        s.route("getImgSourceList", call -> {
            String owner = call.str("ownerId");
            // The tables are tried in IMAGE_LISTS order and the first with a record of that id
            // wins. An id shared by several of these tables therefore answers the image list of
            // the earliest one.
            for (String[] list : IMAGE_LISTS) {
                JSONObject thing = store.find(list[0], owner);
                if (thing != null) {
                    JSONArray images = new JSONArray();
                    String ids = thing.getString(list[1]);
                    // "12,15," gives ids 12 and 15. Blank pieces are skipped, and a missing list
                    // gives an empty array.
                    for (String id : ids == null ? new String[0] : ids.split(",")) {
                        if (!id.trim().isEmpty()) {
                            images.add(new JSONObject().fluentPut("id", id.trim()));
                        }
                    }
                    return EducationServer.ok(images);
                }
            }
            // A "404" answer still carries an empty array as its data.
            return EducationServer.answer("404", "没有该记录", new JSONArray());
        });

        // ---- the learn tab's and the essay tab's lists, the teaching plans
        s.route("curriculumList", call -> {
            // The search text is matched against the name, label and type fields. A missing text
            // is treated as "".
            String name = call.str("curriculumName") == null ? "" : call.str("curriculumName");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject course : newestFirst(store, "curriculum", r -> contains(r, name, "curriculumName", "curriculumLable", "curriculumType"))) {
                JSONObject row = copy(course);
                JSONObject maker = store.find("user", course.get("createdUser"));
                row.put("createdUserName", maker == null ? null : maker.getString("name"));
                // readTotal is forced to an int, 0 when the course has none.
                row.put("readTotal", course.getIntValue("readTotal"));
                rows.add(row);
            }
            // Unlike the other lists, this one lets the call pick a page size; zero or less falls
            // back to Store.PAGE_SIZE.
            int size = call.integer("size") > 0 ? call.integer("size") : Store.PAGE_SIZE;
            return EducationServer.ok(page(rows, call.integer("page"), size));
        });
        s.route("getFirstGroupList", call -> {
            String name = call.str("groupName") == null ? "" : call.str("groupName");
            List<JSONObject> rows = new ArrayList<>();
            // The live classes (LiveApi's groupType 1), with their makers and member counts.
            for (JSONObject group : newestFirst(store, "group", r -> r.getIntValue("groupType") == 1 && contains(r, name, "groupName"))) {
                JSONObject row = copy(group);
                // The liker and member arrays are dropped from the answer. Only the member count
                // is sent, as userTotal, with 0 for a group without members.
                row.remove("likers");
                row.remove("members");
                row.put("likeTotal", String.valueOf(group.getIntValue("likeTotal")));
                JSONObject maker = store.find("user", group.get("createdUser"));
                row.put("createaccount", maker == null ? null : maker.getString("account"));
                row.put("createusername", maker == null ? null : maker.getString("name"));
                row.put("userTotal", group.getJSONArray("members") == null ? 0 : group.getJSONArray("members").size());
                rows.add(row);
            }
            return EducationServer.ok(Store.page(rows, call.integer("page")));
        });
        s.route("getEssayList", call -> {
            String text = call.str("content") == null ? "" : call.str("content");
            List<Object> authors = new ArrayList<>();
            // listType 0 lists only the essays of the caller's friends and needs a signed-in
            // caller. Any other listType lists all essays matching the text.
            if (call.integer("listType") == 0) {
                if (call.user() == null) {
                    return notLoggedIn(new JSONArray());
                }
                authors = friendIds(store, call.userId());
            }
            // The friend ids are copied into a final local so the filter lambda can read them.
            final List<Object> friends = authors;
            boolean all = call.integer("listType") != 0;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject essay : newestFirst(store, "essay", r -> contains(r, text, "content")
                    && (all || friends.stream().anyMatch(f -> same(f, r.get("createdUser")))))) {
                rows.add(EssayApi.essayRow(store, essay));
            }
            return EducationServer.ok(Store.page(rows, call.integer("page")));
        });
        s.route("getTeachingPlanList", call -> mine(store, call, "teachingplan"));
        s.route("getleavemsgtotal", call -> {
            if (call.user() == null) {
                // The sum of offlinemsgtotal over the caller's friend records. A missing count
                // adds 0.
                return notLoggedIn(0);
            }
            int total = 0;
            for (JSONObject friend : friendsOf(store, call.userId())) {
                total += friend.getIntValue("offlinemsgtotal");
            }
            return EducationServer.ok(total);
        });
    }

    // ---- helpers

    private static JSONObject newUser(Store store, String phone, String name) {
        // The name defaults to the phone when none is given, and avatar 0 marks no avatar.
        JSONObject user = new JSONObject();
        user.put("account", phone);
        user.put("name", empty(name) ? phone : name);
        user.put("avatar", 0L);
        user.put("createdTime", now());
        return store.insert("user", user);
    }

    /** Answers the user's token (made on the first sign-in); a phone's verified code is used up. */
    private static JSONObject signedIn(Store store, JSONObject user, String verifiedPhone) {
        // The token is made once and then kept, so every later sign-in of the same user answers
        // the same token.
        if (user.getString("token") == null) {
            user.put("token", Store.newToken());
        }
        // Precondition: a verifiedPhone must still have its smscode row, which the callers ensure
        // by checking verified() first. Deleting that row means the next sign-up with this phone
        // needs a new code.
        if (verifiedPhone != null) {
            store.delete("smscode", smsOf(store, verifiedPhone).get("id"));
        }
        return EducationServer.ok(new JSONObject().fluentPut("token", user.getString("token")));
    }

    /**
     * Signs up or in with a WeChat (openid) or Alipay (zfbUid) identity and a verified phone: the
     * user of that identity, else of that phone, else a new one, gets the identity and profile.
     */
    private static JSONObject thirdPartySignUp(Store store, Call call, String idKey) {
        // Both a non-empty identity and a verified phone are required, in that order.
        String phone = call.str("account");
        String identity = call.str(idKey);
        if (empty(identity)) {
            return EducationServer.answer("100", "登录信息不完整", null);
        }
        if (!verified(store, phone)) {
            return EducationServer.answer("100", "请先验证手机号", null);
        }
        JSONObject user = null;
        // The loop does not stop at a match, so when several users hold the identity the last one
        // in table order is chosen.
        for (JSONObject u : store.table("user")) {
            if (identity.equals(u.getString(idKey))) {
                user = u;
            }
        }
        if (user == null) {
            user = userByAccount(store, phone);
        }
        if (user == null) {
            user = newUser(store, phone, call.str("name"));
        }
        // The identity goes onto the chosen user. When that user was found by phone, this links
        // the WeChat or Alipay identity to the existing account.
        user.put(idKey, identity);
        // Only the profile fields present in the call are overwritten. Absent ones keep their
        // stored values.
        for (String key : new String[]{"sex", "city", "avatarurl"}) {
            if (call.args.get(key) != null) {
                user.put(key, call.args.get(key));
            }
        }
        return signedIn(store, user, phone);
    }

    private static JSONObject smsOf(Store store, String phone) {
        for (JSONObject sms : store.table("smscode")) {
            // A null phone matches no row.
            if (phone != null && phone.equals(sms.getString("phone"))) {
                return sms;
            }
        }
        return null;
    }

    private static boolean verified(Store store, String phone) {
        JSONObject sms = smsOf(store, phone);
        return sms != null && sms.getBooleanValue("verified");
    }

    /** The user's balance: that of the newest row of their account history, 0 without one. */
    private static BigDecimal balance(Store store, long userId) {
        List<JSONObject> rows = newestFirst(store, "account", r -> same(r.get("userId"), userId));
        // Relies on each account row's lastMoney being the running balance, as UserCashout writes
        // it. A user with no rows has a balance of 0.
        return rows.isEmpty() ? BigDecimal.ZERO : new BigDecimal(rows.get(0).getString("lastMoney"));
    }

    /** The friend records the user keeps (LiveApi's "friend" table). */
    private static List<JSONObject> friendsOf(Store store, long userId) {
        List<JSONObject> friends = new ArrayList<>();
        for (JSONObject friend : store.table("friend")) {
            if (same(friend.get("createdUser"), userId)) {
                friends.add(friend);
            }
        }
        return friends;
    }

    /**
     * The friendId of each friend record, in table order. These ids are what getEssayList matches
     * against an essay's createdUser.
     */
    private static List<Object> friendIds(Store store, long userId) {
        List<Object> ids = new ArrayList<>();
        for (JSONObject friend : friendsOf(store, userId)) {
            ids.add(friend.get("friendId"));
        }
        return ids;
    }

    /** The page the call asks for of the caller's rows of the table, newest first. */
    private static JSONObject mine(Store store, Call call, String table) {
        if (call.user() == null) {
            return notLoggedIn(new JSONArray());
        }
        long me = call.userId();
        return EducationServer.ok(Store.page(newestFirst(store, table, r -> same(r.get("createdUser"), me)), call.integer("page")));
    }

    /**
     * Keeps the rows that pass the filter and reverses the table's order, so the rows added last
     * come first.
     */
    private static List<JSONObject> newestFirst(Store store, String table, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject record : store.table(table)) {
            if (filter.test(record)) {
                rows.add(record);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    /**
     * Pages count from 1; page 0 or a negative page gives the first page. With 15 rows and a size
     * of 10, page 2 holds rows 10 to 14, and page 3 is empty.
     */
    private static JSONArray page(List<JSONObject> rows, int pageNo, int size) {
        JSONArray page = new JSONArray();
        int from = Math.max(0, (pageNo - 1) * size);
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /**
     * The fields common to rows a user creates here: the owner, the creation time and a delFlag of
     * false.
     */
    private static JSONObject newRecord(long userId) {
        JSONObject record = new JSONObject();
        record.put("createdUser", userId);
        record.put("createdTime", now());
        record.put("delFlag", false);
        return record;
    }
}
