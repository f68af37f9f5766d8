// Stand-in for EasyPusher (org.easydarwin, camera capture and RTSP push), which no registry serves: the push
// server's address and the stream id, kept in SharedPreferences, and the recordings folder.
package org.easydarwin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class Config {
    private static final String PREFS = "easypusher_config";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_ID = "stream_id";

    private Config() {
    }

    /** Folder for local recordings. */
    public static String recordPath() {
        return new File(Environment.getExternalStorageDirectory(), "EasyPusher").getPath();
    }

    /** Stores the server URL (e.g. "rtsp://host:port/") and the stream id pushed under it. */
    public static void setServerURL(Context context, String url, String id) {
        prefs(context).edit().putString(KEY_SERVER_URL, url).putString(KEY_ID, id).apply();
    }

    /** The full push URL, server URL plus stream id; "" before setServerURL. */
    public static String getServerURL(Context context) {
        String url = prefs(context).getString(KEY_SERVER_URL, "");
        if (url.isEmpty()) {
            return "";
        }
        return (url.endsWith("/") ? url : url + "/") + getId(context);
    }

    /** Host of the stored server URL; "" when none. */
    public static String getIp(Context context) {
        String host = Uri.parse(prefs(context).getString(KEY_SERVER_URL, "")).getHost();
        return host == null ? "" : host;
    }

    /** Port of the stored server URL; "554" (RTSP's) when it names none. */
    public static String getPort(Context context) {
        int port = Uri.parse(prefs(context).getString(KEY_SERVER_URL, "")).getPort();
        return String.valueOf(port == -1 ? 554 : port);
    }

    public static String getId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
