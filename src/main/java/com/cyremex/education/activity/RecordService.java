/*
 * Pushes a live copy of the screen as H.264 from a started foreground service. onStartCommand
 * picks the capture permission left by VideoStreamActivity or VideoEducationActivity and calls
 * startPush. startPush builds the encoder, mirrors the screen into the encoder's input surface
 * through a virtual display, opens the pusher and starts a thread that runs drain. The static
 * mEasyPusher marks that a push is running. onDestroy stops the drain thread first, then releases
 * the pusher, display, encoder and projection in that order.
 */
package com.cyremex.education.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.core.app.NotificationCompat;

import com.cyremex.education.R;
import com.cyremex.education.util.Log;

import org.easydarwin.push.EasyPusher;
import org.easydarwin.util.Config;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Pushes the screen. It takes the screen capture the user allowed (the result a live screen keeps
 * in its mResultCode and mResultIntent), encodes it as H.264 and hands every frame to mEasyPusher,
 * which sends it to the push server under the camera stream's id with "_screen" added.
 */
public class RecordService extends Service {

    private static final String TAG = "RecordService";
    private static final int NOTIFICATION_ID = 2;
    // The live screens create this notification channel.
    private static final String CHANNEL_CAMERA = "camera";

    /** The screen's pusher while the screen is pushed, null otherwise. */
    public static EasyPusher mEasyPusher;

    private MediaProjection projection;
    private VirtualDisplay display;
    private MediaCodec encoder;
    private Thread drainThread;
    /**
     * Written on the main thread by startPush and onDestroy and read by the drain thread, hence
     * volatile.
     */
    private volatile boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a push is already running is ignored, so a second capture is never opened.
        if (mEasyPusher != null) {
            return START_NOT_STICKY;
        }
        // When both screens hold a result, VideoStreamActivity's result is used.
        boolean fromStream = VideoStreamActivity.mResultIntent != null;
        Intent result = fromStream ? VideoStreamActivity.mResultIntent : VideoEducationActivity.mResultIntent;
        int resultCode = fromStream ? VideoStreamActivity.mResultCode : VideoEducationActivity.mResultCode;
        if (result == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Android 10 and later hand out a screen capture only to a service in the foreground.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_CAMERA)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.camera))
                .setContentText("屏幕推流中")
                .build());
        try {
            startPush(resultCode, result);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, e.getMessage());
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startPush(int resultCode, Intent result) throws IOException {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Encoders take even sizes only.
        int width = metrics.widthPixels / 2 * 2;
        int height = metrics.heightPixels / 2 * 2;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // This gives two bits per pixel per second: 1080 × 2340 yields 5,054,400 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 2);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // A key frame comes every second, so a viewer who joins late waits about a second for a
        // picture.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        Surface input;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            input = codec.createInputSurface();
            codec.start();
        } catch (RuntimeException e) {
            // The encoder field is not set yet at this point, so onDestroy would not release this
            // codec.
            codec.release();
            throw e;
        }
        encoder = codec;

        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, result);
        // The virtual display has the encoder's size and draws straight into its input surface, so
        // raw frames never pass through this code.
        display = projection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, input, null, null);

        EasyPusher pusher = new EasyPusher();
        pusher.initPush(Config.getIp(this), Config.getPort(this), Config.getId(this) + "_screen",
                code -> Log.d(TAG, "push state " + code));
        // Set before the thread starts, so from this point onStartCommand sees a running push.
        mEasyPusher = pusher;
        running = true;
        drainThread = new Thread(() -> drain(pusher), TAG);
        drainThread.start();
    }

    /** Hands each encoded frame to the pusher, the stream's SPS/PPS in front of every key frame. */
    private void drain(EasyPusher pusher) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Stays empty until the codec's config buffer arrives; a key frame that comes before it is
        // pushed with nothing in front.
        byte[] config = new byte[0];
        while (running) {
            // The 10 ms timeout lets the loop notice when running turns false. Negative results,
            // such as no buffer ready yet or a format change, are skipped.
            int index = encoder.dequeueOutputBuffer(info, 10000);
            if (index < 0) {
                continue;
            }
            ByteBuffer buffer = encoder.getOutputBuffer(index);
            byte[] data = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(data);
            // The bytes are copied out before this line because the buffer goes back to the codec
            // here.
            encoder.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                config = data;
            } else if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                byte[] frame = new byte[config.length + data.length];
                System.arraycopy(config, 0, frame, 0, config.length);
                System.arraycopy(data, 0, frame, config.length, data.length);
                // Presentation times are in microseconds; the pusher gets milliseconds.
                pusher.push(frame, info.presentationTimeUs / 1000);
            } else {
                pusher.push(data, info.presentationTimeUs / 1000);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The loop is stopped and joined before the encoder is stopped, since the drain thread
        // keeps calling the encoder until then.
        running = false;
        if (drainThread != null) {
            try {
                drainThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mEasyPusher != null) {
            mEasyPusher.stop();
            // Clearing the static field lets a later start push again.
            mEasyPusher = null;
        }
        if (display != null) {
            display.release();
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
        }
        if (projection != null) {
            projection.stop();
        }
        stopForeground(true);
        super.onDestroy();
    }
}
