package com.cyremex.education.util;

import com.alibaba.fastjson.JSONObject;

/**
 * The app's entry to fastjson for server replies.
 */
public class JSON {

    /** The text as a JSON object, null for null or empty text. */
    public static JSONObject parseObject(String text) {
        return com.alibaba.fastjson.JSON.parseObject(text);
    }
}
