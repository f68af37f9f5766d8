// Stand-in for EasyPusher (org.easydarwin, camera capture and RTSP push), which no registry serves: the Otto event
// carrying the push rate.
package org.easydarwin.bus;

public class StreamStat {
    public final int framePerSecond;
    public final int bytesPerSecond;

    public StreamStat(int framePerSecond, int bytesPerSecond) {
        this.framePerSecond = framePerSecond;
        this.bytesPerSecond = bytesPerSecond;
    }
}
