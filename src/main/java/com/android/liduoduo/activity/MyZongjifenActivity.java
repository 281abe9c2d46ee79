/*
 * Shows the points page. The title bar gets a back button and a right-hand action that opens the
 * points mall through PointsMallClickListener. onCreate then requests the history list from
 * ApiClient with PointsHistoryCallback, and PointsHandler is built with this activity when the
 * object is constructed.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liduoduo.net.ApiClient;
import com.android.xiongmaojinfu.R;

import java.util.List;

public class MyZongjifenActivity extends LddBaseActivity {

	TextView dailyIncomeValue;

	ListView historyList;
	List historyItems;
	PointsHistoryAdapter historyAdapter;

	/**
	 * This value is sent as the page argument of the history request. Nothing in this class
	 * changes it, so only page 1 is requested.
	 */
	private int pageIndex = 1;

	Handler handler = new PointsHandler(this);

	private void initViews() {
		dailyIncomeValue = (TextView) this.findViewById(R.id.my_dangrishouyi_value_tv);
		historyList = (ListView) this.findViewById(R.id.my_zongjifen_history_list);
	}

	private void loadHistory() {
		ApiClient.getInstance(this.getContext()).getPointsHistory("1", String.valueOf(pageIndex), "10", new PointsHistoryCallback(this, getContext()));
	}

	private void setListeners() {
	}

	/**
	 * Field initializers run before onCreate, so this listener already exists when beforeInit
	 * passes it to showRightAction.
	 */
	private View.OnClickListener mallClickListener = new PointsMallClickListener(this);

	@Override
	protected void beforeInit() {
		super.beforeInit();
		this.actionBar.setVisibility(View.VISIBLE);
		this.backButton.setVisibility(View.VISIBLE);
		this.showRightAction("积分商城", mallClickListener);
		titleView.setText("积分");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zongjifen);
		beforeInit();
		initViews();
		setListeners();
		loadHistory();
	}
}
