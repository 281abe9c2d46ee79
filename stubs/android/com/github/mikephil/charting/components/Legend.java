/*
 * Stand-in for MPAndroidChart 2.x's Legend, written for this project (not the original library).
 * Where a chart draws its legend (a row of colour squares with the x labels, above or below the
 * chart) and the spacing of its entries, in dp.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        ABOVE_CHART_LEFT,
        ABOVE_CHART_RIGHT,
        ABOVE_CHART_CENTER,
        BELOW_CHART_LEFT,
        BELOW_CHART_RIGHT,
        BELOW_CHART_CENTER
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private float yOffset = 5f;

    public void setPosition(LegendPosition position) {
        if (position != null) {
            this.position = position;
        }
    }

    public LegendPosition getPosition() {
        return position;
    }

    /** Space between entries in a row, in dp. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    /** Space between rows, in dp. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    /** Distance between the legend and the chart edge, in dp. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
