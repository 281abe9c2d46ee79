/*
 * Shows a paged list of account transactions of one type, with pull-down to reload and pull-up to
 * load the next page. The title and type code come from the launching Intent; getDataFromNet sends
 * the type and pageIndex to the trade URL, and Volley's listener forwards the result to mHandler.
 * mHandler then calls updateView, which merges the rows into mDatas behind the adapter.
 * isRefreshFlag decides whether a request restarts at page 1 and replaces the list or appends the
 * next page, and pageIndex advances only after a successful reply. onResume reloads from page 1
 * each time the screen comes to the front.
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
import com.pridatra.financial.bean.Bean4TransferInDetail;
import com.pridatra.financial.response.Response4TransferInDetail;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity4MoneyDetail extends BaseActivity {
	private static final String TAG = Activity4MoneyDetail.class.getSimpleName();
	private PullToRefreshListView mListView;
	private LinearLayout transfer_in_detail_no_data_lay;
	private LinearLayout transfer_in_detail_error_lay;
	private View viewRetryNetWork;
	/**
	 * 1-based number of the next page to request; after a successful reply it points one past the
	 * page just shown.
	 */
	private int pageIndex = 1;
	/**
	 * True when the next reply should replace the list instead of being appended; set by onResume
	 * and pull-down, and cleared by pull-up and after a replace.
	 */
	private boolean isRefreshFlag = true;
	private List<Bean4TransferInDetail> mDatas = new ArrayList<Bean4TransferInDetail>();
	private CommonAdapter<Bean4TransferInDetail> mAdapter;
	/**
	 * Intent extra keys; the value under id_param is sent unchanged as the type request parameter.
	 */
	public static final String title_param = "title_param";
	public static final String id_param = "id_param";
	private String typeParams;
	private View view4Loading;
	private static final int CODE_SUCC = 0;
	private static final int CODE_FAIL = 1;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any reply, success or failure, ends the first-load indicator.
			view4Loading.setVisibility(View.GONE);
			switch (msg.what) {
			case CODE_SUCC:
				mListView.setVisibility(View.VISIBLE);
				transfer_in_detail_error_lay.setVisibility(View.GONE);
				Response4TransferInDetail bean = (Response4TransferInDetail) msg.obj;
				if (bean.err_code == 0) {
					// Incremented before updateView runs, so updateView sees pageIndex 2 when the
					// first page has just arrived.
					pageIndex++;
					updateView(bean);
				} else if (bean.err_code == 1004) {
					// 返回错误码为1004时弹出重新登录框
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4MoneyDetail.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4MoneyDetail.this);
						}
					});
					dialog.show();
				} else {
					showToast(bean.msg);
				}
				break;
			// A Volley error, from the network or from parsing, swaps the list for the error
			// layout.
			case CODE_FAIL:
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
		typeParams = getIntent().getStringExtra(id_param);
		actionBarTitle.setText(title);
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isRefreshFlag = true;
		getDataFromNet();
	}

	private void initView() {
		view4Loading = findViewById(R.id.ll_loading);
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		transfer_in_detail_no_data_lay = (LinearLayout) findViewById(R.id.transfer_in_detail_no_data_lay);
		transfer_in_detail_error_lay = (LinearLayout) findViewById(R.id.transfer_in_detail_error_lay);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_transfer_in_detail);
		// BOTH enables pull-down and pull-up; updateView narrows this to pull-from-start once a
		// short page shows there is nothing more to load.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		view4Loading.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isRefreshFlag = true;
				getDataFromNet();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				isRefreshFlag = false;
				getDataFromNet();

			}
		});
		mAdapter = new CommonAdapter<Bean4TransferInDetail>(this, mDatas, R.layout.item_money_detail) {

			@Override
			public void convert(ViewHolder holder, Bean4TransferInDetail t) {
				holder.setText(R.id.fund_record_type, t.comment);
				holder.setText(R.id.fund_record_value, t.amount + "元");
				holder.setText(R.id.fund_record_time, t.create_time);
				
			}
		};
		mListView.setAdapter(mAdapter);
		// The retry view fetches with whatever isRefreshFlag currently holds, and only when a
		// network is available.
		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIUtils.isNetworkAvailable(Activity4MoneyDetail.this)) {
					getDataFromNet();
				}
			}
		});

	}

	private void getDataFromNet() {
		if (UIUtils.isNetworkAvailable(this)) {
			viewRetryNetWork.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// A refresh restarts at page 1; a load-more keeps the pageIndex left by the last
			// successful reply.
			if(isRefreshFlag) {
				pageIndex = 1;
			}
			String url = Urls.USER_TRADE_URL;
			Map<String, String> params = UIUtils.generateParams(this);
			params.put("type", typeParams);
			params.put("page", pageIndex + "");
			GsonRequest<Response4TransferInDetail> request = new GsonRequest<Response4TransferInDetail>(url, params,
					Response4TransferInDetail.class, new Response.Listener<Response4TransferInDetail>() {

						@Override
						public void onResponse(Response4TransferInDetail response) {
							LogF.d(TAG, response.toString());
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
		} else {
			// Offline: a toast is shown, no request is sent, and every layout except the retry
			// view is hidden.
			showToast(R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
			transfer_in_detail_error_lay.setVisibility(View.GONE);
			transfer_in_detail_no_data_lay.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
	}

	private void updateView(Response4TransferInDetail bean) {
		// A reply without data or list returns here and leaves the current rows as they are.
		if (bean == null || bean.data == null || bean.data.list == null) {
			LogF.d(TAG, "数据返回为null bean is null");
			return;
		}
		// Example: a refresh asks for page 1, success raises pageIndex to 2, and an empty list
		// then means there are no records, so the no-data layout is shown. An empty later page
		// falls through and appends nothing.
		if(bean.data.list.size() == 0 && pageIndex == 2) {
			mListView.setVisibility(View.GONE);
			transfer_in_detail_no_data_lay.setVisibility(View.VISIBLE);
		}else {
			mListView.setVisibility(View.VISIBLE);
			transfer_in_detail_no_data_lay.setVisibility(View.GONE);
			if (isRefreshFlag) {
				// 设置下拉刷新文本
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新下拉刷新
				mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Old rows are cleared only after the new first page has arrived, so the previous
				// list stays visible during the reload. Clearing the flag makes the next pull-up
				// append, and resetting the mode turns load-more back on after an earlier short
				// page.
				mDatas.clear();
				isRefreshFlag = false;
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mDatas.addAll(bean.data.list);
			mAdapter.notifyDataSetChanged();
		}
		
		mListView.onRefreshComplete();
		// This check treats 10 rows as a full page: a page with, say, 7 rows counts as the last,
		// so pull-up stays off until the next refresh restores BOTH.
		if (bean.data.list.size() < 10) {// 如果满一页查询,则不用设置
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

}
