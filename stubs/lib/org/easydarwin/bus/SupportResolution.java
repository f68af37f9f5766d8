// Stand-in for EasyPusher (org.easydarwin, camera capture and RTSP push), which no registry serves: the Otto event
// "the camera's sizes are known (read them with Util.getSupportResolution)".
package org.easydarwin.bus;

public class SupportResolution {
}
