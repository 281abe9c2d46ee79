/*
 * Recharge screen. The stored real name and ID number are shown, and the user enters the amount
 * and mobile number. submitRecharge validates them, calls ApiClient.recharge with the bank item
 * from the "bankmodel" extra, and starts a CodeCountdown on the send-code button. The send-code
 * and submit buttons are handled by RenzhengCodeClickListener and RenzhengSubmitClickListener,
 * which both receive this activity.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.model.PaySmsModel;
import com.android.liduoduo.model.YinhangItem;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.CodeCountdown;
import com.android.liduoduo.util.UserPrefs;
import com.android.xiongmaojinfu.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LddYonghuxinxiRenzhengActivity extends LddBaseActivity {

	EditText mobileInput;
	EditText codeInput;
	EditText amountInput;
	TextView nameText;
	TextView idCardText;
	Button sendCodeButton;
	Button submitButton;

	YinhangItem bankItem;

	String realName;
	String idCard;

	PaySmsModel smsModel;

	private int countdown = 60;

	private void initViews() {

		nameText = (TextView) findViewById(R.id.zhenshixingming_et);
		idCardText = (TextView) findViewById(R.id.shenfenzhenghao_et);

		nameText.setText(realName);
		idCardText.setText(idCard);

		amountInput = (EditText) findViewById(R.id.chongzhijin_et);
		mobileInput = (EditText) findViewById(R.id.shoujihao_et);
		codeInput = (EditText) findViewById(R.id.yanzhengma_et);
		sendCodeButton = (Button) findViewById(R.id.shenfenyanzheng_checkcode_btn);
		submitButton = (Button) findViewById(R.id.xinxiyanzheng_submit_btn);
	}

	final void submitRecharge() {

		// The name and ID are read back from the views that initViews filled.
		String realNameString = nameText.getText().toString().trim();
		String idNoString = idCardText.getText().toString().trim();
		String mobileString = mobileInput.getText().toString().trim();
		String moneyString = amountInput.getText().toString().trim();
		double money = 0;

		try {
			// An empty amount returns early. An unparsable amount is caught and leaves money at 0,
			// which then fails the money < 1 check with the same message.
			if (TextUtils.isEmpty(moneyString)) {
				Toast.makeText(getContext(), "充值金额不能小于1元",
						Toast.LENGTH_SHORT).show();
				return;
			}
			money = Double.parseDouble(moneyString);
		} catch (Exception e) {

		}

		// Checks run in order: name, ID, amount of at least 1, mobile. The mobile is only checked
		// for being non-empty.
		if (realNameString.equals("")) {
			Toast.makeText(getContext(), "姓名不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (idNoString.equals("")) {
			Toast.makeText(getContext(), "身份证号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (money < 1) {
			Toast.makeText(getContext(), "充值金额不能小于1元",
					Toast.LENGTH_SHORT).show();
		} else if (mobileString.equals("")) {
			Toast.makeText(getContext(), "手机号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The bank account and code come from bankItem, and the amount is sent as a decimal
			// string, e.g. 50 becomes "50.0".
			ApiClient.getInstance(getContext()).recharge(
					bankItem.bank_account, realNameString, idNoString, "01",
					bankItem.bank_code, mobileString, money + "",
					new RechargeSmsHandler(this, getContext()));
			
			// The countdown starts as soon as the request is issued, without waiting for a reply.
			new CodeCountdown(
					this, sendCodeButton).start();
		}
	}

	/**
	 * Checks whether the given phone number is valid.
	 * @param phone
	 * @return true if valid ,otherwise invalid phone
	 */
	public boolean isValidPhone(String phone) {
		// Matches exactly 11 digits: 13 plus any digit, 15 plus a digit other than 4, or 18 plus 0
		// or 5 to 9, followed by 8 digits. For example, "13000000000" matches and "15400000000"
		// does not.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	Handler countdownHandler = new RenzhengHandler(this);
	String payType = "1";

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
		ActivityStack.accountActivities.add(this);

		String shenfenInfo = UserPrefs.getInstance(getContext())
				.getIdentityInfo();
		AppLog.debug("dev.log", "shenfenxinxi loaded");

		try {
			// stored as "name@idNumber"
			String[] shenfenArray = shenfenInfo.split("@");
			// Without an "@", indexing element 1 throws after realName is already set. A null
			// string throws before either field is set. Both cases are swallowed, and the missing
			// values show as empty views.
			realName = shenfenArray[0];
			idCard = shenfenArray[1];
		} catch (Exception e) {
		}
		// The identity is parsed before initViews, which copies realName and idCard into the
		// views.
		setContentView(R.layout.activity_shengfenxinxiyanzheng);

		// Read before the buttons are wired, because submitRecharge uses bankItem's account and
		// code.
		bankItem = (YinhangItem) getIntent().getSerializableExtra("bankmodel");
		AppLog.debug("dev.log", "yinhangModel..:" + bankItem);
		beforeInit();
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		sendCodeButton.setOnClickListener(new RenzhengCodeClickListener(this));
		submitButton.setOnClickListener(new RenzhengSubmitClickListener(this));
	}
}
