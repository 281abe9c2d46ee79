/*
 * Confirmation screen shown after a tender. It displays the product name and the amount from the
 * "tenderModel" and "money" extras, and its sure button closes the screen.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.liduoduo.model.ProductModel;
import com.android.xiongmaojinfu.R;

/**
 * 投标成功
 */
public class LddTenderSuccessActivity extends LddBaseActivity implements
		View.OnClickListener {

	Button sureButton;

	TextView nameText;
	TextView amountText;

	ProductModel product;

	@Override
	protected void beforeInit() {
		super.beforeInit();
		titleView.setText("投标成功");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tender_success);
		sureButton = (Button) findViewById(R.id.tender_success_sure_btn);
		sureButton.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.tender_success_name_tv);
		amountText = (TextView) findViewById(R.id.tender_success_money_tv);
		beforeInit();
		// The views are looked up before this call, because showTenderInfo fills them.
		showTenderInfo();
	}

	private void showTenderInfo() {
		if(getIntent()!=null)
		{
			product = getIntent().getParcelableExtra("tenderModel");
			
			String money = getIntent().getStringExtra("money");
			// Both texts are set only when the product extra is present; the amount is shown as
			// passed, with no unit added.
			if (product != null) {
				nameText.setText(product.getName());
				amountText.setText(money);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The sure button is the only view registered with this listener, and it just finishes the
		// screen.
		case R.id.tender_success_sure_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
