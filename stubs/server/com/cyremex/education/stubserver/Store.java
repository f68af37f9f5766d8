/*
 * Part of the stand-in HTTP server (see EducationServer): its data, in memory. Each kind of
 * record is a table of JSON objects with a numeric "id"; uploaded files are kept by id.
 */
package com.cyremex.education.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    public static final int PAGE_SIZE = 10;

    public final Map<String, List<JSONObject>> tables = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private long lastId = 0;

    public long nextId() {
        return ++lastId;
    }

    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Gives the record a new id and keeps it; returns it. */
    public JSONObject insert(String table, JSONObject record) {
        record.put("id", nextId());
        table(table).add(record);
        return record;
    }

    public JSONObject find(String table, Object id) {
        if (id == null) {
            return null;
        }
        for (JSONObject record : table(table)) {
            if (String.valueOf(record.get("id")).equals(String.valueOf(id))) {
                return record;
            }
        }
        return null;
    }

    public boolean delete(String table, Object id) {
        return table(table).remove(find(table, id));
    }

    public JSONArray select(String table, Predicate<JSONObject> filter) {
        JSONArray rows = new JSONArray();
        for (JSONObject record : table(table)) {
            if (filter.test(record)) {
                rows.add(record);
            }
        }
        return rows;
    }

    /** Page pageNo (from 1) of the rows, PAGE_SIZE a page. */
    public static JSONArray page(List<?> rows, int pageNo) {
        JSONArray page = new JSONArray();
        int from = Math.max(0, (pageNo - 1) * PAGE_SIZE);
        for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    public JSONObject userByToken(String token) {
        if (token == null || "0".equals(token)) {
            return null;
        }
        for (JSONObject user : table("user")) {
            if (token.equals(user.getString("token"))) {
                return user;
            }
        }
        return null;
    }

    /** Keeps an uploaded file and returns its id. */
    public String putFile(byte[] bytes) {
        String id = String.valueOf(nextId());
        files.put(id, bytes);
        return id;
    }

    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
