/*
 * Add-bank-card form with a card number field, bank, province and city picker rows, and a submit
 * button. Each click goes to its own listener class built with this activity. The chosen bank
 * comes back through onActivityResult under request code 0x402, as a YinhangItem in the
 * "CHOOSE_YINHANG_MODEL" extra, and its bank name fills the bank row. A Handler subclass is
 * created with the activity when the instance is built.
 */
package com.android.liduoduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liduoduo.model.YinhangItem;
import com.android.xiongmaojinfu.R;

public class LddBangdingyinhangkaOldActivity extends LddBaseActivity {
	
	EditText cardNoInput;
	TextView bankNameText;
	TextView provinceText;
	TextView cityText;
	Button submitButton;
	
	RelativeLayout bankLayout;
	RelativeLayout provinceLayout;
	RelativeLayout cityLayout;
	
	private int selectedIndex = -1;
	/**
	 * Null until the bank picker returns RESULT_OK; it then holds the returned item.
	 */
	YinhangItem selectedBank = null;

	/**
	 * Built during field initialisation, before onCreate runs, holding a reference to this
	 * activity.
	 */
	private Handler uiHandler = new OldBankHandler(this);
	
	
	
	private void initViews() {
		cardNoInput = (EditText) findViewById(R.id.yinhangkahao_et);
		bankNameText = (TextView) findViewById(R.id.xuanzekaihuhang_tv);
		provinceText = (TextView) findViewById(R.id.kaihuhangsuozaishengfen_tv);
		cityText = (TextView) findViewById(R.id.kaihuhangsuozaichengshi_tv);	
		submitButton = (Button) findViewById(R.id.yinhangka_submit_btn);
		bankLayout = (RelativeLayout) findViewById(R.id.kaihuyinhang_layout);
		provinceLayout = (RelativeLayout)findViewById(R.id.kaihuyinhangshengfen_layout);
		cityLayout = (RelativeLayout)findViewById(R.id.kaihuyinhangchengshi_layout);
		
		
		
		
	}
	
	private void setListeners() {
		submitButton.setOnClickListener(new SubmitClickListener(this));
		bankLayout.setOnClickListener(new BankLayoutClickListener(this));
		provinceLayout.setOnClickListener(new ProvinceClickListener(this));
		cityLayout.setOnClickListener(new CityClickListener(this));
		
	}
	
	
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("添加银行卡");
		
		
	}

	@Override
	public void goBack() {
		finish();
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		// 0x402 is 1026; on RESULT_OK the intent must carry the extra, because a missing item or
		// null data throws when the name is read.
		case 0x402:
			if(resultCode == RESULT_OK) {
				selectedBank = (YinhangItem) data.getSerializableExtra("CHOOSE_YINHANG_MODEL");
				bankNameText.setText(selectedBank.bank_name);
			}
			break;
		}
		
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.android.liduoduo.app.ActivityCollector.activities.add(this);
		// initViews and setListeners look up views in this layout, so this must come first.
		setContentView(R.layout.activity_bangdingyinhangka);
		
		
		
		beforeInit();
		initViews();
		setListeners();
		
		
		
	}
	
	
	

	
	
}
