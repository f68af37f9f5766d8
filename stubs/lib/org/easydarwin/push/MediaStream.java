// Stand-in for EasyPusher (org.easydarwin, camera capture and RTSP push), which no registry serves:
// the capture-and-push pipeline. It opens no camera and sends nothing; it keeps the settings, the
// preview state and the push address, and reports the push state through InitCallback.
package org.easydarwin.push;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * startStream reports 5 (pushing) for a usable address, or 3 (connection failed) when the host is
 * empty or the port not a number; stopStream reports 6 (disconnected) to the same callback.
 */
public class MediaStream {

    public static final int CODE_CONNECT_FAILED = 3;
    public static final int CODE_PUSHING = 5;
    public static final int CODE_DISCONNECTED = 6;

    private SurfaceTexture surfaceTexture;
    private final boolean enableAudio;
    private String recordPath;
    private int width = 1280;
    private int height = 720;
    private int degree;
    private boolean cameraCreated;
    private boolean previewing;
    private boolean backCamera = true;
    private boolean streaming;
    private String pushUrl;
    private InitCallback callback;

    public MediaStream(Context context, SurfaceTexture texture, boolean enableAudio) {
        this.surfaceTexture = texture;
        this.enableAudio = enableAudio;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public void updateResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Display rotation in degrees (0, 90, 180, 270). */
    public void setDgree(int degree) {
        this.degree = degree;
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        this.surfaceTexture = texture;
    }

    public void createCamera() {
        cameraCreated = true;
    }

    /** Previews only once createCamera() ran and a surface is set. */
    public void startPreview() {
        previewing = cameraCreated && surfaceTexture != null;
    }

    public void stopPreview() {
        previewing = false;
    }

    /** Switches between the back and the front camera. */
    public void switchCamera() {
        backCamera = !backCamera;
    }

    /** There is no camera device: always null. */
    public Camera getCamera() {
        return null;
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Pushes (nothing) to rtsp://ip:port/id.sdp. */
    public void startStream(String ip, String port, String id, InitCallback callback) {
        this.callback = callback;
        boolean portOk = port != null && port.matches("\\d{1,5}");
        if (ip == null || ip.isEmpty() || !portOk) {
            streaming = false;
            pushUrl = null;
            callback.onCallback(CODE_CONNECT_FAILED);
            return;
        }
        pushUrl = String.format("rtsp://%s:%s/%s.sdp", ip, port, id);
        streaming = true;
        callback.onCallback(CODE_PUSHING);
    }

    public void stopStream() {
        if (!streaming) {
            return;
        }
        streaming = false;
        pushUrl = null;
        if (callback != null) {
            callback.onCallback(CODE_DISCONNECTED);
        }
    }

    /** Stops pushing and preview and drops the camera. */
    public void release() {
        stopStream();
        stopPreview();
        cameraCreated = false;
        surfaceTexture = null;
    }
}
