/*
 * Stand-in for MPAndroidChart 2.x's PieChart, written for this project (not the original
 * library). A View that keeps its PieData and settings and draws them plainly in onDraw: the
 * slices in the data set's colours (as a ring when the hole is on), the translucent circle
 * around the hole, the value texts inside the slices (as percentages when asked), the centre text,
 * the legend row and the description. Highlighted values are drawn moved out by the selection
 * shift. It has no touch handling (rotation and tap highlighting are not offered) and animateY
 * only records the request: the chart is always drawn complete.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Lays out a drawing area from padding and dp offsets, reserves a legend band above or below it,
 * and sizes the pie to the smaller side less the selection shift. Each entry's sweep is its
 * absolute value over the data set's sum, starting at the rotation angle, so the slices, the label
 * positions and the highlight offsets all follow the same running angle. The setters only store
 * state for onDraw, and several of the stored values are never read here.
 */
public class PieChart extends View {

    private static final float LEGEND_FORM_DP = 8f;
    private static final float LEGEND_TEXT_SP = 9f;
    private static final float CENTER_TEXT_SP = 12f;
    private static final float DESCRIPTION_TEXT_SP = 8f;

    private PieData data;
    private final Legend legend = new Legend();
    private boolean usePercentValues;
    private String description = "";
    private final float[] extraOffsets = new float[4];
    private float dragDecelerationFrictionCoef = 0.9f;
    private CharSequence centerText = "";
    private boolean drawCenterText = true;
    private boolean drawHoleEnabled = true;
    private boolean holeColorTransparent;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private OnChartValueSelectedListener selectionListener;
    private Highlight[] highlighted;
    private int animationDurationMillis;
    private Easing.EasingOption animationEasing;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---- data and settings -------------------------------------------------------------------

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDescription(String desc) {
        description = desc == null ? "" : desc;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /**
     * The value is kept but never read. In the library, this coefficient slows the spin after the
     * user flings a rotation.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    /** A transparent hole shows what is behind the chart; otherwise it is filled white. */
    public void setHoleColorTransparent(boolean enabled) {
        holeColorTransparent = enabled;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** Alpha (0-255) of the circle drawn around the hole. */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the chart radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the translucent circle around the hole, in percent of the chart radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Angle (degrees, clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle % 360f;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    /**
     * This stub never calls the listener. In the library, it is called when a tap selects or
     * clears a slice.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Highlights the given values (null or empty clears all highlights). */
    public void highlightValues(Highlight[] highs) {
        highlighted = (highs == null || highs.length == 0) ? null : highs.clone();
        invalidate();
    }

    /** Records the animation asked for; the chart is drawn complete at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animationDurationMillis = durationMillis;
        animationEasing = easing;
        invalidate();
    }

    // ---- drawing -----------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data, this stub draws nothing. The library's chart draws its no-data text
        // instead.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float density = getResources().getDisplayMetrics().density;

        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;

        // Legend band above or below the pie.
        textPaint.setTypeface(null);
        textPaint.setTextSize(sp(LEGEND_TEXT_SP));
        float legendRow = Math.max(LEGEND_FORM_DP * density, textPaint.getFontSpacing());
        float legendBand = entries.isEmpty() ? 0f : legendRow + legend.getYOffset() * density;
        boolean legendAbove = legend.getPosition().name().startsWith("ABOVE");
        if (legendAbove) {
            drawLegend(canvas, entries, set, left, right, top + legend.getYOffset() * density, legendRow);
            top += legendBand;
        } else {
            drawLegend(canvas, entries, set, left, right, bottom - legendRow, legendRow);
            bottom -= legendBand;
        }

        float total = set.getYValueSum();
        if (total <= 0f || right <= left || bottom <= top) {
            drawDescription(canvas);
            return;
        }

        float shift = set.getSelectionShift() * density;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float radius = Math.min(right - left, bottom - top) / 2f - shift;
        if (radius <= 0f) {
            return;
        }
        float inner = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
        float gapDegrees = (float) Math.toDegrees(set.getSliceSpace() * density / radius);

        // Slices.
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        float[] midAngles = new float[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = 360f * Math.abs(e.getVal()) / total;
            midAngles[i] = angle + sweep / 2f;
            if (sweep > 0f) {
                float gap = (sweep > gapDegrees && entries.size() > 1) ? gapDegrees : 0f;
                float start = angle + gap / 2f;
                float slice = sweep - gap;
                float offset = isHighlighted(e.getXIndex()) ? shift : 0f;
                float dx = offset * (float) Math.cos(Math.toRadians(midAngles[i]));
                float dy = offset * (float) Math.sin(Math.toRadians(midAngles[i]));
                paint.setColor(set.getColor(i));
                drawSlice(canvas, cx + dx, cy + dy, radius, inner, start, slice);
            }
            angle += sweep;
        }

        // Hole and the translucent circle around it.
        if (drawHoleEnabled) {
            float ring = radius * transparentCircleRadius / 100f;
            if (ring > inner) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(Math.max(0, Math.min(255, transparentCircleAlpha)));
                path.reset();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.addCircle(cx, cy, ring, Path.Direction.CW);
                path.addCircle(cx, cy, inner, Path.Direction.CW);
                canvas.drawPath(path, paint);
                path.setFillType(Path.FillType.WINDING);
            }
            if (!holeColorTransparent && inner > 0f) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, inner, paint);
            }
        }

        // Values on the slices.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTypeface(data.getValueTypeface());
        // Labels sit midway between the hole and the outer edge, shrunk where the ring is too narrow.
        float labelRadius = drawHoleEnabled ? (radius + inner) / 2f : radius * 0.6f;
        float room = radius - labelRadius;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e.getVal() == 0f) {
                continue;
            }
            float value = usePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
            String text = data.getValueFormatter().getFormattedValue(value, e, 0);
            double rad = Math.toRadians(midAngles[i]);
            textPaint.setTextSize(sp(data.getValueTextSize()));
            float reach = Math.abs(textPaint.measureText(text) / 2f * (float) Math.cos(rad))
                    + Math.abs((textPaint.descent() - textPaint.ascent()) / 2f * (float) Math.sin(rad));
            // This stub shrinks a value label until it fits between its radius and the outer edge.
            // For example, with 20 px of room and a 40 px reach, the size is halved. The library
            // draws value texts at the set size without shrinking them.
            if (reach > room) {
                textPaint.setTextSize(textPaint.getTextSize() * room / reach);
            }
            float x = cx + labelRadius * (float) Math.cos(rad);
            float y = cy + labelRadius * (float) Math.sin(rad) - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(text, x, y, textPaint);
        }

        // Centre text.
        if (drawHoleEnabled && drawCenterText && centerText.length() > 0) {
            textPaint.setTypeface(null);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(sp(CENTER_TEXT_SP));
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f
                    - (textPaint.ascent() + textPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, textPaint);
                y += lineHeight;
            }
        }

        drawDescription(canvas);
    }

    private void drawSlice(Canvas canvas, float cx, float cy, float outer, float inner,
                           float start, float sweep) {
        path.reset();
        if (sweep >= 360f) {
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addCircle(cx, cy, outer, Path.Direction.CW);
            if (inner > 0f) {
                path.addCircle(cx, cy, inner, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
            path.setFillType(Path.FillType.WINDING);
            return;
        }
        rect.set(cx - outer, cy - outer, cx + outer, cy + outer);
        path.arcTo(rect, start, sweep, true);
        if (inner > 0f) {
            rect.set(cx - inner, cy - inner, cx + inner, cy + inner);
            path.arcTo(rect, start + sweep, -sweep, false);
        } else {
            path.lineTo(cx, cy);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawLegend(Canvas canvas, List<Entry> entries, PieDataSet set,
                            float left, float right, float rowTop, float rowHeight) {
        if (entries.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float form = LEGEND_FORM_DP * density;
        float formGap = 3f * density;
        float space = legend.getXEntrySpace() * density;
        List<String> xVals = data.getXVals();
        textPaint.setTypeface(null);
        textPaint.setTextSize(sp(LEGEND_TEXT_SP));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);

        String[] labels = new String[entries.size()];
        float width = 0f;
        for (int i = 0; i < entries.size(); i++) {
            int x = entries.get(i).getXIndex();
            labels[i] = (x >= 0 && x < xVals.size() && xVals.get(x) != null) ? xVals.get(x) : "";
            width += form + formGap + textPaint.measureText(labels[i]) + (i > 0 ? space : 0f);
        }
        String pos = legend.getPosition().name();
        float x = left;
        if (pos.endsWith("RIGHT")) {
            x = Math.max(left, right - width);
        } else if (pos.endsWith("CENTER")) {
            x = Math.max(left, (left + right - width) / 2f);
        }
        float baseline = rowTop + rowHeight / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        for (int i = 0; i < entries.size(); i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            float formTop = rowTop + (rowHeight - form) / 2f;
            canvas.drawRect(x, formTop, x + form, formTop + form, paint);
            x += form + formGap;
            canvas.drawText(labels[i], x, baseline, textPaint);
            x += textPaint.measureText(labels[i]) + space;
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTypeface(null);
        textPaint.setTextSize(sp(DESCRIPTION_TEXT_SP));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(Color.BLACK);
        canvas.drawText(description, getWidth() - getPaddingRight() - 10f * density,
                getHeight() - getPaddingBottom() - 10f * density, textPaint);
    }

    private boolean isHighlighted(int xIndex) {
        if (highlighted == null) {
            return false;
        }
        for (Highlight h : highlighted) {
            if (h != null && h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }
}
