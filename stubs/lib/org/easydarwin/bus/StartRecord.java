// Stand-in for EasyPusher (org.easydarwin, camera capture and RTSP push), which no registry serves: the Otto event
// "recording started".
package org.easydarwin.bus;

public class StartRecord {
}
