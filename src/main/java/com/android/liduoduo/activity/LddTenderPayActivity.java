/*
 * Tender payment screen. It shows the amount from the "paymoney" extra and requests the account
 * once in onCreate through TenderPayAccountHandler. The pay button is wired to onClick, which has
 * an empty body, and every resume resets UserPrefs.
 */
package com.android.liduoduo.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.model.MyAccount;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.UserPrefs;
import com.android.xiongmaojinfu.R;

public class LddTenderPayActivity extends LddBaseActivity implements
		View.OnClickListener {

	Button payButton;
	private TextView moneyText;
	TextView balanceText;
	MyAccount account;

	private String payMoney;

	private Context context;

	String logTag = "LddTenderPayActivity";

	@Override
	protected void beforeInit() {
		super.beforeInit();
		titleView.setText("投标支付");
		backButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tender_pay_layout);
		this.context = this;

		// getExtras() is null when the intent has no extras, and this line then throws. The amount
		// is read before initViews, which displays it.
		payMoney = getIntent().getExtras().getString("paymoney");
		beforeInit();
		initViews();
		fetchAccount();
	}

	@Override
	public void onClick(View v) {
	}

	private void initViews() {
		moneyText = (TextView) findViewById(R.id.activity_tenderpay_money_txt);
		balanceText = (TextView) findViewById(R.id.activity_tenderpay_yue_txt);
		payButton = (Button) findViewById(R.id.activity_tenderpay_btn);

		payButton.setOnClickListener(this);
		AppLog.info(logTag, "money is:" + payMoney);
		// An empty or missing amount leaves the money text as the layout defines it.
		if (!TextUtils.isEmpty(payMoney)) {
			moneyText.setText(payMoney + "元");
		}
	}

	private void fetchAccount() {
		ApiClient.getInstance(this).getAccount(
				new TenderPayAccountHandler(this, this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first one right after onCreate.
		UserPrefs.getInstance(this).reset();
	}
}
