/*
 * Shows the confirmation after a transfer into the current product. It sets the action-bar title
 * and turns the right-hand action-bar text into a done control that closes the screen. It also
 * binds four info text views and a share button, which answers a tap with a toast carrying its
 * label.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;

/**
 * 活期转入成功
 */
public class Activity4TransferIntoSuccess extends BaseActivity {

	private TextView tvInterestDate;	//计息时间
	private TextView tvMoney;			//转入金额
	private TextView tvStartCountDate;	//开始计息时间
	private TextView tvTradeDate;		//交易时间
	private Button btnShare;			//分享给好友
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_into_success);
		initView();
	}
	
	private void initView() {
		actionBarTitle.setText("转入成功");
		// The right title is made visible here because this screen uses it as the done control,
		// whose only action is finish().
		actionBarRightTitle.setVisibility(View.VISIBLE);
		actionBarRightTitle.setText("完成");
		actionBarRightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvInterestDate = (TextView) findViewById(R.id.tv_interest_arrive_time); 	//计息时间
		tvMoney = (TextView) findViewById(R.id.tv_trade_money); 					//转入金额
		tvStartCountDate = (TextView) findViewById(R.id.tv_start_count_time); 		//开始计息时间
		tvTradeDate = (TextView) findViewById(R.id.tv_trade_date); 					//交易时间
		btnShare = (Button) findViewById(R.id.xjk_btn_share_to_frd); 		//分享给好友按钮
		
		// Tapping share shows the toast "分享给好友" and nothing else.
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast("分享给好友");
			}
		});
		
	}

}
