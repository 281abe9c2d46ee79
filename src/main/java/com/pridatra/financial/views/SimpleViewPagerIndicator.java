/*
 * Lays out one equal-width, centred title per page in a horizontal row and draws an underline one
 * tab wide beneath them. setTitles rebuilds the tabs and wires each click to the ChaneTabListener
 * with that tab's index. scroll moves the underline as the pages move, and dispatchDraw paints it
 * on top of the titles.
 */
package com.pridatra.financial.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标题栏：每个标题一个TextView，底部一条随翻页移动的指示线
 */
public class SimpleViewPagerIndicator extends LinearLayout {

    private static final int COLOR_INDICATOR = 0xff3399ff;
    private static final int COLOR_TEXT_NORMAL = 0xff222222;

    private String[] mTitles;
    /**
     * Cached from the titles' length; 0 until setTitles is called, and dispatchDraw then draws no
     * line.
     */
    private int mTabCount;
    /**
     * The left x of the underline in pixels; it changes only through scroll.
     */
    private float mTranslationX;
    private final Paint mPaint = new Paint();
    private ChaneTabListener mTabListener;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mPaint.setColor(COLOR_INDICATOR);
        // The stroke width is 2 dp converted to pixels for the current screen density.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
    }

    public void setTitles(String[] titles) {
        mTitles = titles;
        // titles must be non-null, since its length is read directly.
        mTabCount = titles.length;
        // Old tabs are dropped first, so calling setTitles again does not append to earlier
        // titles.
        removeAllViews();
        for (int i = 0; i < mTabCount; i++) {
            TextView tv = new TextView(getContext());
            // Width 0 with weight 1 splits the row equally among all tabs.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLOR_TEXT_NORMAL);
            tv.setText(mTitles[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setLayoutParams(lp);
            // Each click listener captures its own final copy of the index, so each reports its
            // own tab.
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before a listener is set are ignored. The listener is read at click
                    // time, so one set later still works.
                    if (mTabListener != null) {
                        mTabListener.changeTab(position);
                    }
                }
            });
            addView(tv);
        }
    }

    /**
     * 指示线移到 position 页再往后 offset 个页宽的位置
     */
    public void scroll(int position, float offset) {
        // Math.max avoids dividing by zero before any titles exist. For example, a width of 900
        // with 3 tabs, position 1 and offset 0.5 gives 300 × 1.5 = 450.
        mTranslationX = getWidth() / (float) Math.max(mTabCount, 1) * (position + offset);
        invalidate();
    }

    public void setTabChangeListener(ChaneTabListener listener) {
        mTabListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mTabCount == 0) {
            return;
        }
        // Integer division can leave a few pixels unused on the right; 1000 px over 3 tabs gives
        // 333 px each.
        int tabWidth = getWidth() / mTabCount;
        // Half the stroke is subtracted, so the whole line lies inside the view's bottom edge.
        float y = getHeight() - mPaint.getStrokeWidth() / 2;
        canvas.drawLine(mTranslationX, y, mTranslationX + tabWidth, y, mPaint);
    }

    public interface ChaneTabListener {
        void changeTab(int position);
    }
}
