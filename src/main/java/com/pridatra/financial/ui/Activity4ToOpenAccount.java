/*
 * Shows a prompt to open an account, with the action bar hidden. The close control finishes the
 * screen. The button opens Activity4OpenAccount and finishes this screen, so going back skips the
 * prompt.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.xiongmaojinfu.R;

public class Activity4ToOpenAccount extends BaseActivity implements
		View.OnClickListener {
	private View closeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_open_account);
		actionbarView.setVisibility(View.GONE);

		initView();
	}

	private void initView() {
		closeBtn = findViewById(R.id.to_open_account_close);
		closeBtn.setOnClickListener(this);
		Button b = (Button) findViewById(R.id.to_open_account_btn);
		b.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_open_account_close:
			finish();
			break;
		case R.id.to_open_account_btn:
			Intent i = new Intent(this, Activity4OpenAccount.class);
			startActivity(i);
			finish();
			break;

		default:
			break;
		}
	}
}
