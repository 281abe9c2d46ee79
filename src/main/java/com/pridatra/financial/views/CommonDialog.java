/*
 * A dialog in the WinDialog style showing the given title and message, closed by its OK button.
 */
package com.pridatra.financial.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;

/**
 * 显示标题和说明文字的对话框
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context, String title, String message) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.dialog_common_dialog_layout);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_content)).setText(message);
        // OK only dismisses; there is no callback, so callers learn of the close only through
        // Dialog's own listeners.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
