/*
 * Shows the earned amount inside a fixed sentence and closes on OK.
 */
package com.pridatra.financial.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;

/**
 * 签到成功后显示获得的奖励
 */
public class Dialog4MoreCoins extends Dialog {

    public Dialog4MoreCoins(Context context, String amount) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.dialog_get_more_coins_layout);
        TextView content = (TextView) findViewById(R.id.dialog_content);
        // amount is inserted as given, with no number formatting, e.g. "20" shows 获得20积分.
        content.setText("获得" + amount + "积分");
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
