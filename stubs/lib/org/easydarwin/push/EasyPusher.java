// Stand-in for EasyPusher (org.easydarwin, RTSP push), which no registry serves: takes the encoded
// frames of the screen push and sends nothing; reports its state codes as MediaStream does.
package org.easydarwin.push;

public class EasyPusher {

    private InitCallback callback;

    public void initPush(String ip, String port, String id, InitCallback callback) {
        this.callback = callback;
        boolean portOk = port != null && port.matches("\\d{1,5}");
        callback.onCallback(ip == null || ip.isEmpty() || !portOk ? MediaStream.CODE_CONNECT_FAILED : MediaStream.CODE_PUSHING);
    }

    public void push(byte[] frame, long timestampMs) {
    }

    public void stop() {
        if (callback != null) {
            callback.onCallback(MediaStream.CODE_DISCONNECTED);
        }
    }
}
