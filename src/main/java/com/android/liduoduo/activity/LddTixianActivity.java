/*
 * Withdrawal screen. It shows the bound bank's name, the last four digits of its card number and
 * the available balance, taking the bank and account models from intent extras. Withdraw clicks go
 * to WithdrawClickListener. Whenever needRefresh is set, each resume queries the "WITHDRAW" order
 * status for withdrawCode through WithdrawStatusHandler.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.model.BindBankModel;
import com.android.liduoduo.model.MyAccount;
import com.android.liduoduo.util.MoneyFormatter;
import com.android.xiongmaojinfu.R;

public class LddTixianActivity extends LddBaseActivity {

	TextView availableText;
	TextView bankNameText;
	TextView cardNoText;
	EditText amountInput;
	Button withdrawButton;

	BindBankModel bankModel;
	MyAccount account;

	String withdrawCode = "";

	private String lastFourDigits(String id) {
		// Returns the last four characters, e.g. "1234567890" gives "7890". A string shorter than
		// four throws StringIndexOutOfBoundsException.
		return id.substring(id.length() - 4, id.length());
	}

	private void initViews() {

		availableText = (TextView) findViewById(R.id.yibao_tixian_ketixianedu_tv);
		bankNameText = (TextView) findViewById(R.id.yinhangming_tv);
		cardNoText = (TextView) findViewById(R.id.yinhangweihao_tv);
		amountInput = (EditText) findViewById(R.id.yibao_tixian_et);
		withdrawButton = (Button) findViewById(R.id.yibao_tixian_btn);

		// Any exception here, such as a null model or a short card number, is swallowed. Texts are
		// set in order, so a failure on the card number also leaves the balance blank.
		try {
			bankNameText.setText(bankModel.bank_name);
			cardNoText.setText(String.format(getResources().getString(
					R.string.weihao_str), lastFourDigits(bankModel.card_no)));
			availableText.setText("¥ "
					+ MoneyFormatter
							.format(account.ebaoAccount.available));
		}

		catch (Exception e) {

		}

	}

	/**
	 * Starts false, so the first resume does not query the status.
	 */
	boolean needRefresh = false;

	@Override
	protected void onResume() {
		super.onResume();

		if (needRefresh) {
			fetchStatus();
		}

	}

	private void fetchStatus() {
		ApiClient.getInstance(this).queryOrderStatus(
				"WITHDRAW", withdrawCode,
				new WithdrawStatusHandler(this, this));

	}

	private void bindListeners() {
		withdrawButton.setOnClickListener(new WithdrawClickListener(this));
	}

	@Override
	protected void beforeInit() {
		super.beforeInit();

		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("提现");
	}

	@Override
	public void goBack() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers in the shared ActivityStack.accountActivities list.
		ActivityStack.accountActivities.add(this);
		setContentView(R.layout.activity_tixian);

		bankModel = (BindBankModel) getIntent().getSerializableExtra(
				"bind_bank_model");
		// Both extras are read before initViews, which displays them.
		account = (MyAccount) getIntent().getSerializableExtra("account_model");

		beforeInit();
		initViews();

		bindListeners();
	}

}
