/*
 * Draws a corner ribbon: a filled right triangle in one corner of the view, with its text rotated
 * to run along the triangle's long side. Corner, colors, text size and boldness come from styled
 * attributes, and setText replaces the text at run time.
 */
package com.pridatra.financial.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.android.xiongmaojinfu.R;

/**
 * 角标：在控件的一个角画一个三角形，斜着写上文字
 */
public class LabelView extends View {

    private String mText = "";
    private int mGravity = Gravity.TOP | Gravity.LEFT;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
        String text = a.getString(R.styleable.LabelView_lv_text);
        if (text != null) {
            mText = text;
        }
        mTextPaint.setColor(a.getColor(R.styleable.LabelView_lv_text_color, Color.WHITE));
        mTextPaint.setTextSize(a.getDimension(R.styleable.LabelView_lv_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics())));
        mTextPaint.setFakeBoldText(a.getBoolean(R.styleable.LabelView_lv_text_bold, true));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mBgPaint.setColor(a.getColor(R.styleable.LabelView_lv_background_color, 0xffff7533));
        // Without attributes the label is white bold 10sp text on the default background color in
        // the top-left corner.
        mGravity = a.getInt(R.styleable.LabelView_lv_gravity, mGravity);
        a.recycle();
    }

    public void setText(String text) {
        // null becomes the empty string, so onDraw always has a non-null text.
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Anything but an explicit RIGHT counts as left and anything but BOTTOM as top, so CENTER
        // gives the top-left corner.
        boolean left = (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.RIGHT;
        boolean top = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM;
        float cornerX = left ? 0 : w;
        float cornerY = top ? 0 : h;

        mPath.reset();
        // The triangle is the chosen corner plus the far ends of the two edges meeting there; for
        // top-left on a 100x60 view it is (0,0), (100,0), (0,60), half the view cut along its
        // diagonal.
        mPath.moveTo(cornerX, cornerY);
        mPath.lineTo(w - cornerX, cornerY);
        mPath.lineTo(cornerX, h - cornerY);
        mPath.close();
        canvas.drawPath(mPath, mBgPaint);

        // 文字沿斜边方向，画在靠近角的那一侧
        float cx = left ? w * 0.3f : w * 0.7f;
        float cy = top ? h * 0.3f : h * 0.7f;
        canvas.save();
        // Top-left and bottom-right rotate by -45 degrees, the other two corners by 45, which lies
        // along the long side on a square view.
        canvas.rotate(left == top ? -45 : 45, cx, cy);
        // Subtracting half of descent plus ascent (ascent is negative) moves the baseline so the
        // glyphs are vertically centered on cy; center alignment centers them on cx.
        canvas.drawText(mText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        canvas.restore();
    }
}
