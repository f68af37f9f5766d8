/*
 * Part of the stand-in HTTP server (see EducationServer): live rooms and live classes (their
 * records, who joined and liked them, whether and where they broadcast), friends and their
 * unread-message counts, and the chat's sensitive words.
 *
 * Tables: "group" {groupType (0 room, 1 class), groupName, groupDescribe, groupAvatar (file id),
 * lon, lat, teachingplanid, teachingplanname, groupState (reviewed), liveState, livePath (the RTSP
 * URL to play while live), likeTotal, likers [user ids], members [user ids who joined], createdUser,
 * createdTime}; "friend" {createdUser (whose friend list), friendId (the friend's user id),
 * friendAccount, offlinemsgtotal (messages the friend sent while the user was off line), lastCtime
 * (when they last talked), createdTime}, one record each way; "sensitiveword" {word};
 * "violate" {content, createdUser, createdTime}: the texts users tried to send with sensitive words.
 */
package com.cyremex.education.stubserver;

import static com.cyremex.education.stubserver.Records.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

class LiveApi {

    /** The words the platform ships as sensitive. */
    private static final String[] SENSITIVE_WORDS = {"傻瓜", "笨蛋", "骗子", "赌博", "色情"};
    /** What the app may set on a group, on add and edit. */
    private static final String[] GROUP_FIELDS = {"groupName", "groupDescribe", "groupAvatar", "lon", "lat",
            "teachingplanid", "teachingplanname"};

