/*
 * A three-choice dialog: the OK, reject and do-not-remind buttons each map to their own listener
 * method, and every tap closes the dialog.
 */
package com.pridatra.financial.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.xiongmaojinfu.R;

/**
 * 提示用户开通资金托管账户：立即开户 / 暂不开户 / 不再提示
 */
public class Dialog4OpenAccount extends Dialog implements View.OnClickListener {

    private OnClickOkBtnListener mListener;

    public Dialog4OpenAccount(Context context) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.dialog_open_count_dialog_layout);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_reject).setOnClickListener(this);
        findViewById(R.id.btn_dont_annoying_me).setOnClickListener(this);
    }

    public void setListener(OnClickOkBtnListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener all three buttons only dismiss; the choice is not stored here, so
        // acting on do-not-remind is up to the listener.
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    mListener.onclickOk();
                    break;
                case R.id.btn_reject:
                    mListener.onClickReject();
                    break;
                case R.id.btn_dont_annoying_me:
                    mListener.onClickDontAnnoyMe();
                    break;
            }
        }
        // Dismissal follows the callback, so the listener runs while the dialog is still on
        // screen.
        dismiss();
    }

    public static interface OnClickOkBtnListener {
        void onclickOk();

        void onClickReject();

        void onClickDontAnnoyMe();
    }
}
