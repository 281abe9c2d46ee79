/*
 * A single-button dialog: OK calls the listener, if set, and then closes it.
 */
package com.pridatra.financial.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.xiongmaojinfu.R;

/**
 * 登录失效提示框，只有一个确定按钮
 */
public class Dialog4LoginAgain extends Dialog {

    private OnClickOkBtnListener mListener;

    public Dialog4LoginAgain(Context context) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.dialog_login_outtime_dialog_layout);
        // Outside touches do not close it, but setCancelable is untouched, so the back key still
        // can, and then the listener is not called.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onclick();
                }
                dismiss();
            }
        });
    }

    public void setListener(OnClickOkBtnListener listener) {
        mListener = listener;
    }

    public static interface OnClickOkBtnListener {
        void onclick();
    }
}
