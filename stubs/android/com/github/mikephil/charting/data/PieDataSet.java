/*
 * Stand-in for MPAndroidChart 2.x's PieDataSet, written for this project (not the original
 * library). The entries (slices) of a pie chart with their colours (used in order, cycling),
 * the gap between slices and how far a highlighted slice moves out (both in dp).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> yVals;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<>() : yVals;
        this.label = label;
        colors.add(ColorTemplate.getHoloBlue());
    }

    /** Gap between slices in dp (0 to 20). */
    public void setSliceSpace(float spaceDp) {
        sliceSpace = Math.max(0f, Math.min(20f, spaceDp));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** How far a highlighted slice moves out, in dp. */
    public void setSelectionShift(float shiftDp) {
        selectionShift = Math.max(0f, shiftDp);
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public void setColors(List<Integer> newColors) {
        if (newColors == null || newColors.isEmpty()) {
            return;
        }
        colors.clear();
        colors.addAll(newColors);
    }

    /** The colour of the slice at index (the colour list is used cyclically). */
    public int getColor(int index) {
        return colors.get(Math.abs(index) % colors.size());
    }

    public List<Integer> getColors() {
        return colors;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public String getLabel() {
        return label;
    }

    /** Sum of the absolute values of all entries. */
    public float getYValueSum() {
        float sum = 0f;
        for (Entry e : yVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }
}
