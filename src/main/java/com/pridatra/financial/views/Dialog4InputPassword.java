/*
 * Asks for the login password; OK passes the typed text to the listener, and either button closes
 * the dialog.
 */
package com.pridatra.financial.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;

/**
 * 输入登录密码的对话框，确定时把输入的密码交给监听者
 */
public class Dialog4InputPassword extends Dialog implements View.OnClickListener {

    private onClickSureBtnListener mListener;
    private EditText etPassword;

    public Dialog4InputPassword(Context context, String nickname) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.dialog_input_password_layout);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        // A null or empty nickname gives the bare prompt; otherwise the nickname and a full-width
        // comma go in front of it.
        title.setText(TextUtils.isEmpty(nickname) ? "请输入登录密码" : nickname + "，请输入登录密码");
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void setListener(onClickSureBtnListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok && mListener != null) {
            // The text is passed as typed, empty included; the field is not cleared, so showing
            // this same dialog again shows the last entry.
            mListener.onClickSure(etPassword.getText().toString());
        }
        dismiss();
    }

    public static interface onClickSureBtnListener {
        void onClickSure(String psd);
    }
}
