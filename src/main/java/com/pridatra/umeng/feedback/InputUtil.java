/*
 * Hides the soft keyboard for whichever view of the given activity currently has focus.
 */
package com.pridatra.umeng.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class InputUtil {

    private final Activity mActivity;

    private InputUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds a new instance on every call; nothing is cached between calls.
     */
    public static InputUtil getInstance(Activity activity) {
        return new InputUtil(activity);
    }

    /**
     * 隐藏软键盘
     */
    public void hide() {
        View focus = mActivity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
