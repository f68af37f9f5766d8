// Stand-in for EasyPusher (org.easydarwin, camera capture and RTSP push), which no registry serves: the pusher's
// switches, kept in the default SharedPreferences.
package org.easydarwin.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class SPUtil {
    private static final String KEY_ENABLE_VIDEO = "key_enable_video";
    private static final String KEY_ENABLE_BACKGROUND_CAMERA = "key_enable_background_camera";

    private SPUtil() {
    }

    /** Whether video is pushed; on unless set off. */
    public static boolean getEnableVideo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ENABLE_VIDEO, true);
    }

    /** Whether the camera keeps pushing while the screen is away; off unless set on. */
    public static boolean getEnableBackgroundCamera(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ENABLE_BACKGROUND_CAMERA, false);
    }
}
