/*
 * An OK/cancel confirmation dialog: OK calls the listener if one is set, and both buttons then
 * close it.
 */
package com.pridatra.financial.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.xiongmaojinfu.R;

/**
 * 拨打客服电话确认框
 */
public class CommonDialog4CallPhone extends Dialog implements View.OnClickListener {

    private OnDialogBtnListener mListener;

    public CommonDialog4CallPhone(Context context) {
        this(context, R.layout.dialog_call_the_phone);
    }

    /** 同样的确定/取消两个按钮，换一个布局 */
    protected CommonDialog4CallPhone(Context context, int layoutId) {
        super(context, R.style.WinDialog);
        setContentView(layoutId);
        // Any layout given to the protected constructor must contain btn_ok and btn_cancel, since
        // both are looked up and wired unconditionally.
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setListener(OnDialogBtnListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, while the dialog still shows; cancel skips it.
        if (v.getId() == R.id.btn_ok && mListener != null) {
            mListener.onClick();
        }
        dismiss();
    }

    public static interface OnDialogBtnListener {
        void onClick();
    }
}
