/*
 * Part of the stand-in HTTP server (see EducationServer): one incoming call, its arguments and
 * the user its token belongs to.
 */
package com.cyremex.education.stubserver;

import com.alibaba.fastjson.JSONObject;

public class Call {

    public final EducationServer server;
    public final Store store;
    public final String token;
    public JSONObject args = new JSONObject();
    public byte[] file;

    Call(EducationServer server, String token) {
        this.server = server;
        this.store = server.store;
        this.token = token;
    }

    /** The logged-in user's record, or null when the token is "0" or unknown. */
    public JSONObject user() {
        return store.userByToken(token);
    }

    public long userId() {
        JSONObject user = user();
        return user == null ? 0 : user.getLongValue("id");
    }

    public String str(String name) {
        return args.getString(name);
    }

    public int integer(String name) {
        return args.getIntValue(name);
    }
}
