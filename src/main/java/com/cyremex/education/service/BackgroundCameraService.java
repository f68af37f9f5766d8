package com.cyremex.education.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.cyremex.education.R;

import org.easydarwin.push.MediaStream;

/**
 * Holds the camera stream of the live screens (VideoStreamActivity, VideoEducationActivity)
 * across their pauses, so a push can go on while the screen is away.
 */
public class BackgroundCameraService extends Service {

    private static final int NOTIFICATION_ID = 1;
    // The live screens create this notification channel.
    private static final String CHANNEL_CAMERA = "camera";

    public class LocalBinder extends Binder {
        public BackgroundCameraService getService() {
            return BackgroundCameraService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private MediaStream mediaStream;
    private SurfaceTexture backgroundTexture;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void setMediaStream(MediaStream stream) {
        mediaStream = stream;
    }

    /**
     * The screen has gone while its stream pushes: the camera previews onto a texture of the
     * service's own, and the service keeps the app in the foreground with a notification.
     */
    public void activePreview() {
        if (mediaStream == null) {
            return;
        }
        if (backgroundTexture == null) {
            backgroundTexture = new SurfaceTexture(0);
        }
        mediaStream.setSurfaceTexture(backgroundTexture);
        mediaStream.startPreview();
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_CAMERA)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.camera))
                .setContentText("直播推流中")
                .build());
    }

    /** The screen is back and takes the preview over (it sets its own texture next). */
    public void inActivePreview() {
        stopForeground(true);
        if (backgroundTexture != null) {
            backgroundTexture.release();
            backgroundTexture = null;
        }
    }

    @Override
    public void onDestroy() {
        inActivePreview();
        if (mediaStream != null) {
            mediaStream.release();
            mediaStream = null;
        }
        super.onDestroy();
    }
}
