/*
 * Stand-in for MPAndroidChart 2.x's ColorTemplate, written for this project (not the original
 * library). Colour helpers for charts.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {

    private ColorTemplate() {
    }

    /** Android's "holo blue" (#33B5E5). */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
