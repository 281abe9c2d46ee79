/*
 * Bank selection screen. onCreate requests the bank list through YinhangListHandler. Tapping a row
 * returns that row's YinhangItem in the "CHOOSE_YINHANG_MODEL" extra with RESULT_OK and finishes,
 * so the caller must start this screen for a result.
 */
package com.android.liduoduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.model.YinhangItem;
import com.android.xiongmaojinfu.R;

import java.util.List;

public class LddYinhangListActivity extends LddBaseActivity implements
		AdapterView.OnItemClickListener {

	ListView bankListView;

	/**
	 * Read by onItemClick by list position, so it must hold the rows in the same order the list
	 * shows them.
	 */
	List bankItems;
	YinhangListAdapter adapter;

	/**
	 * bankNames and bankCodes are parallel: the name at index i pairs with the code at index i.
	 */
	String[] bankNames = { "中国工商银行", "中国农业银行", "中国建设银行", "民生银行", "中国银行", "招行银行",
			"兴业银行", "光大银行", "广发银行" };
	String[] bankCodes = { "ICBC_D_B2C",// 中国工商银行
			"ABC_D_B2C",// 中国农业银行
			"CCB_D_B2C",// 中国建设银行
			"CMBCD_D_B2C",// 民生银行
			"BOCSH_D_B2C",// 中国银行
			"CMB_D_B2C",// 招行银行
			"CIB_D_B2C",// 兴业银行
			"CEB_D_B2C",// 光大银行
			"GDB_D_B2C"// 广发银行
	};

	@Override
	protected void beforeInit() {
		super.beforeInit();

		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("选择银行");
	}

	@Override
	public void goBack() {
		finish();
	}


	/**
	 * Created with the activity during construction, before onCreate runs.
	 */
	Handler handler = new YinhangMessageHandler(this);

	private void initViews() {
		bankListView = (ListView) findViewById(R.id.yinhang_listview);
	}

	private void bindListeners() {
		bankListView.setOnItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.accountActivities.add(this);
		setContentView(R.layout.activity_yinhanglist);

		beforeInit();
		initViews();

		bindListeners();

		loadBanks();
	}

	private void loadBanks() {
		ApiClient.getInstance(getContext()).getBankList(
				new YinhangListHandler(this, getContext()));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// The tapped position indexes bankItems directly. If the list has not been loaded,
		// bankItems is null and this throws.
		YinhangItem yh = (YinhangItem) bankItems.get(position);

		Intent intent = new Intent();
		intent.putExtra("CHOOSE_YINHANG_MODEL", yh);
		setResult(RESULT_OK, intent);
		finish();
	}
}
