// Stand-in for EasyPusher (org.easydarwin, camera capture and RTSP push), which no registry serves: the camera's
// supported sizes.
package org.easydarwin.util;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Util {
    private Util() {
    }

    /** The sizes the stand-in camera offers, largest first, as "WIDTHxHEIGHT". */
    public static List<String> getSupportResolution(Context context) {
        return Arrays.asList("1920x1080", "1280x720", "640x480", "320x240");
    }
}
