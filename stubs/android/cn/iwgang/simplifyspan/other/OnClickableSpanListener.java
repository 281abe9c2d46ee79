/*
 * Stand-in for iwgang SimplifySpan's OnClickableSpanListener, written for this project (not the
 * original library). Told when a clickable special text unit is tapped, with the TextView and the
 * unit's text.
 */
package cn.iwgang.simplifyspan.other;

import android.widget.TextView;

public interface OnClickableSpanListener {
    void onClick(TextView tv, String clickText);
}
