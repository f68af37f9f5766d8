package com.cyremex.education.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyremex.education.R;

/**
 * The app's one preferences file ("token", "setting", "historysearch", "sensitiveword", ...) and its
 * files folder (crash logs, compressed videos). The servers' addresses are settings kept here too:
 * the preferences "httpserver", "chatserver" and "pushserver" override the defaults in strings.xml.
 */
public class DataKeeper {

    public static String fileRootPath;

    private static Context appContext;
    private static SharedPreferences rootPreferences;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        rootPreferences = appContext.getSharedPreferences("education", Context.MODE_PRIVATE);
        fileRootPath = appContext.getFilesDir().getAbsolutePath();
    }

    public static SharedPreferences getRootSharedPreferences() {
        return rootPreferences;
    }

    /** Base URL of the app's HTTP server, without a trailing slash. */
    public static String getHttpServer() {
        return rootPreferences.getString("httpserver", appContext.getString(R.string.http_server));
    }

    public static String getChatHost() {
        return chatServer()[0];
    }

    public static int getChatPort() {
        return Integer.parseInt(chatServer()[1]);
    }

    public static String getPushServer() {
        return rootPreferences.getString("pushserver", appContext.getString(R.string.push_server));
    }

    private static String[] chatServer() {
        return rootPreferences.getString("chatserver", appContext.getString(R.string.chat_server)).split(":");
    }
}
