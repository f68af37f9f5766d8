// Stand-in for EasyPusher (org.easydarwin, camera capture and RTSP push), which no registry serves: receives the
// pusher's state codes (see MediaStream).
package org.easydarwin.push;

public interface InitCallback {
    void onCallback(int code);
}
