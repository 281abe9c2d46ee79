/*
 * Stand-in for MPAndroidChart 2.x's OnChartValueSelectedListener, written for this project (not
 * the original library). Told when a chart value is selected, or when the selection is cleared.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
