/*
 * Shows an image that spins about its own centre at a steady speed until told to stop. startAnim
 * begins the spin and stopAnim clears it.
 */
package com.pridatra.financial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 转圈的图片，startAnim开始，stopAnim停止
 */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnim() {
        // Both pivot values are 0.5 relative to the view itself, so the image turns about its
        // centre.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        // The turn repeats without end, taking 800 ms each. The linear interpolator keeps the
        // speed even, so there is no slowdown at each restart.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        // Calling startAnim again replaces the running animation with a new one starting from 0
        // degrees.
        startAnimation(rotate);
    }

    public void stopAnim() {
        // Clearing the view animation puts the image back to its unrotated drawing.
        clearAnimation();
    }
}
