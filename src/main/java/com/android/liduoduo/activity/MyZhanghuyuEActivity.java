/*
 * Shows the user's available and frozen balances and starts a recharge or a withdrawal. onCreate
 * inflates the layout, finds the views and wires both rows to onClick. Each onResume asks
 * ApiClient for the account through AccountInfoCallback, and showBalances writes myAccount's
 * balances through MoneyFormatter. A tap sends code 546 for the recharge row and 547 for the
 * withdraw row to startTransaction, which needs a stored real name and trade password before it
 * calls prepareTrade.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.util.MoneyFormatter;
import com.android.liduoduo.util.UserPrefs;
import com.android.liduoduo.model.MyAccount;
import com.android.xiongmaojinfu.R;

public class MyZhanghuyuEActivity extends LddBaseActivity implements View.OnClickListener {

	RelativeLayout rechargeLayout;
	RelativeLayout withdrawLayout;

	TextView balanceValue;
	TextView frozenBalanceValue;

	MyAccount myAccount;

	@Override
	protected void beforeInit() {
		super.beforeInit();
		this.actionBar.setVisibility(View.VISIBLE);
		this.backButton.setVisibility(View.VISIBLE);

		titleView.setText("账户余额");
	}

	/**
	 * The checks run in order, so a user missing both the real name and the trade password sees
	 * only the real-name prompt. prepareTrade is reached only when both stored values are
	 * non-empty, and tranCode goes unchanged into the callback.
	 */
	private void startTransaction(final int tranCode) {
		// 检测是否完成实名认证
		if (UserPrefs.getInstance(getContext()).getRealName().equals("")) {
			Toast.makeText(getContext(), "请先实名认证", Toast.LENGTH_LONG).show();
		} else if (UserPrefs.getInstance(getContext()).getTradePassword().equals("")) {
			Toast.makeText(getContext(), "请设置交易密码", Toast.LENGTH_LONG).show();
		} else {
			// 启动充值/提现流程
			ApiClient.getInstance(getContext()).prepareTrade(new AccountTransactionCallback(this, this, tranCode));
		}
	}

	private void initViews() {
		rechargeLayout = (RelativeLayout) this.findViewById(R.id.chongzhi_lay);
		withdrawLayout = (RelativeLayout) this.findViewById(R.id.tixian_lay);
		balanceValue = (TextView) this.findViewById(R.id.my_zhanghuyue_value_tv);
		frozenBalanceValue = (TextView) this.findViewById(R.id.my_tixianzhongdeyue_value_tv);
	}

	private void setListeners() {
		rechargeLayout.setOnClickListener(this);
		withdrawLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View source) {
		// Views are matched by reference against the two layouts, and clicks from any other view
		// are ignored.
		if (source == rechargeLayout) {
			// 充值
			this.startTransaction(546);
		} else if (source == withdrawLayout) {
			// 提现
			this.startTransaction(547);
		}
	}

	private void loadAccount() {
		ApiClient.getInstance(this).getMyAccount(new AccountInfoCallback(this, this));
	}

	/**
	 * myAccount is never assigned in this class, so this does nothing until it is set elsewhere.
	 * Both values are read from its ebaoAccount.
	 */
	final void showBalances() {
		if (myAccount != null) {
			balanceValue.setText(MoneyFormatter.format(myAccount.ebaoAccount.available));

			frozenBalanceValue.setText(MoneyFormatter.format(myAccount.ebaoAccount.freeze));
		}
	}

	/**
	 * The account is fetched here rather than in onCreate, so the balances are reloaded each time
	 * the page comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		loadAccount();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.accountActivities.add(this);
		setContentView(R.layout.activity_zhanghuyue);
		// beforeInit and initViews run after setContentView so the views exist. setListeners must
		// follow initViews because it dereferences the layouts that initViews looks up.
		beforeInit();
		initViews();
		setListeners();
	}

}
