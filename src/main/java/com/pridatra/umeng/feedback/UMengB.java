/*
 * Decodes a gallery image at a reduced sample size off the main thread, saves it as JPEG and
 * reports the saved path to a Handler. saveImageAsync runs compressAndSave in an AsyncTask.
 * compressAndSave gets the output path from c.b, decodes through decodeBitmap, passes the bitmap
 * through the inherited a and writes JPEG at quality 80. decodeBitmap reads the Uri twice, first
 * for bounds and then for pixels, and scales by the screen's longer side. The Handler hears only
 * of success, so a failed save posts nothing.
 */
package com.pridatra.umeng.feedback;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.umeng.fb.image.b;
import com.umeng.fb.util.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class UMengB extends b {
    private final static String TAG = UMengB.class.getName();

    public UMengB() {
        super();
    }

    private static void recycleBitmap(final Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Compress the image and save to local.
     *
     * @param context
     * @param imageUri    the image uri in gallery
     * @param targetFilePath target path to save
     */
    public static void saveImageAsync(final Context context,
                                      final Uri imageUri, final String targetFilePath, final Handler handler) {

        new AsyncTask<Void, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... v) {
                return compressAndSave(context, imageUri, targetFilePath);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only a true result posts, and the Message carries the caller's targetFilePath
                // rather than the path c.b returned.
                if (result) {
                    Message msg = new Message();
                    msg.obj = targetFilePath;
                    handler.sendMessage(msg);
                }

            }
        }.execute();
    }

    /**
     * Returns true only when a bitmap was written. A null temp or any exception deletes the target
     * file and returns false. The stream is opened before the null check, so the file exists
     * briefly even when nothing is saved.
     */
    private static boolean compressAndSave(final Context context, final Uri uri, final String targetFilePath) {

        boolean result = true;
        FileOutputStream out = null;
        final String localFilePath = c.b(context, targetFilePath);
        final File targetFile = new File(localFilePath);
        Bitmap srcBitmap = null;
        Bitmap temp = null;

        try {
            srcBitmap = decodeBitmap(context, uri);
            temp = a(srcBitmap);
            out = new FileOutputStream(targetFile);
            if (null != temp) {
                temp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } else {
                // Nothing could be decoded: no picture is saved, and the empty file goes.
                result = false;
                targetFile.delete();
            }
        } catch (Exception e) {
            result = false;
            targetFile.delete();
            e.printStackTrace();
        } finally {
            // Runs on every path: temp is recycled after its bytes are written, and the stream is
            // closed. A close error is only printed and never changes result.
            recycleBitmap(temp);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Static and synchronized, so decodes from concurrent saves run one at a time on the class
     * lock. Returns null when the bounds pass cannot read a size, which BitmapFactory reports as
     * -1.
     */
    private synchronized static Bitmap decodeBitmap(final Context context, final Uri uri)
            throws IOException {
        ContentResolver resolver = context.getContentResolver();
        Bitmap bitmap = null;
        InputStream input = resolver.openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1)) {
            return null;
        }

        int originalSide = originalWidth > originalHeight ? originalWidth : originalHeight;

        int maxScreenSide = getMaxScreenSide(context);

        int ratio = 1;

        if (originalSide > maxScreenSide) {
            // Integer division rounds the factor down. A 4000 px side on a 1920 px screen gives
            // 4000 / 1920 = 2, so the decode is about 2000 px. A side no longer than the screen
            // keeps 1.
            ratio = originalSide / maxScreenSide;
        }

        onlyBoundsOptions.inJustDecodeBounds = false;
        onlyBoundsOptions.inSampleSize = ratio;
        // The bounds pass consumed and closed the first stream, so the Uri is opened again for the
        // real decode.
        input = resolver.openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        return bitmap;
    }


    /**
     * Returns the longer side of the default display in pixels, for example 1920 for a 1080 x 1920
     * screen in either orientation.
     */
    private static int getMaxScreenSide(final Context context) {
        final DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);

        int side = 0;

        if (dm.heightPixels > dm.widthPixels) {
            side = dm.heightPixels;
        } else {
            side = dm.widthPixels;
        }

        return side;
    }
}
