// Stand-in for SiliCompressor (com.iceteck.silicompressorr, video compression), which no registry
// serves. No served package re-encodes video, so the "compressed" file is a copy of the source.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class SiliCompressor {

    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context);
    }

    /**
     * Copies the video (a path, a file:// URI or a content:// URI) unchanged into destinationDir as
     * VIDEO_<time>.mp4 and returns the new file's path. The size and bitrate are not applied. If
     * the copy cannot be written, the source path is returned: its bytes are what the copy holds.
     *
     * @throws URISyntaxException when videoFilePath is a malformed file:// URI
     */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate)
            throws URISyntaxException {
        File out = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = open(videoFilePath); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            out.delete();
            return videoFilePath;
        }
        return out.getPath();
    }

    private InputStream open(String source) throws URISyntaxException, IOException {
        if (source.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(source));
            if (in == null) {
                throw new IOException("cannot open " + source);
            }
            return in;
        }
        if (source.startsWith("file:")) {
            return new FileInputStream(new File(new URI(source)));
        }
        return new FileInputStream(source);
    }
}
