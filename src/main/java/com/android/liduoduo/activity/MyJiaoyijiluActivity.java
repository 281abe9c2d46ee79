/*
 * Loads pages from ApiClient.getTransactions into a pull-to-refresh list. onCreate finds the
 * views, sets the scroll listener and requests page 1. Pulling down resets to page 1 and pulling
 * up asks for another page. JiaoyijiluResponseCallback and JiaoyijiluHandler are both built with
 * this activity. The package-private fields records, loadedRecords, adapter and total, plus
 * showEmptyView, are reachable from them.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.util.UserPrefs;
import com.android.xiongmaojinfu.R;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyJiaoyijiluActivity extends LddBaseActivity implements AbsListView.OnScrollListener,PullToRefreshLayout.OnRefreshListener {
	ListView listView;
	
	/**
	 * records is created empty in initViews; loadedRecords starts null and onLoadMore checks it to
	 * decide whether to move to the next page.
	 */
	List records;
	List loadedRecords;
	JiaoyijiluAdapter adapter;
	View divider;
	
	PullToRefreshLayout refreshLayout;
	
	int total;
	private View.OnClickListener clickListener = new JiaoyijiluClickListener(this);
	private ImageView emptyImage;
	private TextView emptyText;
	
	private void initViews(){
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		// 初始化刷新模块
		
		listView = (ListView)this.findViewById(R.id.my_jiaoyijilu_list);
		emptyImage = (ImageView)this.findViewById(R.id.no_jiaoyijilu_im);
		emptyText = (TextView)this.findViewById(R.id.no_jiaoyijilu_tv);

		records= new ArrayList();
		divider = this.findViewById(R.id.line_view);
	}
	
	private void setupListeners(){
		listView.setOnScrollListener(this);
	}
	String tag = "MyJiaoyijiluActivity";
	/**
	 * One-based page number, sent to the server as a string.
	 */
	int pageIndex = 1;
	
	Handler handler = new JiaoyijiluHandler(this);
	
	private void loadRecords(){
		// With no stored user id, no request is made.
		if(TextUtils.isEmpty(UserPrefs.getInstance(this).getUser().id)){
			return;
		}
		ApiClient.getInstance(this.getContext()).getTransactions(String.valueOf(pageIndex), new JiaoyijiluResponseCallback(this,this.getContext()));
	}
	final void showEmptyView(){
		emptyImage.setVisibility(View.VISIBLE);
		emptyText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("资金纪录");		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_jiaoyijilu);
		beforeInit();
		initViews();
		setupListeners();
		loadRecords();
	}

	/**
	 * The list's scroll callbacks do nothing; paging is driven only by the refresh layout.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page advances only when the last batch held items; otherwise the same page is asked
		// for again. For example, if page 2 came back empty, the next pull repeats page 2 rather
		// than asking for page 3.
		if(loadedRecords != null && loadedRecords.size()>0){
			pageIndex+=1;
			loadRecords();
		}else{
			loadRecords();
		}
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A refresh always restarts from page 1.
		pageIndex = 1;
		loadRecords();
	}
}
