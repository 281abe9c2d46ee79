/*
 * Stand-in for iwgang SimplifySpan's SimplifySpanBuild, written for this project (not the
 * original library). Builds a SpannableStringBuilder from normal text and special text units:
 * a unit's colour becomes a ForegroundColorSpan, its size (sp) an AbsoluteSizeSpan, and a
 * clickable unit a ClickableSpan that calls its listener (with press colours while touched).
 * When a clickable unit is used, build() gives the TextView a LinkMovementMethod so taps work.
 *
 * The (Context, TextView, String normalText, SpecialTextUnit...) form styles each unit's first
 * occurrence inside normalText (searching on after the previous unit); a unit whose text is not
 * found there is appended at the end.
 */
package cn.iwgang.simplifyspan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

public class SimplifySpanBuild {

    private final Context context;
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private boolean hasClickable;

    public SimplifySpanBuild(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public SimplifySpanBuild(Context context, TextView textView, String normalText,
                             SpecialTextUnit... units) {
        this(context, textView);
        String text = normalText == null ? "" : normalText;
        builder.append(text);
        int searchFrom = 0;
        if (units != null) {
            for (SpecialTextUnit unit : units) {
                if (unit == null) {
                    continue;
                }
                int start = unit.getText().isEmpty() ? -1 : text.indexOf(unit.getText(), searchFrom);
                if (start < 0) {
                    appendSpecialUnit(unit);
                } else {
                    int end = start + unit.getText().length();
                    applySpans(unit, start, end);
                    searchFrom = end;
                }
            }
        }
    }

    public SimplifySpanBuild appendNormalText(String text) {
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild appendSpecialUnit(SpecialTextUnit unit) {
        if (unit != null) {
            int start = builder.length();
            builder.append(unit.getText());
            applySpans(unit, start, builder.length());
        }
        return this;
    }

    /** The styled text; also readies the TextView for taps when a clickable unit is present. */
    public SpannableStringBuilder build() {
        if (hasClickable && textView != null) {
            textView.setMovementMethod(PressMovementMethod.INSTANCE);
            textView.setHighlightColor(Color.TRANSPARENT);
        }
        return builder;
    }

    private void applySpans(SpecialTextUnit unit, int start, int end) {
        if (start >= end) {
            return;
        }
        if (unit.getTextSize() > 0) {
            Resources res = context != null ? context.getResources() : Resources.getSystem();
            int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    unit.getTextSize(), res.getDisplayMetrics()));
            builder.setSpan(new AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (unit.getSpecialClickableUnit() != null) {
            hasClickable = true;
            builder.setSpan(new UnitClickableSpan(unit, textView), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (unit.hasTextColor()) {
            builder.setSpan(new ForegroundColorSpan(unit.getTextColor()), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Calls the unit's listener on a tap and draws the unit's (press) colours. */
    private static final class UnitClickableSpan extends ClickableSpan {
        private final SpecialTextUnit unit;
        private final TextView textView;
        boolean pressed;

        UnitClickableSpan(SpecialTextUnit unit, TextView textView) {
            this.unit = unit;
            this.textView = textView;
        }

        @Override
        public void onClick(View widget) {
            SpecialClickableUnit clickable = unit.getSpecialClickableUnit();
            if (clickable.getOnClickListener() != null) {
                TextView tv = widget instanceof TextView ? (TextView) widget : textView;
                clickable.getOnClickListener().onClick(tv, unit.getText());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            SpecialClickableUnit clickable = unit.getSpecialClickableUnit();
            if (pressed && clickable.hasPressTextColor()) {
                ds.setColor(clickable.getPressTextColor());
            } else if (unit.hasTextColor()) {
                ds.setColor(unit.getTextColor());
            } else {
                ds.setColor(ds.linkColor);
            }
            if (pressed && clickable.getPressBgColor() != 0) {
                ds.bgColor = clickable.getPressBgColor();
            }
            ds.setUnderlineText(false);
        }
    }

    /** LinkMovementMethod that also marks the touched unit as pressed until the finger lifts. */
    private static final class PressMovementMethod extends LinkMovementMethod {
        static final PressMovementMethod INSTANCE = new PressMovementMethod();

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                clearPressed(buffer);
                UnitClickableSpan span = spanAt(widget, buffer, event);
                if (span != null) {
                    span.pressed = true;
                    widget.invalidate();
                }
            }
            boolean handled = super.onTouchEvent(widget, buffer, event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                clearPressed(buffer);
                widget.invalidate();
            }
            return handled;
        }

        private static void clearPressed(Spannable buffer) {
            for (UnitClickableSpan s : buffer.getSpans(0, buffer.length(), UnitClickableSpan.class)) {
                s.pressed = false;
            }
        }

        private static UnitClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null) {
                return null;
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            UnitClickableSpan[] spans = buffer.getSpans(off, off, UnitClickableSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }
}
