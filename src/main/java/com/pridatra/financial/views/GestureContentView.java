/*
 * Builds the 3x3 dots of the gesture pad as ImageViews, records each dot's rectangle and number as
 * GesturePoint objects, and hands that same list to a GestureDrawline, which reads touches and
 * draws lines. setParentView puts both views into a parent at the same size, so the point
 * rectangles are valid coordinates in both. clearDrawlineState forwards to the line view.
 */
package com.pridatra.financial.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.xiongmaojinfu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：3x3个点的图片，与连线层GestureDrawline一起放进父布局
 */
public class GestureContentView extends ViewGroup {

    private final int mSize;
    private final List<GestureDrawline.GesturePoint> mPoints = new ArrayList<GestureDrawline.GesturePoint>();
    private final GestureDrawline mGestureDrawline;

    /**
     * @param isVerify 是否验证模式(true：与passWord比较；false：设置新密码)
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        // 九宫格边长为屏幕宽度的3/4，每格中间半格大小为点
        mSize = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        // Example: a 1080 px wide screen gives mSize 810 and block 270; dot 1 spans 67 to 202 in x
        // and y, and dot 5 (i = 4, row 1, column 1) spans 337 to 472. Numbers run row by row, 1 at
        // top left to 9 at bottom right.
        int block = mSize / 3;
        for (int i = 0; i < 9; i++) {
            ImageView image = new ImageView(context);
            image.setBackgroundResource(R.drawable.gesture_node_normal);
            addView(image);
            int row = i / 3;
            int col = i % 3;
            int left = col * block + block / 4;
            int top = row * block + block / 4;
            mPoints.add(new GestureDrawline.GesturePoint(left, left + block / 2, top, top + block / 2,
                    image, i + 1));
        }
        mGestureDrawline = new GestureDrawline(context, mPoints, isVerify, passWord, callBack);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (GestureDrawline.GesturePoint p : mPoints) {
            p.image.measure(MeasureSpec.makeMeasureSpec(p.right - p.left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(p.bottom - p.top, MeasureSpec.EXACTLY));
        }
        // Each dot is measured to exactly its rectangle, and the grid takes mSize square whatever
        // the parent offers.
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (GestureDrawline.GesturePoint p : mPoints) {
            p.image.layout(p.left, p.top, p.right, p.bottom);
        }
    }

    /**
     * 把连线层和九宫格加到parent里
     */
    public void setParentView(ViewGroup parent) {
        // The line view is added first and the grid after it, both with one shared square params
        // object of mSize.
        LayoutParams layoutParams = new LayoutParams(mSize, mSize);
        setLayoutParams(layoutParams);
        mGestureDrawline.setLayoutParams(layoutParams);
        parent.addView(mGestureDrawline);
        parent.addView(this);
    }

    public void clearDrawlineState(long delayTime) {
        mGestureDrawline.clearDrawlineState(delayTime);
    }
}
