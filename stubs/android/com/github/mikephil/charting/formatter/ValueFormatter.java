/*
 * Stand-in for MPAndroidChart 2.x's value formatter interface, written for this project (not the
 * original library). Turns a value drawn on a chart into its text.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface ValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
