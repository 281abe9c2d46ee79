/*
 * A confirmation dialog: OK calls the listener when one is set, cancel does not, and either button
 * closes it.
 */
package com.pridatra.financial.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.xiongmaojinfu.R;

/**
 * 放弃注册确认框
 */
public class Dialog4AbortRegister extends Dialog implements View.OnClickListener {

    private OnClickOkBtnListener mListener;

    public Dialog4AbortRegister(Context context) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.dialog_abort_register_warning);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setListener(OnClickOkBtnListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss; with no listener OK acts like cancel.
        if (v.getId() == R.id.btn_ok && mListener != null) {
            mListener.onclick();
        }
        dismiss();
    }

    public static interface OnClickOkBtnListener {
        void onclick();
    }
}
