/*
 * The OK/cancel dialog of CommonDialog4CallPhone with the exit-confirmation layout; listener and
 * dismissal work the same.
 */
package com.pridatra.financial.views;

import android.content.Context;

import com.android.xiongmaojinfu.R;

/**
 * 退出登录确认框
 */
public class CommonDialog4Exit extends CommonDialog4CallPhone {

    public CommonDialog4Exit(Context context) {
        super(context, R.layout.dialog_exit_confirm);
    }
}
