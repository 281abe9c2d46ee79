/*
 * Reads a MyAccount from the launching intent's "account_model" extra and shows four amounts from
 * its oldAccount part in four text views, each formatted by MoneyFormatter. onCreate sets the
 * layout first. Next, beforeInit configures the action bar, initViews looks up the views, and
 * showBalances fills them. showBalances needs initViews to have run.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.liduoduo.model.MyAccount;
import com.android.liduoduo.util.MoneyFormatter;
import com.android.xiongmaojinfu.R;

public class LddYuanAccountActivity extends LddBaseActivity {
	/**
	 * Null when the intent carries no "account_model" extra; showBalances survives that because
	 * every access sits inside its own try.
	 */
	MyAccount account;
	String tag ="LddYuanAccountActivity";
	
	TextView balanceValueView;
	TextView withdrawValueView;
	TextView investPrincipalView;
	TextView pendingInterestView;
	private void initViews(){
		balanceValueView = (TextView)findViewById(R.id.my_yuanzhanghu_zhanghuyue_value_tv);
		withdrawValueView =  (TextView)findViewById(R.id.my_yuanzhanghu_tixianjine_value_tv);
		investPrincipalView=  (TextView)findViewById(R.id.my_yuanzhanghu_touzizhongdebenjin_value_tv);
		pendingInterestView=  (TextView)findViewById(R.id.my_yuanzhanghu_daishoushouyi_value_tv);
	}
	/**
	 * Each amount is set in its own try block. A failure on one field, such as a null account, a
	 * null oldAccount or a value MoneyFormatter throws on, leaves that view with its layout text
	 * while the other three still get filled.
	 */
	private void showBalances(){
		try {
			balanceValueView.setText(MoneyFormatter.format(account.oldAccount.available));
		} catch (Exception e) {
		}
		try {
			withdrawValueView.setText(MoneyFormatter.format(account.oldAccount.freeze));
		} catch (Exception e) {
		}
		try {
			investPrincipalView.setText(MoneyFormatter.format(account.oldAccount.collectprincipal));
		} catch (Exception e) {
		}
		try {
			pendingInterestView.setText(MoneyFormatter.format(account.oldAccount.collectinterest));
		} catch (Exception e) {
		}
	}
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("原账户");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews, whose findViewById lookups would otherwise
		// return null.
		setContentView(R.layout.activity_my_yuanzhanghu);		
		
		account =(MyAccount)this.getIntent().getSerializableExtra("account_model");
		beforeInit();		
		initViews();
		showBalances();
	}
	
}
