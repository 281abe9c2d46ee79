/*
 * Shows the user's investment list under two header amounts. The header strings come from the
 * "touzizhongdebenjin" and "daishoushouyi" intent extras, while pages from ApiClient.getLicaiList
 * fill a pull-to-refresh list. LicaiResponseCallback and LicaiHandler are built with this activity
 * and can reach its package-private fields. Tapping an item opens LicaiDetailActivity with the
 * item under "licaimodel", the key that activity reads.
 */
package com.android.liduoduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.model.LicaiListItem;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.MoneyFormatter;
import com.android.xiongmaojinfu.R;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyLicaiActivity extends LddBaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener ,PullToRefreshLayout.OnRefreshListener{
	ListView listView;
	TextView principalView;
	TextView interestView;
	TextView emptyText;

	List licaiItems;// 显示中的数据
	List loadedItems;// 加载的数据
	LicaiAdapter licaiAdapter;
	PullToRefreshLayout refreshLayout;

	int total;

	ImageView emptyImage;

	private void initViews() {
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		// 初始化刷新模块
		
		principalView = (TextView) this
				.findViewById(R.id.touzizhongbenjin_value_tv);
		interestView = (TextView) this
				.findViewById(R.id.daishoushouyi_value_tv);
		listView = (ListView) this.findViewById(R.id.my_touzi_listview);
		
		emptyImage=(ImageView)findViewById(R.id.no_licai_im);
		emptyText = (TextView)findViewById(R.id.no_licai_tv);
		listView.setOnItemClickListener(this);

		// If formatting throws, the error is dropped and the views keep their layout text; a throw
		// on the principal also skips the interest.
		try {
			principalView.setText(MoneyFormatter.format(principalText));
			interestView.setText(MoneyFormatter.format(interestText));
		} catch (Exception e) {
				
		}

	}

	Handler handler = new LicaiHandler(this);

	private void loadLicaiList() {

		// Sends pageIndex as a string; this activity is passed to the callback twice, once as
		// owner and once as its context.
		ApiClient.getInstance(this.getContext()).getLicaiList(
				String.valueOf(pageIndex),
				new LicaiResponseCallback(this, this));
	}

	/**
	 * onCreate overwrites these before initViews reads them. A missing extra gives null, not
	 * "0.00".
	 */
	String principalText = "0.00";
	String interestText = "0.00";
	int pageIndex = 1;

	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("我的理财");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_licai);
		principalText = this.getIntent().getStringExtra("touzizhongdebenjin");
		interestText = this.getIntent().getStringExtra("daishoushouyi");
		AppLog.info("sam.log", "touzi...:" + principalText + ".."
				+ interestText);
		// Created before initViews, so onItemClick and onScroll never see a null list.
		licaiItems = new ArrayList();
		beforeInit();
		initViews();
		loadLicaiList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		try {
			// When the last row is visible and pageIndex * 10 is at most the list size, this only
			// logs. For example, page 2 with 20 items logs, since 20 <= 20. No request is made
			// here; more data comes only through onLoadMore.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (pageIndex * 10 <= licaiItems.size()) {
					AppLog.info("sam.log", "page :" + pageIndex
							+ "..pagesize :10...list size :" + licaiItems.size());
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes licaiItems directly, which holds only while the list has no header rows
		// and the adapter shows licaiItems in the same order.
		LicaiListItem licaiListItem = (LicaiListItem) licaiItems.get(position);
		// Only items with pace "0" whose getJd() text lacks "100" are blocked. For example, pace
		// "0" with jd "45" shows the toast, pace "0" with jd "100" opens, and any other pace
		// always opens.
		if ((licaiListItem.pace.equals("0")&&!licaiListItem.getJd().contains("100"))) {
			Toast.makeText(this, "投资中，暂时无法查看", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, LicaiDetailActivity.class);
		intent.putExtra("licaimodel", licaiListItem);
		this.startActivity(intent);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// As in the refresh rule elsewhere, the page advances only after a non-empty batch; an
		// empty last batch makes the same page be requested again.
		if(loadedItems != null && loadedItems.size()>0){
			pageIndex = pageIndex+1; //如果已经有读取过
			loadLicaiList();
		}else{
			loadLicaiList();
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
		// Resets only the page number; licaiItems is not cleared here.
		pageIndex = 1;
		loadLicaiList();
	}

}
