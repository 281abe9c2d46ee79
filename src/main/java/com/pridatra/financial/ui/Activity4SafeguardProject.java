/*
 * Static screen that shows the safeguard-plan layout and sets the action-bar title, with no
 * further logic.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;

import com.android.xiongmaojinfu.R;

public class Activity4SafeguardProject extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safeguard_project);
		actionBarTitle.setText("保障计划");
	}
}
