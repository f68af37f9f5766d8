package com.cyremex.education.util;

/**
 * Hands log lines on to android.util.Log; a null message is logged as "null" instead of failing.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
