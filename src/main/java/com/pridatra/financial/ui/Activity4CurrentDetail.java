/*
 * Shows a detail screen whose action bar title comes from the title_params intent extra. A
 * right-hand action bar label closes the screen, and three rows each open their own detail
 * activity. onCreate sets up the action bar, initView binds the rows, and a single onClick handles
 * every tap by view id.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.xiongmaojinfu.R;

public class Activity4CurrentDetail extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key that callers use to pass the action bar title; when the extra is missing,
	 * getStringExtra returns null and the title is set to null.
	 */
	public static final String title_params = "title_params";
	
	private RelativeLayout transfer_out_detail,transfer_interest_detail,transfer_success_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_detail);
		String title = getIntent().getStringExtra(title_params);
		actionBarTitle.setText(title);
		actionBarRightTitle.setVisibility(View.VISIBLE);   
		actionBarRightTitle.setText("取消");
		actionBarRightTitle.setOnClickListener(this);
		initView();
	}
	
	private void initView(){
		transfer_out_detail = (RelativeLayout)findViewById(R.id.transfer_out_detail);
		transfer_interest_detail = (RelativeLayout)findViewById(R.id.transfer_interest_detail);
		transfer_success_detail = (RelativeLayout)findViewById(R.id.transfer_success_detail);
		
		transfer_out_detail.setOnClickListener(this);
		transfer_interest_detail.setOnClickListener(this);
		transfer_success_detail.setOnClickListener(this);
	}
	
	
	
	
	@Override
	public void onClick(View v) {
		// One listener serves the action bar label and all three rows, so any new clickable view
		// needs both a setOnClickListener call and a case here.
		switch (v.getId()) {
		case R.id.tv_actionbar_right_title:
			finish();
			break;
		case R.id.transfer_out_detail:
			Intent outIntent = new Intent(this,Activity4TransferOutDetail.class);
			startActivity(outIntent);
			break;
		case R.id.transfer_interest_detail:
			Intent inIntent = new Intent(this,Activity4TransferInDetail.class);
			startActivity(inIntent);
			break;
		case R.id.transfer_success_detail:
			Intent succIntent = new Intent(this,Activity4TransferSuccDetail.class);
			startActivity(succIntent);
			break;
			
		default:break;
		}
	}

}
