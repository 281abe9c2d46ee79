/*
 * Builds a dialog in the WinDialog style whose content is the dialog_loading layout, set once when
 * the dialog is constructed.
 */
package com.pridatra.financial.views;

import android.app.Dialog;
import android.content.Context;

import com.android.xiongmaojinfu.R;

/**
 * 加载中对话框：一个转圈和"加载中..."
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.dialog_loading);
    }
}
