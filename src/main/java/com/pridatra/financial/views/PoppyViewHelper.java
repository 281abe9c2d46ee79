/*
 * Floats an inflated view over one edge of a ScrollView and slides it out of sight while the
 * content scrolls down, then back in when it scrolls up. createPoppyViewOnScrollView must be
 * called once, after the activity's content holds the ScrollView. It moves that ScrollView into a
 * new FrameLayout, together with the floating view. The slide reacts only to a
 * NotifyingScrollView: its offsets drive onScrollPositionChanged, which animates only when the
 * scroll direction flips.
 */
package com.pridatra.financial.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

/**
 * 在ScrollView上方(或下方)悬浮一个视图，向下滚动内容时把它移出屏幕，向上滚动时再移回来
 */
public class PoppyViewHelper {

    public enum PoppyViewPosition {
        TOP, BOTTOM
    }

    /**
     * The signs of these values play no part in the arithmetic; they only tell the two directions
     * apart from the starting value 0.
     */
    private static final int SCROLL_TO_TOP = -1;
    private static final int SCROLL_TO_BOTTOM = 1;

    private final Activity mActivity;
    private final PoppyViewPosition mPoppyViewPosition;
    private View mPoppyView;
    /**
     * Starts at 0, which matches neither direction, so the first scroll event always triggers an
     * animation.
     */
    private int mScrollDirection = 0;

    public PoppyViewHelper(Activity activity, PoppyViewPosition position) {
        mActivity = activity;
        mPoppyViewPosition = position;
    }

    /**
     * 用一个FrameLayout替换父布局里的ScrollView，ScrollView和悬浮视图都放进这个FrameLayout
     *
     * @return 悬浮视图
     */
    public View createPoppyViewOnScrollView(int scrollViewId, int layoutResId) {
        mPoppyView = LayoutInflater.from(mActivity).inflate(layoutResId, null);
        ScrollView scrollView = (ScrollView) mActivity.findViewById(scrollViewId);

        // The ScrollView must already have a ViewGroup parent. Its index and layout params are
        // taken before removal so the wrapper takes exactly its place.
        ViewGroup parent = (ViewGroup) scrollView.getParent();
        int index = parent.indexOfChild(scrollView);
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        // A view can have only one parent, so it must leave the old parent before the FrameLayout
        // can take it.
        parent.removeView(scrollView);

        FrameLayout wrapper = new FrameLayout(mActivity);
        wrapper.addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int gravity = mPoppyViewPosition == PoppyViewPosition.TOP ? Gravity.TOP : Gravity.BOTTOM;
        wrapper.addView(mPoppyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        // The wrapper reuses the ScrollView's old layout params, so the surrounding layout sizes
        // it the same way.
        parent.addView(wrapper, index, params);

        // A plain ScrollView still gets the floating view, but the view never moves because no
        // offsets are reported.
        if (scrollView instanceof NotifyingScrollView) {
            ((NotifyingScrollView) scrollView).setOnScrollChangedListener(
                    new NotifyingScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                            onScrollPositionChanged(oldt, t);
                        }
                    });
        }
        return mPoppyView;
    }

    private void onScrollPositionChanged(int oldScrollPosition, int newScrollPosition) {
        int newScrollDirection;
        // Equal positions count as scrolling to the bottom. For example, oldt 120 and t 80 gives
        // SCROLL_TO_TOP, while 80 to 120, or 80 to 80, gives SCROLL_TO_BOTTOM.
        if (newScrollPosition < oldScrollPosition) {
            newScrollDirection = SCROLL_TO_TOP;
        } else {
            newScrollDirection = SCROLL_TO_BOTTOM;
        }
        if (newScrollDirection != mScrollDirection) {
            mScrollDirection = newScrollDirection;
            translateYPoppyView();
        }
    }

    private void translateYPoppyView() {
        // Scrolling up brings the view back to translation 0. Scrolling down pushes it out by its
        // own height: upward for TOP, downward for BOTTOM. For example, a 150 px tall TOP view
        // moves to -150.
        int translationY = 0;
        if (mScrollDirection == SCROLL_TO_BOTTOM) {
            // The height is read when the animation starts; a view not yet laid out reports 0, so
            // nothing visibly moves.
            int height = mPoppyView.getHeight();
            translationY = mPoppyViewPosition == PoppyViewPosition.TOP ? -height : height;
        }
        mPoppyView.animate().setDuration(300).translationY(translationY);
    }
}
