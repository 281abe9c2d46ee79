/*
 * Shows a static confirmation screen after a bank card is bound, setting only the layout and
 * title.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;

import com.android.xiongmaojinfu.R;

public class Activity4BindCardSuccess extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank_card_success);
		actionBarTitle.setText("绑卡成功");
	}
}
