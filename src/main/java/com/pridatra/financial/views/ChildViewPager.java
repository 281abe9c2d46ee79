/*
 * A ViewPager that, once given its scrolling parent, blocks that parent from intercepting touches
 * from the first down until the finger lifts, so horizontal swipes stay with the pager.
 */
package com.pridatra.financial.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 放在可上下滚动的父控件里的ViewPager：手指按下后不让父控件拦截，横向滑动由自己处理
 */
public class ChildViewPager extends ViewPager {

    private View mParentView;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentView(View parentView) {
        mParentView = parentView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without setParentView, or with a parent that is not a ViewGroup, touches go straight to
        // ViewPager.
        if (mParentView instanceof ViewGroup) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    ((ViewGroup) mParentView).requestDisallowInterceptTouchEvent(true);
                    break;
                // Up and cancel hand interception back, so later gestures outside the pager scroll
                // the parent again.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    ((ViewGroup) mParentView).requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
