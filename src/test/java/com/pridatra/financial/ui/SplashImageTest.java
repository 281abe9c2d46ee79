/*
 * Checks that SplashActivity puts the server's start image in its emptyImage view. The test waits
 * until the view holds a BitmapDrawable, then requires that bitmap to be taller than it is wide.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashImageTest extends AppTestCase {

    @Test
    public void splashShowsTheServersStartImage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = (ImageView) splash.findViewById(R.id.emptyImage);
        waitFor("start image", () -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The stand-in's start image is a 360x640 portrait.
        assertTrue(shown.getHeight() > shown.getWidth());
    }
}
