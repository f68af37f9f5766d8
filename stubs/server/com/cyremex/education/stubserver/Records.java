/*
 * Part of the stand-in HTTP server (see EducationServer): small helpers its modules share.
 */
package com.cyremex.education.stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class Records {

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    static JSONObject notLoggedIn(Object data) {
        return EducationServer.answer("401", "未登录", data);
    }

    static JSONObject notFound() {
        return EducationServer.answer("404", "没有该记录", null);
    }

    static JSONObject copy(JSONObject record) {
        JSONObject copy = new JSONObject();
        copy.putAll(record);
        return copy;
    }

    /** The ids in a list like "12,15," in order. */
    static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        if (list != null) {
            for (String id : list.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** Whether one of the record's keys holds the text (any record for an empty text). */
    static boolean contains(JSONObject record, String text, String... keys) {
        for (String key : keys) {
            if (text.isEmpty() || (record.getString(key) != null && record.getString(key).contains(text))) {
                return true;
            }
        }
        return false;
    }

    static JSONObject userByAccount(Store store, String account) {
        for (JSONObject user : store.table("user")) {
            if (account != null && account.equals(user.getString("account"))) {
                return user;
            }
        }
        return null;
    }
}
