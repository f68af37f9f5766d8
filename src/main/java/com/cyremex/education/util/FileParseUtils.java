package com.cyremex.education.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns picked images into something the app can read and upload.
 */
public class FileParseUtils {

    private static int fileCount;

    /**
     * Writes the bitmap as a JPEG into the app's own files folder, under a new name each time (the
     * uploads of several pictures run at once), and returns that file.
     */
    public static File bitmapToFile(Bitmap bitmap, Context context) throws FileNotFoundException {
        File folder = new File(context.getFilesDir(), "images");
        folder.mkdirs();
        File file;
        synchronized (FileParseUtils.class) {
            file = new File(folder, String.format("img_%d_%d.jpg", System.currentTimeMillis(), fileCount++));
        }
        FileOutputStream output = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                Log.e("FileParseUtils", e.getMessage());
            }
        }
        return file;
    }

    /**
     * A URI the content resolver can open for the picked image: the media store's content URI
     * of the file when it has one, else a file URI; null when the file is not there.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String path = imageFile.getPath();
        // From Android 10 on the picker hands out content URIs as paths; File folds their "//".
        if (path.startsWith("content:/")) {
            return Uri.parse("content://" + path.substring("content:/".length()).replaceFirst("^/+", ""));
        }
        String filePath = imageFile.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
        } catch (RuntimeException e) {
            // No media store access: fall back to the file itself.
            Log.e("FileParseUtils", e.getMessage());
        }
        return imageFile.exists() ? Uri.fromFile(imageFile) : null;
    }
}
