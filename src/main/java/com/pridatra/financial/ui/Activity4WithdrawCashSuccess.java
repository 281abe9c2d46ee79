/*
 * Shows the withdrawal-success screen by inflating its layout into BaseActivity's frame and
 * setting the action bar title.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;

import com.android.xiongmaojinfu.R;

/**
 * 提现成功
 * 
 */
public class Activity4WithdrawCashSuccess extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_cast_success);
		actionBarTitle.setText("提现成功");
	}
	
}
