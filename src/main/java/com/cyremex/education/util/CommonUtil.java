package com.cyremex.education.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;

/**
 * Screen changes, toasts and small helpers shared by the activities, fragments and adapters.
 */
public class CommonUtil {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static void toActivity(Activity context, Intent intent) {
        toActivity(context, intent, -1);
    }

    public static void toActivity(Activity context, Intent intent, int requestCode) {
        toActivity(context, intent, requestCode, false);
    }

    /**
     * Opens the screen of intent; with a requestCode of 0 or more the result comes back to
     * context's onActivityResult under that code. showAnimation fades the new screen in.
     */
    public static void toActivity(Activity context, Intent intent, int requestCode, boolean showAnimation) {
        if (context == null || intent == null) {
            return;
        }
        if (requestCode < 0) {
            context.startActivity(intent);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
        if (showAnimation) {
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public static void showShortToast(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** True when the activity is gone or going, so nothing should be loaded into it any more. */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Asks for read and write access to the shared storage unless it is granted already. */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * The bitmap as JPEG bytes (small enough for a share thumbnail); recycle frees the bitmap
     * afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
        if (recycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
