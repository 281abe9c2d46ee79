/*
 * Stand-in for Umeng feedback's obfuscated image helper com.umeng.fb.image.b, written for this
 * project (not the original SDK). Static helpers for sending a picture as a feedback reply:
 * a(Bitmap) gives a copy at most 1280 px on its longer side; a(Context, Uri) tells whether the
 * uri points to an image (by MIME type); a(Context, Uri, replyId, Handler) saves the picture,
 * scaled, as JPEG in the local file of replyId (util.c.b) on a background thread and then sends
 * the handler a message whose obj is replyId (nothing is sent when the picture cannot be read).
 */
package com.umeng.fb.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.umeng.fb.util.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class b {

    private static final String TAG = "FeedbackStandIn";
    /** Longest side, in pixels, of a picture sent as a reply. */
    static final int MAX_SIDE = 1280;

    public b() {
    }

    /** A copy of src at most MAX_SIDE pixels on its longer side (null for null). */
    public static Bitmap a(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        Bitmap scaled = a.scaleDown(src, MAX_SIDE);
        if (scaled != src) {
            return scaled;
        }
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        return src.copy(config, false);
    }

    /** Whether uri points to an image, by the MIME type its provider or its name gives. */
    public static boolean a(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        String type = null;
        try {
            type = context.getContentResolver().getType(uri);
        } catch (RuntimeException e) {
            // No provider answers for this uri: fall back to its name.
        }
        if (type == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (ext != null && !ext.isEmpty()) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            }
        }
        if (type == null && uri.getLastPathSegment() != null) {
            type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }
        return type != null && type.startsWith("image/");
    }

    /** Saves the picture at uri for replyId in the background, then messages handler (obj = replyId). */
    public static void a(final Context context, final Uri uri, final String replyId, final Handler handler) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        new Thread(() -> {
            if (save(appContext, uri, replyId) && handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = replyId;
                handler.sendMessage(msg);
            }
        }, "feedback-image").start();
    }

    private static boolean save(Context context, Uri uri, String replyId) {
        File target = new File(c.b(context, replyId));
        Bitmap decoded = null;
        Bitmap scaled = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            int side = Math.max(options.outWidth, options.outHeight);
            int sample = 1;
            while (side / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            scaled = a(decoded);
            if (scaled == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                if (!scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                    throw new IOException("JPEG compression failed");
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot save picture " + uri, e);
            target.delete();
            return false;
        } finally {
            if (scaled != null && scaled != decoded) {
                scaled.recycle();
            }
            if (decoded != null) {
                decoded.recycle();
            }
        }
    }
}
