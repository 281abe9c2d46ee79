/*
 * Menu of fund-record categories. Each of six tiles opens Activity4MoneyDetail with a display
 * title and a type code. The activity itself is the click listener for every tile, and onClick
 * maps each view id to those two extras; the screen's own title comes from the title_params extra.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.xiongmaojinfu.R;

/**
 * 资金记录分类页面
 * 
 */
public class Activity4MoneyRecord extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key holding this screen's action-bar title.
	 */
	public static final String title_params = "title_params";
	private View view4Charge;
	private View view4WithDraw;
	private View view4BuyTender;
	private View view4InterestGet;
	private View view4RedPaperUsing;
	private View view4PrincipleGet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_category);
		String title = getIntent().getStringExtra(title_params);
		actionBarTitle.setText(title);
		initView();
	}

	/**
	 * All six tiles share this activity as their listener, so onClick needs a case for each id for
	 * a tap to do anything.
	 */
	private void initView() {
		view4BuyTender = findViewById(R.id.view_buy_tender);
		view4Charge = findViewById(R.id.view_charge);
		view4InterestGet = findViewById(R.id.view_interest_get);
		view4PrincipleGet = findViewById(R.id.view_principle_get);
		view4RedPaperUsing = findViewById(R.id.view_redpaper_using);
		view4WithDraw = findViewById(R.id.view_withdraw);	
		view4BuyTender .setOnClickListener(this);
		view4Charge.setOnClickListener(this);
		view4InterestGet.setOnClickListener(this);
		view4PrincipleGet .setOnClickListener(this);
		view4RedPaperUsing .setOnClickListener(this);
		view4WithDraw .setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every case builds the same kind of Intent and varies only the title and the type string;
		// Activity4MoneyDetail sends that string unchanged as its type request parameter.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.view_charge:
			intent = new Intent(this, Activity4MoneyDetail.class);
			intent.putExtra(Activity4MoneyDetail.title_param, "充值");
			intent.putExtra(Activity4MoneyDetail.id_param, "13");
			startActivity(intent);
			break;
		case R.id.view_withdraw:
			intent = new Intent(this, Activity4MoneyDetail.class);
			intent.putExtra(Activity4MoneyDetail.title_param, "提现");
			intent.putExtra(Activity4MoneyDetail.id_param, "24");
			startActivity(intent);
			break;
		case R.id.view_buy_tender:
			intent = new Intent(this, Activity4MoneyDetail.class);
			intent.putExtra(Activity4MoneyDetail.title_param, "出借");
			intent.putExtra(Activity4MoneyDetail.id_param, "32");
			startActivity(intent);
			break;
		case R.id.view_interest_get:
			intent = new Intent(this, Activity4MoneyDetail.class);
			intent.putExtra(Activity4MoneyDetail.title_param, "利息到账");
			intent.putExtra(Activity4MoneyDetail.id_param, "42");
			startActivity(intent);
			break;
		case R.id.view_principle_get:
			intent = new Intent(this, Activity4MoneyDetail.class);
			intent.putExtra(Activity4MoneyDetail.title_param, "本金到账");
			intent.putExtra(Activity4MoneyDetail.id_param, "52");
			startActivity(intent);
			break;
		case R.id.view_redpaper_using:
			intent = new Intent(this, Activity4MoneyDetail.class);
			intent.putExtra(Activity4MoneyDetail.title_param, "使用红包");
			intent.putExtra(Activity4MoneyDetail.id_param, "61");
			startActivity(intent);
			break;

		// Any other view id is ignored.
		default:
			break;
		}
	}

}
