/*
 * Sets the activity_chiyouzichan layout and configures the action bar with a visible back button
 * and fixed title. No data is loaded here; besides that, only touchListener is built, with this
 * activity, when the object is constructed.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.view.View;

import com.android.liduoduo.util.AppLog;
import com.android.xiongmaojinfu.R;

public class MyChiyouzichanActivity extends LddBaseActivity {
	private View.OnTouchListener touchListener =new ChiyouzichanTouchListener(this);
	
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("持有资产");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info("sam.log", "account...manager....activity..");
		setContentView(R.layout.activity_chiyouzichan);
		beforeInit();
	}
	
}
