/*
 * mSelected and mCode grow together, one entry and one digit per dot, and since numbers run 1 to 9
 * the code has one character per selected dot. Each finished attempt locks input through
 * mIsDrawEnable; only clearDrawlineState unlocks it, after resetting dots, code and line color, so
 * the owner has to call it after every callback. The point list is shared with GestureContentView,
 * so hit-testing uses the dots' own layout rectangles.
 */
package com.pridatra.financial.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的连线层：跟随手指经过九个点，连线，并把经过的点的编号拼成密码(如"1235789")。
 * 手指抬起时，验证模式下与passWord比较，设置模式下把密码交给回调。
 */
public class GestureDrawline extends View {

    /**
     * Blue while drawing; red is swapped in after a failed verify and stays until
     * clearDrawlineState.
     */
    private static final int COLOR_LINE = 0xff3399ff;
    private static final int COLOR_LINE_WRONG = 0xffc70c1e;

    private final List<GesturePoint> mPoints;
    private final List<GesturePoint> mSelected = new ArrayList<GesturePoint>();
    private final StringBuilder mCode = new StringBuilder();
    private final boolean mIsVerify;
    private final String mPassWord;
    private final GestureCallBack mCallBack;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mFingerX;
    private float mFingerY;
    private boolean mIsTouching;
    // 一次输入结束后，直到clearDrawlineState才能再画
    private boolean mIsDrawEnable = true;

    public GestureDrawline(Context context, List<GesturePoint> points, boolean isVerify,
                           String passWord, GestureCallBack callBack) {
        super(context);
        mPoints = points;
        mIsVerify = isVerify;
        mPassWord = passWord;
        mCallBack = callBack;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke: on a density 3 screen this is 12 px.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        mPaint.setColor(COLOR_LINE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches are consumed and ignored, so a finished pattern cannot be extended
        // during the delay before clearing.
        if (!mIsDrawEnable) {
            return true;
        }
        mFingerX = event.getX();
        mFingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // Down also hit-tests, so a press starting on a dot selects it at once; a dot already
            // in mSelected is skipped, so each number appears at most once in the code.
            case MotionEvent.ACTION_MOVE:
                mIsTouching = true;
                GesturePoint point = getPointAt(mFingerX, mFingerY);
                if (point != null && !mSelected.contains(point)) {
                    point.setPointState(Constants.POINT_STATE_SELECTED);
                    mSelected.add(point);
                    mCode.append(point.num);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                // Lifting without touching any dot leaves input unlocked and calls back nothing.
                if (mSelected.isEmpty()) {
                    break;
                }
                // Cancel is handled like up, so an interrupted gesture still counts as an attempt.
                mIsDrawEnable = false;
                String code = mCode.toString();
                if (mIsVerify) {
                    // Compared as whole strings, so order matters: "123" and "321" differ, and a
                    // prefix of the password fails.
                    if (code.equals(mPassWord)) {
                        mCallBack.checkedSuccess();
                    } else {
                        // Dots and line turn red before checkedFail, so the error state is already
                        // set when the callback runs.
                        for (GesturePoint p : mSelected) {
                            p.setPointState(Constants.POINT_STATE_WRONG);
                        }
                        mPaint.setColor(COLOR_LINE_WRONG);
                        mCallBack.checkedFail();
                    }
                } else {
                    mCallBack.onGestureCodeInput(code);
                }
                break;
        }
        // Returning true on every event, down included, keeps the rest of the gesture coming to
        // this view.
        invalidate();
        return true;
    }

    private GesturePoint getPointAt(float x, float y) {
        for (GesturePoint p : mPoints) {
            // Only the dot's own half-block square counts, not its whole cell, so a finger can
            // cross a cell without picking its dot; bounds are half-open.
            if (x >= p.left && x < p.right && y >= p.top && y < p.bottom) {
                return p;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starting at 1 joins each selected dot to the one before it; with a single dot no segment
        // is drawn.
        for (int i = 1; i < mSelected.size(); i++) {
            GesturePoint from = mSelected.get(i - 1);
            GesturePoint to = mSelected.get(i);
            canvas.drawLine(from.centerX, from.centerY, to.centerX, to.centerY, mPaint);
        }
        // The trailing segment to the finger is drawn only while touching, so it vanishes on lift
        // and the pattern remains.
        if (mIsTouching && !mSelected.isEmpty()) {
            GesturePoint last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(last.centerX, last.centerY, mFingerX, mFingerY, mPaint);
        }
    }

    /**
     * delayTime 毫秒后清除连线和点的状态，之后可以重新输入
     */
    public void clearDrawlineState(long delayTime) {
        // Locks input at once, so touches during the delay are ignored.
        mIsDrawEnable = false;
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                for (GesturePoint p : mSelected) {
                    p.setPointState(Constants.POINT_STATE_NORMAL);
                }
                mSelected.clear();
                mCode.setLength(0);
                mPaint.setColor(COLOR_LINE);
                mIsDrawEnable = true;
                invalidate();
            }
        };
        // postDelayed runs the reset later on the UI thread; a zero or negative delay resets right
        // away on the calling thread.
        if (delayTime > 0) {
            postDelayed(clear, delayTime);
        } else {
            clear.run();
        }
    }

    public interface GestureCallBack {
        /** 设置模式下，一次输入完成 */
        void onGestureCodeInput(String inputCode);

        /** 验证模式下，输入与密码一致 */
        void checkedSuccess();

        /** 验证模式下，输入与密码不一致 */
        void checkedFail();
    }

    /**
     * 九宫格中的一个点：它的图片、在连线层中的位置和编号(1-9)
     */
    static class GesturePoint {
        final int left;
        final int right;
        final int top;
        final int bottom;
        final int centerX;
        final int centerY;
        final int num;
        final ImageView image;

        /**
         * The center is the integer midpoint, e.g. left 67 and right 202 give 134.
         */
        GesturePoint(int left, int right, int top, int bottom, ImageView image, int num) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
            this.centerX = (left + right) / 2;
            this.centerY = (top + bottom) / 2;
            this.image = image;
            this.num = num;
        }

        void setPointState(int state) {
            switch (state) {
                case Constants.POINT_STATE_SELECTED:
                    image.setBackgroundResource(R.drawable.gesture_node_pressed);
                    break;
                case Constants.POINT_STATE_WRONG:
                    image.setBackgroundResource(R.drawable.gesture_node_wrong);
                    break;
                // Any state other than selected or wrong shows the normal image.
                default:
                    image.setBackgroundResource(R.drawable.gesture_node_normal);
                    break;
            }
        }
    }
}
