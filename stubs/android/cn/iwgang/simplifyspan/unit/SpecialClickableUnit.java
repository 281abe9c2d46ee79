/*
 * Stand-in for iwgang SimplifySpan's SpecialClickableUnit, written for this project (not the
 * original library). Makes a special text unit clickable: the listener is called on a tap, and
 * the optional press colours are used while the finger is down on it.
 */
package cn.iwgang.simplifyspan.unit;

import cn.iwgang.simplifyspan.other.OnClickableSpanListener;

public class SpecialClickableUnit {

    private final OnClickableSpanListener listener;
    private int pressBgColor;
    private int pressTextColor;
    private boolean hasPressTextColor;

    public SpecialClickableUnit(OnClickableSpanListener listener) {
        this.listener = listener;
    }

    /** Background colour while pressed (0 = none). */
    public SpecialClickableUnit setPressBgColor(int color) {
        this.pressBgColor = color;
        return this;
    }

    /** Text colour while pressed. */
    public SpecialClickableUnit setPressTextColor(int color) {
        this.pressTextColor = color;
        this.hasPressTextColor = true;
        return this;
    }

    public OnClickableSpanListener getOnClickListener() {
        return listener;
    }

    public int getPressBgColor() {
        return pressBgColor;
    }

    public int getPressTextColor() {
        return pressTextColor;
    }

    public boolean hasPressTextColor() {
        return hasPressTextColor;
    }
}
