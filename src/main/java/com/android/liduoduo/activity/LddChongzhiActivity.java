/*
 * Recharge screen for a bound bank card. The BindBankModel passed in the intent supplies the bank
 * name, the last four card digits shown on screen, and the holder details sent with the request.
 * submitRecharge parses the entered amount and rejects anything at or below 1. Otherwise it asks
 * ApiClient to send a recharge verification code and starts a countdown on the code button. The
 * activity is added to ActivityStack.flowActivities, and its back action only finishes itself.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.model.BindBankModel;
import com.android.liduoduo.model.PaySmsModel;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.CountdownThread;
import com.android.xiongmaojinfu.R;

public class LddChongzhiActivity extends LddBaseActivity {
    TextView bankNameText, cardTailText;
    EditText codeEt, amountEt;
    Button codeButton, submitButton;
    BindBankModel bankModel;
    PaySmsModel smsModel;

    private void initViews() {
        bankNameText = (TextView) findViewById(R.id.yinhangdaihao_tv);
        cardTailText = (TextView) findViewById(R.id.weihao_tv);

        codeEt = (EditText) findViewById(R.id.yanzhengma_et);
        amountEt = (EditText) findViewById(R.id.chongzhijine_et);
        codeButton = (Button) findViewById(R.id.checkcode_btn);
        submitButton = (Button) findViewById(R.id.submit_btn);

        // Any failure here is ignored and leaves the layout's text: a null model or a card number
        // shorter than four characters throws inside substring. For card_no "1234567890" (length
        // 10), substring(6, 10) gives "7890".
        try {
            bankNameText.setText(bankModel.bank_name);
            cardTailText.setText(String.format(getResources().getString(R.string.weihao_str),
                    bankModel.card_no.substring(bankModel.card_no.length() - 4, bankModel.card_no.length())));
        } catch (Exception e) {
        }
    }

    private void bindListeners() {
        codeButton.setOnClickListener(new SendCodeClickListener(this));
        submitButton.setOnClickListener(new RechargeSubmitListener(this));
    }

    final void submitRecharge() {
        // Empty or non-numeric input (e.g. ".") counts as 0, which the check below rejects.
        double amount = 0;
        try {
            amount = Double.parseDouble(amountEt.getText().toString().trim().equals("") ? "0" : amountEt.getText().toString().trim());
        } catch (NumberFormatException e) {
        }

        // The bound is exclusive: 1 is rejected and 1.01 passes.
        if (amount <= 1) {
            Toast.makeText(getContext(), "充值金额须大于1元", Toast.LENGTH_SHORT).show();
        } else {
            AppLog.log("dev.log", "bindYinhangkaCheckcode...");
            // The amount is sent in the double's string form, so an entry of 50 goes out as
            // "50.0"; the literal "01" is passed unchanged.
            ApiClient.getInstance(getContext()).sendRechargeCode(bankModel.card_no,
                    bankModel.real_name,
                    bankModel.id_card,
                    "01",
                    bankModel.bank_code,
                    bankModel.mobile,
                    "" + amount,
                    new RechargeCallback(this, getContext()));

            // start countdown thread
            CountdownThread countdownThread = new CountdownThread(this, codeButton);
            // The countdown starts as soon as the request is issued, not when the callback
            // answers.
            countdownThread.start();
        }
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        actionBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("充值");
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.flowActivities.add(this);

        // The model must be read before initViews, which fills the bank texts from it.
        bankModel = (BindBankModel) getIntent().getSerializableExtra("bind_bank_model");
        setContentView(R.layout.activity_chongzhi);
        beforeInit();
        initViews();
        bindListeners();
    }
}
