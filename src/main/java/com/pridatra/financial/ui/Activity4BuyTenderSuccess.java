/*
 * Shows the purchase-success layout and sets the action bar's right-hand title to the "完成" label.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;

import com.android.xiongmaojinfu.R;

/**
 * 投标成功
 *
 */
public class Activity4BuyTenderSuccess extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_success_layout);
		actionBarRightTitle.setText("完成");
	}
	
}
