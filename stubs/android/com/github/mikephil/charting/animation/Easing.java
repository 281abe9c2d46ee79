/*
 * Stand-in for MPAndroidChart 2.x's Easing, written for this project (not the original library).
 * Names the easing curve asked of a chart animation.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear,
        EaseInQuad,
        EaseOutQuad,
        EaseInOutQuad
    }

    private Easing() {
    }
}
