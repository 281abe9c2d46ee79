/*
 * Stand-in for Umeng feedback's obfuscated image loader com.umeng.fb.image.a, written for this
 * project (not the original SDK). a() is the shared instance; a(path, imageView, size) decodes a
 * local image file so that its longer side is at most size pixels and shows it in the view
 * (clearing the view when the file cannot be read).
 */
package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void a(String path, ImageView imageView, int size) {
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = path == null ? null : decode(path, size);
        imageView.setImageBitmap(bitmap);
    }

    static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        if (maxSide > 0) {
            while (side / (sample * 2) >= maxSide) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || maxSide <= 0) {
            return bitmap;
        }
        return scaleDown(bitmap, maxSide);
    }

    /** The bitmap scaled so its longer side is at most maxSide (itself when already small enough). */
    static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / side;
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
