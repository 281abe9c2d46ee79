/*
 * Shows the recharge-success layout, titling the action bar and showing a right-side completion
 * label that has no click handling here.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.view.View;

import com.android.xiongmaojinfu.R;

public class Activity4RechargeSuccess extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_success);
		actionBarTitle.setText("充值成功");
		actionBarRightTitle.setVisibility(View.VISIBLE);
		actionBarRightTitle.setText("完成");
	}
}
