/*
 * Bank card screen: it reads a BindBankModel from the "bankmodel" extra and shows its bank name
 * and card number, or shows the empty-state layout when no model came. Bind button clicks go to
 * BindButtonClickListener, which receives this activity. When needsRefresh is true, each onResume
 * re-requests "BINDBANK" with orderNo.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.liduoduo.model.BindBankModel;
import com.android.liduoduo.net.ApiClient;
import com.android.xiongmaojinfu.R;

public class LddBangdingyinhangkaActivity extends LddBaseActivity {
	
	TextView bankNameText;
	TextView cardNoText;
	Button bindButton;
	
	LinearLayout hasInfoLayout;
	LinearLayout noInfoLayout;
	
	BindBankModel bankModel;
	/**
	 * Read only in onResume; while true, every resume sends a new binding request.
	 */
	boolean needsRefresh = false;
	String orderNo="";
	
	
	private void initViews() {
		bankNameText=(TextView) findViewById(R.id.yinhangkaguanli_yinhangming_tv);
		cardNoText = (TextView) findViewById(R.id.yinhangkaguanli_yinhangweihao_tv);
		bindButton = (Button) findViewById(R.id.yinhangka_bangding_btn);
		
		hasInfoLayout = (LinearLayout) findViewById(R.id.bangdingyinhangka_has_info_layout);
		noInfoLayout = (LinearLayout) findViewById(R.id.bangdingyinhangka_no_info_layout);
		
		
	}
	
	private void showBankInfo() {
		// Only one of the two layouts is made visible; the other keeps its visibility from the
		// layout file.
		if(bankModel!=null) {
			hasInfoLayout.setVisibility(View.VISIBLE);
			bankNameText.setText(bankModel.bank_name);
			cardNoText.setText(bankModel.card_no);
		}else {
			noInfoLayout.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	private void refreshBinding() {
		// orderNo starts empty unless something assigns it first.
		ApiClient.getInstance(this).requestEbaoService("BINDBANK", orderNo, new BindBankHandler(this,this));
	}
	
	private void setBindListener() {
		bindButton.setOnClickListener(new BindButtonClickListener(this));
		
	}
	
	
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("银行卡管理");		
	}

	@Override
	public void goBack() {
		// Finishes directly without setting a result, so the 777 case in the account screen sees
		// no RESULT_OK from this path.
		finish();
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.android.liduoduo.app.ActivityCollector.activities.add(this);
		setContentView(R.layout.activity_bangdingyinhangka);
		
		// Must be read before showBankInfo, which picks the layout from whether it is null.
		bankModel = (BindBankModel) getIntent().getSerializableExtra("bankmodel");
		Log.v("1234", "bankModel:"+bankModel);
		beforeInit();
		
		initViews();
		showBankInfo();
		setBindListener();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needsRefresh) {
			refreshBinding();
		}
	}

	
	
}
