/*
 * Stand-in for iwgang SimplifySpan's SpecialTextUnit, written for this project (not the original
 * library). A piece of text with its own colour, size (sp) and optional click behaviour, turned
 * into spans by SimplifySpanBuild.
 */
package cn.iwgang.simplifyspan.unit;

public class SpecialTextUnit {

    private final String text;
    private int textColor;
    private boolean hasTextColor;
    private float textSizeSp;
    private SpecialClickableUnit clickableUnit;

    public SpecialTextUnit(String text) {
        this.text = text == null ? "" : text;
    }

    public SpecialTextUnit(String text, int textColor) {
        this(text);
        setSpecialTextColor(textColor);
    }

    public SpecialTextUnit setSpecialTextColor(int color) {
        this.textColor = color;
        this.hasTextColor = true;
        return this;
    }

    /** Text size in sp (0 = the TextView's own size). */
    public SpecialTextUnit setTextSize(float sizeSp) {
        this.textSizeSp = sizeSp;
        return this;
    }

    public SpecialTextUnit setSpecialClickableUnit(SpecialClickableUnit unit) {
        this.clickableUnit = unit;
        return this;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean hasTextColor() {
        return hasTextColor;
    }

    public float getTextSize() {
        return textSizeSp;
    }

    public SpecialClickableUnit getSpecialClickableUnit() {
        return clickableUnit;
    }
}
