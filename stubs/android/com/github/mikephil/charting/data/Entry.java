/*
 * Stand-in for MPAndroidChart 2.x's Entry, written for this project (not the original library).
 * One value of a chart with the index of its x label.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    @Override
    public String toString() {
        return "Entry{xIndex=" + xIndex + ", val=" + val + "}";
    }
}
