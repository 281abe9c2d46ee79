/*
 * Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout, written for
 * this project (not the original library; support-v4 r7 predates it). A FrameLayout around one
 * scrolling child: pulling down on the child while it is at its top, past a threshold, turns
 * refreshing on and calls OnRefreshListener.onRefresh(). While pulling or refreshing it draws a
 * plain ring at the top in the colour scheme's colours. setRefreshing() changes the state
 * without calling the listener.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    /** Told when the user pulls far enough to ask for a refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Indicator size for setSize: large. */
    public static final int LARGE = 0;
    /** Indicator size for setSize: default. */
    public static final int DEFAULT = 1;

    private static final float TRIGGER_DISTANCE_DP = 64f;

    private OnRefreshListener listener;
    private boolean refreshing;
    private int[] colors = {Color.BLACK};
    private int size = DEFAULT;

    private final int touchSlop;
    private float downY;
    private float pullDistance;
    private boolean beingDragged;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the refreshing state; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            invalidate();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Colours (as colour resource ids) of the ring, used in turn around it. */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds == null || colorResIds.length == 0) {
            return;
        }
        int[] resolved = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            resolved[i] = getContext().getColor(colorResIds[i]);
        }
        colors = resolved;
        invalidate();
    }

    /** DEFAULT or LARGE. */
    public void setSize(int size) {
        if (size == DEFAULT || size == LARGE) {
            this.size = size;
            invalidate();
        }
    }

    private boolean canChildScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDistance = 0f;
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                downY = ev.getY();
                pullDistance = 0f;
                beingDragged = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    pullDistance = Math.max(0f, ev.getY() - downY);
                    invalidate();
                }
                return beingDragged;
            case MotionEvent.ACTION_UP: {
                boolean trigger = beingDragged && pullDistance > triggerDistance();
                beingDragged = false;
                pullDistance = 0f;
                invalidate();
                if (trigger) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                pullDistance = 0f;
                invalidate();
                return true;
            default:
                return beingDragged;
        }
    }

    private float triggerDistance() {
        return TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float progress = refreshing ? 1f : Math.min(1f, pullDistance / triggerDistance());
        if (progress <= 0f) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float diameter = (size == LARGE ? 56f : 40f) * density;
        float stroke = 3f * density;
        float cx = getWidth() / 2f;
        float top = (refreshing ? 16f * density : pullDistance / 2f) - diameter / 2f;
        arcBounds.set(cx - diameter / 2f + stroke, top + stroke,
                cx + diameter / 2f - stroke, top + diameter - stroke);
        paint.setStrokeWidth(stroke);
        float total = 360f * progress;
        float part = total / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(arcBounds, -90f + i * part, part, false, paint);
        }
    }
}
