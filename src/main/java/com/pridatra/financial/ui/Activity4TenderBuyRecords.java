/*
 * Shows the paged purchase records of one tender in a pull-to-refresh list. getDataFromNet sends a
 * Volley GsonRequest with the tender id in the URL and the current page as a parameter. Its
 * listeners post the outcome to mHandler, which ends the pull, advances pageIndex on success and
 * hands the data to updateView. Pulling down or resuming sets isRefreshFlag, so page 1 is loaded
 * and replaces mDatas. Pulling up leaves the flag false, so the next page is appended. An err_code
 * of 1004 opens a re-login dialog that restarts the app.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4TenderDetailRecord;
import com.pridatra.financial.response.Response4TenderDetailRecords;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity4TenderBuyRecords extends BaseActivity {

	/** 标的的id */
	public static final String id_param = "id_param";
	public static final String title_param = "title_param";
	/** 打印日志的tag */
	private static final String TAG = Activity4TenderBuyRecords.class
			.getSimpleName();
	private static final int CODE_SUCC = 0;
	private static final int CODE_FAIL = 1;

	/** 加载界面（进度条） */
	private View view4Loading;
	private View viewRetryNetWork;
	/** 标的的id参数 */
	private String tenderId;
	/** 请求的页数 */
	private int pageIndex = 1;
	private LinearLayout transfer_in_detail_no_data_lay;
	private LinearLayout transfer_in_detail_error_lay;
	private PullToRefreshListView mListView;
	private CommonAdapter<Bean4TenderDetailRecord> mAdapter;
	/** 是否刷新，默认true */
	private boolean isRefreshFlag = true;

	private List<Bean4TenderDetailRecord> mDatas = new ArrayList<Bean4TenderDetailRecord>();

	/**
	 * Messages come only from the request listeners in getDataFromNet: CODE_SUCC carries the
	 * parsed response in obj, and CODE_FAIL carries nothing.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every answer ends a pull.
			mListView.onRefreshComplete();
			switch (msg.what) {
			/**
			 * CODE_SUCC 执行成功
			 */
			case CODE_SUCC:
				mListView.setVisibility(View.VISIBLE);
				transfer_in_detail_error_lay.setVisibility(View.GONE);
				Response4TenderDetailRecords bean = (Response4TenderDetailRecords) msg.obj;
				if (bean.err_code == 0) {
					// The page counter advances before updateView runs, so after page 1 loads
					// pageIndex is already 2; updateView relies on this to spot an empty first
					// page.
					pageIndex++;
					updateView(bean);
				} else if (bean.err_code == 1004) {
					// For err_code 1004 no rows change; confirming the dialog restarts the app
					// through UIUtils.restartApp.
					Dialog4LoginAgain loginDialog = new Dialog4LoginAgain(
							Activity4TenderBuyRecords.this);
					loginDialog
							.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

								@Override
								public void onclick() {
									UIUtils.restartApp(Activity4TenderBuyRecords.this);
								}
							});
					loginDialog.show();
				} else {
					showToast(bean.msg);
				}
				break;
			case CODE_FAIL:
				// pageIndex is not advanced on failure, so the next pull-up asks for the same page
				// again.
				mListView.setVisibility(View.GONE);
				transfer_in_detail_error_lay.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_detail);
		String title = getIntent().getStringExtra(title_param);
		// The id is only used as the suffix of the request URL built in getDataFromNet.
		this.tenderId = getIntent().getStringExtra(id_param);
		actionBarTitle.setText(title);
		view4Loading = findViewById(R.id.ll_loading);
		// 初始化队列
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches on every resume and reloads page 1.
		isRefreshFlag = true;
		getDataFromNet();
	}

	/** 初始化界面 */
	private void initView() {
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		transfer_in_detail_no_data_lay = (LinearLayout) findViewById(R.id.transfer_in_detail_no_data_lay);
		transfer_in_detail_error_lay = (LinearLayout) findViewById(R.id.transfer_in_detail_error_lay);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_transfer_in_detail);
		// BOTH allows pull-down refresh and pull-up paging; updateView narrows this to
		// PULL_FROM_START after a short page and restores BOTH on the next refresh.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Setting the flag before the call makes getDataFromNet reset pageIndex to 1 and
				// makes updateView clear the old rows.
				isRefreshFlag = true;
				getDataFromNet();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefreshFlag = false;
				getDataFromNet();
			}
		});
		mAdapter = new CommonAdapter<Bean4TenderDetailRecord>(
				Activity4TenderBuyRecords.this, mDatas,
				R.layout.item_tender_buy_record) {
			@Override
			public void convert(ViewHolder holder, Bean4TenderDetailRecord t) {
				holder.setText(R.id.tv_buy_mobile, t.mobile);
				// The empty-string prefix turns the amount into text, and it is followed by the
				// yuan unit.
				holder.setText(R.id.tv_buy_money, "" + t.amount + "元");
				holder.setText(R.id.tv_buy_time, t.create_time);
			}
		};
		mListView.setAdapter(mAdapter);
		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network the retry view stays up; otherwise the request reuses the
				// current isRefreshFlag and pageIndex.
				if (UIUtils.isNetworkAvailable(Activity4TenderBuyRecords.this)) {
					getDataFromNet();
					viewRetryNetWork.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The network check only switches views, and the request is queued in both branches; a failed
	 * call comes back as CODE_FAIL.
	 */
	private void getDataFromNet() {
		if (UIUtils.isNetworkAvailable(this)) {
			viewRetryNetWork.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			viewRetryNetWork.setVisibility(View.VISIBLE);
			transfer_in_detail_error_lay.setVisibility(View.GONE);
			transfer_in_detail_no_data_lay.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
		if (isRefreshFlag) {
			pageIndex = 1;
		}
		String url = Urls.produce_orders_URL
				+ tenderId;
		Map<String, String> params = UIUtils
				.generateParams(Activity4TenderBuyRecords.this);
		// The page goes out as a decimal string; for example, after two successful loads it is
		// "3".
		params.put("page", pageIndex + "");
		GsonRequest<Response4TenderDetailRecords> request = new GsonRequest<Response4TenderDetailRecords>(
				url, params, Response4TenderDetailRecords.class,
				new Response.Listener<Response4TenderDetailRecords>() {

					@Override
					public void onResponse(
							Response4TenderDetailRecords response) {
						LogF.d(TAG, response.toString());
						// 通过Handler发送消息
						Message msg = mHandler.obtainMessage();
						msg.what = CODE_SUCC;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(CODE_FAIL);
					}
				});

		mRequestQueue.add(request);
	}

	private void updateView(Response4TenderDetailRecords bean) {
		// On a missing payload the method returns before the loading view is hidden and before the
		// pull mode is changed.
		if (bean == null || bean.data == null || bean.data.list == null) {
			LogF.d(TAG, "数据返回为null bean is null");
			return;
		}
		view4Loading.setVisibility(View.GONE);
		// Because of the increment in the handler, pageIndex == 2 means this answer was page 1, so
		// an empty first page hides the list.
		if (bean.data.list.size() == 0 && pageIndex == 2) {
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			if (isRefreshFlag) {
				String str = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 设置刷新时间
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(str);
				mDatas.clear();
				// Clearing the flag makes later answers append instead of replacing the rows.
				isRefreshFlag = false;
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mDatas.addAll(bean.data.list);
			mAdapter.notifyDataSetChanged();
		}
		// The empty-state layout is chosen from all the rows gathered so far, so an empty later
		// page keeps the earlier rows on screen.
		if(mDatas!=null && mDatas.size()!=0){
			mListView.setVisibility(View.VISIBLE);
			transfer_in_detail_no_data_lay.setVisibility(View.GONE);
		}else{
			mListView.setVisibility(View.GONE);
			transfer_in_detail_no_data_lay.setVisibility(View.VISIBLE);
		}
		mListView.onRefreshComplete();
		// 如果小于每页的数量，禁止上拉加载
		if (bean.data.list.size() < 10) {
			// A page with fewer than 10 rows is taken as the last one; for example, 7 rows turns
			// off pull-up until a refresh sets BOTH again.
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
}