    static void register(EducationServer s) {
        final Store store = s.store;
        if (store.table("sensitiveword").isEmpty()) {
            for (String word : SENSITIVE_WORDS) {
                store.insert("sensitiveword", new JSONObject().fluentPut("word", word));
            }
        }

        // ---- live rooms and classes
        s.route("getGroupByid", call -> {
            JSONObject group = store.find("group", call.str("id"));
            return group == null ? notFound() : EducationServer.ok(groupRow(store, group, null, null));
        });
        s.route("addGroup", call -> addGroup(call, 0));
        s.route("addLiveGroup", call -> addGroup(call, 1));
        s.route("editGroup", call -> {
            JSONObject group = store.find("group", call.str("id"));
            JSONObject refused = refuse(call, group);
            if (refused != null) {
                return refused;
            }
            if (call.args.containsKey("groupName") && empty(call.str("groupName"))) {
                return EducationServer.answer("100", "直播间标题不能为空", null);
            }
            for (String name : GROUP_FIELDS) {
                if (call.args.get(name) != null) {
                    group.put(name, call.str(name));
                }
            }
            return EducationServer.ok(groupRow(store, group, null, null));
        });
        s.route("DelGroup", call -> {
            JSONObject group = store.find("group", call.str("id"));
            JSONObject refused = refuse(call, group);
            if (refused != null) {
                return refused;
            }
            store.delete("group", group.get("id"));
            return EducationServer.ok(null);
        });
        s.route("getMyGroupList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            long me = call.userId();
            return groupList(store, call, g -> same(g.get("createdUser"), me));
        });
        s.route("getFarmGroupList", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            long me = call.userId();
            return groupList(store, call, g -> farmOf(store, g) != null && same(farmOf(store, g).get("createdUser"), me));
        });
        s.route("getGroupList", call -> groupList(store, call, g -> true));
        s.route("joinGroup", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject group = store.find("group", call.str("id"));
            if (group == null) {
                return notFound();
            }
            addOnce(group, "members", call.userId());
            return EducationServer.ok(null);
        });
        s.route("fansforgroup", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject group = store.find("group", call.str("id"));
            if (group == null) {
                return notFound();
            }
            if (!addOnce(group, "likers", call.userId())) {
                return EducationServer.answer("100", "已经点过赞了", null);
            }
            group.put("likeTotal", group.getIntValue("likeTotal") + 1);
            return EducationServer.ok(String.valueOf(group.getIntValue("likeTotal")));
        });
        s.route("startLivevideo", call -> {
            JSONObject group = store.find("group", call.str("id"));
            JSONObject refused = refuse(call, group);
            if (refused != null) {
                return refused;
            }
            String playUrl = playUrl(call.str("pushServer"), call.userId() + "_" + call.str("vid"));
            if (playUrl == null) {
                return EducationServer.answer("100", "推流地址不正确", null);
            }
            group.put("liveState", true);
            group.put("livePath", playUrl);
            return EducationServer.ok(playUrl);
        });
        s.route("stoplivevideo", call -> {
            JSONObject group = store.find("group", call.str("id"));
            JSONObject refused = refuse(call, group);
            if (refused != null) {
                return refused;
            }
            group.put("liveState", false);
            group.put("livePath", "");
            return EducationServer.ok(null);
        });
        s.route("looklivevideo", call -> {
            JSONObject group = store.find("group", call.str("id"));
            if (group == null) {
                return EducationServer.answer("404", "没有该记录", "");
            }
            return EducationServer.ok(group.getBooleanValue("liveState") ? group.getString("livePath") : "");
        });

        // ---- chat: sensitive words
        s.route("getAllSensitiveWord", call -> {
            JSONArray words = new JSONArray();
            for (JSONObject word : store.table("sensitiveword")) {
                words.add(word.getString("word"));
            }
            return EducationServer.ok(words);
        });
        s.route("writeViolateOperation", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            store.insert("violate", new JSONObject().fluentPut("content", call.str("content"))
                    .fluentPut("createdUser", call.userId()).fluentPut("createdTime", now()));
            return EducationServer.ok(null);
        });

        // ---- friends
        s.route("AddFriend", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            JSONObject other = store.find("user", call.str("friendId"));
            if (other == null || same(other.get("id"), call.userId())) {
                return notFound();
            }
            befriend(store, call.user(), other);
            befriend(store, other, call.user());
            return EducationServer.ok(null);
        });
        s.route("setUserFriendOfflineTotal", call -> {
            if (call.user() == null) {
                return notLoggedIn(null);
            }
            // The receiver (the account given) keeps the count on its record of the sender.
            JSONObject receiver = userByAccount(store, call.str("friendAccount"));
            JSONObject record = receiver == null ? null : friendRecord(store, receiver.get("id"), call.userId());
            if (record == null) {
                return EducationServer.answer("404", "不是好友", null);
            }
            record.put("offlinemsgtotal", Math.max(0, call.integer("total")));
            return EducationServer.ok(null);
        });
        s.route("getFriendList", call -> friendList(store, call, ""));
        s.route("seachFriends", call -> friendList(store, call, call.str("name") == null ? "" : call.str("name").trim()));
        s.route("seachStranger", call -> {
            if (call.user() == null) {
                return notLoggedIn(new JSONArray());
            }
            String word = call.str("name") == null ? "" : call.str("name").trim();
            JSONArray rows = new JSONArray();
            if (word.isEmpty()) {
                return EducationServer.ok(rows);
            }
            long me = call.userId();
            for (JSONObject user : store.table("user")) {
                if (!same(user.get("id"), me) && friendRecord(store, me, user.get("id")) == null
                        && contains(user, word, "name", "account")) {
                    rows.add(friendRow(user, null));
                }
            }
            return EducationServer.ok(rows);
        });
    }

    /** The ids of the groups the account's user made or joined (the chat server's group members). */
    static Collection<String> groupsOfAccount(Store store, String account) {
        Set<String> ids = new LinkedHashSet<>();
        JSONObject user = userByAccount(store, account);
        if (user != null) {
            for (JSONObject group : store.table("group")) {
                JSONArray members = group.getJSONArray("members");
                if (same(group.get("createdUser"), user.get("id"))
                        || (members != null && members.stream().anyMatch(m -> same(m, user.get("id"))))) {
                    ids.add(group.getString("id"));
                }
            }
        }
        return ids;
    }

    // ---- groups

    private static JSONObject addGroup(Call call, int groupType) {
        if (call.user() == null) {
            return notLoggedIn(null);
        }
        if (empty(call.str("groupName"))) {
            return EducationServer.answer("100", "直播间标题不能为空", null);
        }
        JSONObject group = new JSONObject();
        for (String name : GROUP_FIELDS) {
            if (call.args.get(name) != null) {
                group.put(name, call.str(name));
            }
        }
        group.put("groupType", groupType);
        group.put("groupState", false);
        group.put("liveState", false);
        group.put("livePath", "");
        group.put("likeTotal", 0);
        group.put("likers", new JSONArray());
        group.put("members", new JSONArray());
        group.put("createdUser", call.userId());
        group.put("createdTime", now());
        call.store.insert("group", group);
        return EducationServer.ok(groupRow(call.store, group, null, null));
    }

    /** Not logged in, no such group, or neither its maker nor the owner of its organisation: the answer; else null. */
    private static JSONObject refuse(Call call, JSONObject group) {
        if (call.user() == null) {
            return notLoggedIn(null);
        }
        if (group == null) {
            return notFound();
        }
        JSONObject farm = farmOf(call.store, group);
        if (!same(group.get("createdUser"), call.userId()) && !(farm != null && same(farm.get("createdUser"), call.userId()))) {
            return EducationServer.answer("403", "无权操作该直播间", null);
        }
        return null;
    }

    /** The organisation a class belongs to, through its teaching plan; null for rooms. */
    private static JSONObject farmOf(Store store, JSONObject group) {
        JSONObject plan = store.find("teachingplan", group.get("teachingplanid"));
        return plan == null ? null : store.find("farm", plan.get("farmId"));
    }

    /**
     * The page the call asks for of the groups of its groupType whose name holds its groupName and
     * which pass the filter: newest first, or nearest first when the call gives its lon/lat.
     */
    private static JSONObject groupList(Store store, Call call, Predicate<JSONObject> filter) {
        String name = call.str("groupName") == null ? "" : call.str("groupName").trim();
        int groupType = call.integer("groupType");
        Double lon = coordinate(call.str("lon"));
        Double lat = coordinate(call.str("lat"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject group : store.table("group")) {
            if (group.getIntValue("groupType") == groupType && contains(group, name, "groupName") && filter.test(group)) {
                rows.add(groupRow(store, group, lon, lat));
            }
        }
        Collections.reverse(rows);
        if (lon != null && lat != null) {
            rows.sort(Comparator.comparingDouble(r -> r.getString("distance") == null ? Double.MAX_VALUE : r.getDoubleValue("distance")));
        }
        return EducationServer.ok(Store.page(rows, call.integer("page")));
    }

    /** A group as the screens read it; with the caller's position, its distance in metres. */
    private static JSONObject groupRow(Store store, JSONObject group, Double lon, Double lat) {
        JSONObject row = new JSONObject();
        row.putAll(group);
        row.remove("likers");
        row.remove("members");
        row.put("likeTotal", String.valueOf(group.getIntValue("likeTotal")));
        JSONObject maker = store.find("user", group.get("createdUser"));
        row.put("createusername", maker == null ? null : maker.getString("name"));
        row.put("groupUser", maker == null ? null : maker.getString("name"));
        JSONObject plan = store.find("teachingplan", group.get("teachingplanid"));
        JSONObject farm = farmOf(store, group);
        row.put("farmName", farm != null ? farm.getString("framName") : plan == null ? null : plan.getString("farmName"));
        // The class screens page through the teaching plan's slides by this id.
        row.put("pptid", plan == null ? "0" : plan.getString("id"));
        if (plan != null) {
            // The class form shows the plan by this name (the app sends it only on edit).
            row.put("teachingplanname", plan.getString("teachingPlanName"));
        }
        Double groupLon = coordinate(group.getString("lon"));
        Double groupLat = coordinate(group.getString("lat"));
        if (lon != null && lat != null && groupLon != null && groupLat != null) {
            row.put("distance", String.valueOf(Math.round(metres(lon, lat, groupLon, groupLat))));
        }
        return row;
    }

    /** A longitude or latitude, or null when it is missing, not a number or 0 (the app's "unknown"). */
    private static Double coordinate(String text) {
        try {
            double value = Double.parseDouble(text);
            return value == 0 ? null : value;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance between two points, in metres. */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The URL to play a stream pushed under the id to the push server (e.g. "rtsp://host:1935/"):
     * "rtsp://host:port/<id>.sdp", where the pusher puts it; null for an unusable server.
     */
    private static String playUrl(String pushServer, String id) {
        try {
            URI uri = new URI(pushServer);
            if (uri.getHost() == null) {
                return null;
            }
            return String.format("rtsp://%s:%s/%s.sdp", uri.getHost(), uri.getPort() == -1 ? 554 : uri.getPort(), id);
        } catch (Exception e) {
            return null;
        }
    }

    /** Adds the user id to the record's list unless it is there; whether it was added. */
    private static boolean addOnce(JSONObject record, String list, long userId) {
        JSONArray ids = record.getJSONArray(list);
        if (ids == null) {
            ids = new JSONArray();
            record.put(list, ids);
        }
        if (ids.stream().anyMatch(id -> same(id, userId))) {
            return false;
        }
        ids.add(userId);
        return true;
    }

    // ---- friends

    /** The user's record of the friend, or null when they are not friends. */
    private static JSONObject friendRecord(Store store, Object userId, Object friendId) {
        for (JSONObject record : store.table("friend")) {
            if (same(record.get("createdUser"), userId) && same(record.get("friendId"), friendId)) {
                return record;
            }
        }
        return null;
    }

    /** Puts the friend on the user's list unless it is there. */
    private static void befriend(Store store, JSONObject user, JSONObject friend) {
        if (friendRecord(store, user.get("id"), friend.get("id")) == null) {
            store.insert("friend", new JSONObject().fluentPut("createdUser", user.getLongValue("id"))
                    .fluentPut("friendId", friend.getLongValue("id")).fluentPut("friendAccount", friend.getString("account"))
                    .fluentPut("offlinemsgtotal", 0).fluentPut("createdTime", now()));
        }
    }

    /** The caller's friends whose name or account holds the word (all for ""), those with unread messages first. */
    private static JSONObject friendList(Store store, Call call, String word) {
        if (call.user() == null) {
            return notLoggedIn(new JSONArray());
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject record : store.table("friend")) {
            JSONObject friend = same(record.get("createdUser"), call.userId()) ? store.find("user", record.get("friendId")) : null;
            if (friend != null && contains(friend, word, "name", "account")) {
                rows.add(friendRow(friend, record));
            }
        }
        rows.sort(Comparator.comparingInt(r -> -r.getIntValue("offlinemsgtotal")));
        return EducationServer.ok(new JSONArray(new ArrayList<>(rows)));
    }

    /** A user as a row of the messages tab; record is the caller's friend record of them, null for a stranger. */
    private static JSONObject friendRow(JSONObject user, JSONObject record) {
        JSONObject row = new JSONObject();
        row.put("friendId", user.getString("id"));
        row.put("friendAccount", user.getString("account"));
        row.put("friendName", user.getString("name"));
        row.put("friendAvatar", user.getString("avatar") == null ? "0" : user.getString("avatar"));
        String sex = user.getString("sex");
        row.put("sex", "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "");
        row.put("timeDes", record == null ? "" : record.getString("lastCtime") != null ? record.getString("lastCtime") : record.getString("createdTime"));
        row.put("offlinemsgtotal", record == null ? 0 : record.getIntValue("offlinemsgtotal"));
        return row;
    }

    // ---- small helpers
}
