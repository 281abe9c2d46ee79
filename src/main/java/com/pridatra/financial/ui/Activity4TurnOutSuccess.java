/*
 * Shows a completion screen for a transfer-out, with the transaction-detail caption in the
 * inherited action bar title; its single done button closes the screen and returns to the activity
 * beneath it.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.view.View;

import com.android.xiongmaojinfu.R;

public class Activity4TurnOutSuccess extends BaseActivity implements View.OnClickListener {
    private View viewDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_out_success);
        actionBarTitle.setText("交易详情");
        viewDone = findViewById(R.id.btn_done);
        viewDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id)
        {
            // Only the done button is handled here, and finishing is all it does.
            case R.id.btn_done:
                finish();
                break;
        }
    }
}
