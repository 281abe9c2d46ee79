/*
 * Tender confirmation screen. It shows the product from the "tenderModel" extra and recomputes the
 * expected income on every edit of the amount; the tender button validates the amount. A valid
 * amount is compared with the account's available balance. A shortfall opens a recharge dialog;
 * otherwise Querentb is started for a result, and a result code of 100 from it submits the saved
 * tenderAmount. Each onResume refetches the account, and it queries the tender status when
 * needRefresh is set. The response handlers all receive this activity.
 */
package com.android.liduoduo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.model.MyAccount;
import com.android.liduoduo.model.ProductModel;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.InterestCalculator;
import com.android.liduoduo.util.MoneyFormatter;
import com.android.liduoduo.widgets.Querentb;
import com.android.liduoduo.widgets.RechargeDialog;
import com.android.liduoduo.widgets.TenderDownLayout;
import com.android.liduoduo.widgets.TenderDownListener;
import com.android.xiongmaojinfu.R;

public class LddTenderActivity extends LddBaseActivity implements
		View.OnClickListener, TenderDownListener {

	String logTag = "LddTenderActivity";

	@Override
	protected void beforeInit() {
		super.beforeInit();
		backButton.setVisibility(View.VISIBLE);

		titleView.setText("确认投标");
		rightTextView.setTextColor(getResources().getColor(R.color.tender_blue));
		// The right action in the action bar opens recharge through TenderRechargeClickListener.
		showRightAction("充值", new TenderRechargeClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen in the shared ActivityStack.tenderActivities list.
		ActivityStack.tenderActivities.add(this);
		// The layout must be set before bindViews, because findViewById needs it. fillViewByData
		// then needs the bound views, and it loads the product that calcInterest and onClick read.
		setContentView(R.layout.activity_tender_income_layout);

		this.context = this;
		beforeInit();
		bindViews();
		bindListeners();
		fillViewByData();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode 1 matches the startActivityForResult call in checkBalance. The activity id
		// from the result is stored before submitting, because submitTender sends it with the
		// tender.
		if (requestCode == 1
				&& resultCode == 100) {
			activityId = data.getStringExtra("activity_id");
			// tenderAmount is assigned in doTender right after startActivityForResult returns, so
			// it is already set by the time this result arrives.
			submitTender(tenderAmount);
		}
	}

	TenderDownLayout bottomLayout;
	RelativeLayout amountLayout;

	@Override
	public void onStateChanged(boolean hide) {
		// Hiding removes the tender button and gives the amount layout full width, a height of
		// ldd_item_height_40, weight 1 and side margins from the textsize_15 dimension. Showing
		// only restores the button, and the amount layout keeps these params.
		if (hide) {
			tenderButton.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					this.getResources().getDimensionPixelSize(
							R.dimen.ldd_item_height_40), 1);

			params.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.textsize_15);
			params.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.textsize_15);
			amountLayout.setLayoutParams(params);
		} else {
			tenderButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tenderButton) {
			try {
				String money = amountInput.getText().toString();

				AppLog.info(logTag, "enter onClick...");
				// Checks run in order: empty, below the initial amount, above ketoujine, not a
				// multiple of 100. For example, with an initial amount of 100 and ketoujine of
				// 5000, 250 fails the last check (250 % 100 = 50) and 300 passes. Non-numeric
				// input throws NumberFormatException, which is logged below with no toast.
				if (TextUtils.isEmpty(money)) {
					Toast.makeText(context, "金额不能为空", Toast.LENGTH_LONG).show();
				} else if (Double.parseDouble(money) < Double
						.parseDouble(product.getInitial())) {
					Toast.makeText(context, "投资金额必须大于起投金额",
							Toast.LENGTH_LONG).show();
				} else if (Double.parseDouble(money) > Double
						.parseDouble(product.getKetoujine())) {
					Toast.makeText(context, "投资金额必须小于可投金额",
							Toast.LENGTH_LONG).show();
				} else if (Double.parseDouble(money) % 100 != 0) {
					Toast.makeText(context, "投资金额必须是100的整数倍",
							Toast.LENGTH_LONG).show();
				} else {
					doTender();
				}

			} catch (Exception e) {
				AppLog.error("dev.log", "chongzhi error...:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private void doTender() {
		// The input is parsed again here; onClick has already validated it.
		double enteredMoney = Double.parseDouble(amountInput.getText()
				.toString());

		// account is filled asynchronously after onResume. If it has not arrived, the exception
		// thrown here is caught and logged by onClick.
		Double balance = Double.parseDouble(account.ebaoAccount.available);
		AppLog.info(logTag, "enter Money");
		checkBalance(enteredMoney, balance);

		tenderAmount = enteredMoney;
	}

	/**
	 * Set by checkBalance when the amount exceeds the balance.
	 */
	boolean balanceInsufficient = false;
	/**
	 * needRefresh and tenderCode are read by onResume and queryTenderStatus.
	 */
	boolean needRefresh = false;
	String tenderCode = "";

	private void submitTender(Double money) {
		String productId = product.getId();
		// Concatenating a Double gives a decimal string, e.g. 300 is sent as "300.0".
		String moneyString = "" + money;
		ApiClient.getInstance(context)
				.tender(productId, moneyString, activityId,
						new TenderSubmitHandler(this, getContext()));
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppLog.info("dev.log", "tender..onResume....:" + balanceInsufficient
				+ ".." + needRefresh);

		// The status query runs only when needRefresh is set, but the account is refetched on
		// every resume, so the balance updates after a return from recharge.
		if (needRefresh)
			queryTenderStatus();

		fetchAccount();
	}

	private void checkBalance(Double money, Double balance) {

		// The comparison is strict, so an amount equal to the balance (e.g. 300 against 300) goes
		// to confirmation.
		if (money > balance) {
			Toast.makeText(context, "余额不足，请充值", Toast.LENGTH_LONG).show();
			balanceInsufficient = true;
			RechargeDialog rechargeDialog = new RechargeDialog(
					getContext(), balance + "");
			rechargeDialog.show();
		} else {
			Intent intent = new Intent(context, Querentb.class);
			// shouyi is the expectedIncome from the last calcInterest. cycle is months, which
			// fillViewByData sets only for interest types other than "1", so it is null for type
			// "1".
			intent.putExtra("money", money + "");
			intent.putExtra("shouyi", expectedIncome);
			intent.putExtra("cycle", months);
			startActivityForResult(intent, 1);
		}
	}

	private void queryTenderStatus() {
		// Order type "TENDER" is looked up by tenderCode.
		ApiClient.getInstance(this).queryOrderStatus("TENDER", tenderCode,
				new TenderStatusHandler(this, this));
	}

	private TextView nameText;
	private TextView amountText;
	private TextView rateText;
	private TextView periodText;
	private TextView repayTypeText;
	private TextView expectedIncomeText;
	TextView availableBalanceText;
	TextView amountErrorText;
	private EditText amountInput;
	Button tenderButton;

	Context context;
	ProductModel product;

	private void bindViews() {
		nameText = (TextView) findViewById(R.id.tender_name_tv);
		amountText = (TextView) findViewById(R.id.tender_ketoujine_tv);
		rateText = (TextView) findViewById(R.id.tender_nianlilv_tv);
		periodText = (TextView) findViewById(R.id.tender_xiangmuqixian_tv);
		repayTypeText = (TextView) findViewById(R.id.tender_huankuanfangshi_tv);
		expectedIncomeText = (TextView) findViewById(R.id.tender_yujishouyi_tv);
		availableBalanceText = (TextView) findViewById(R.id.tender_zhanghukeyongyue_tv);
		amountErrorText = (TextView) findViewById(R.id.tender_touzijine_error_tv);
		amountInput = (EditText) findViewById(R.id.tender_toubiaojine_et);
		tenderButton = (Button) findViewById(R.id.tender_tender_btn);
		amountLayout = (RelativeLayout) findViewById(R.id.tender_shurujine_lay);
		bottomLayout = (TenderDownLayout) findViewById(R.id.tender_bottom_lay);
		// Without this registration, onStateChanged would never be called.
		bottomLayout.setTenderDownListener(this);
	}

	private void bindListeners() {

		tenderButton.setOnClickListener(this);
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputes on every edit, so the income shown always matches the current text.
				calcInterest(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private String expectedIncome;
	private String activityId;
	private String months;

	private void calcInterest(String amount) {
		int interestFlag = 0;
		String monthsStr = "";

		// Interest type "1" maps to flag 66 with the cycle in days; "3" maps to 67 with months;
		// any other value maps to 65 with months. The same types choose the repayment label in
		// fillViewByData.
		if (product.getInteresttype().equals("1")) {
			interestFlag = 66;
			monthsStr = product.getCycle();
		} else if (product.getInteresttype().equals("3")) {
			Log.v("1234", "Interesttype=3");
			interestFlag = 67;
			monthsStr = product.getMonth();
		} else {
			interestFlag = 65;
			monthsStr = product.getMonth();
		}

		// Kept as a string because checkBalance passes it unchanged to Querentb as "shouyi".
		expectedIncome = InterestCalculator.calculate(amount, product.getRate(), monthsStr,
				interestFlag);

		expectedIncomeText.setText(MoneyFormatter.format(expectedIncome)
				+ "元");
	}

	private void fillViewByData() {
		AppLog.info(logTag, "enter fillviewbyData......");
		// If the extra is missing, product stays null and the views stay empty. calcInterest and
		// onClick then throw when they read it.
		product = getIntent().getParcelableExtra("tenderModel");

		if (product != null) {
			nameText.setText(product.getName());
			amountText.setText(product.getKetoujine() + "元");
			rateText.setText(product.getRate() + "%");

			if (product.getInteresttype().equals("1"))
				repayTypeText.setText("到期还本付息");
			else if (product.getInteresttype().equals("3"))
				repayTypeText.setText("等额本息"
						+ " \b "
						+ "按月还本付息");
			else
				repayTypeText
						.setText("按月付息"
								+ " "
								+ "到期还本");

			availableBalanceText.setText(product.getName());

			// Type "1" shows the cycle in days; other types show months and also set the months
			// field passed to Querentb.
			if (product.getInteresttype().equals("1")) {
				if (!TextUtils.isEmpty(product.getCycle())) {
					periodText.setText(product.getCycle() + "天");
				}
			} else {
				if (!TextUtils.isEmpty(product.getMonth())) {
					periodText.setText(product.getMonth() + "个月");
					months = product.getMonth();
				}
			}
		}
	}

	/**
	 * Written by doTender and read by onActivityResult when Querentb confirms.
	 */
	double tenderAmount;

	MyAccount account;

	private void fetchAccount() {
		ApiClient.getInstance(this).getAccount(
				new TenderAccountHandler(this, this));
	}
}
