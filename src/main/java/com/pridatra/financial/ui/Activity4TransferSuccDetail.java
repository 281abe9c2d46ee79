/*
 * Lists the user's successful purchase records page by page, with pull-down to start again at page
 * 1 and pull-up to add the next page. getDataFromNet sends pageIndex to the server. The Volley
 * listeners post the reply or failure to mHandler, which works on the UI thread and picks the
 * list, the error layout or a login-again dialog. isRefreshFlag decides whether updateView
 * replaces or extends mDatas. updateView also switches the pull mode off for pull-up once a page
 * comes back short.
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
import com.pridatra.financial.bean.Bean4TransferSuccDetail;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4TransferSuccDetail;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity4TransferSuccDetail extends BaseActivity {
	private static final String TAG = Activity4TransferSuccDetail.class
			.getSimpleName();
	/**
	 * Page number sent with the next request. It returns to 1 on a reload and goes up only on
	 * err_code 0, so it always points past the last page received.
	 */
	private int pageIndex = 1;
	/**
	 * Set by onResume and pull-down and cleared by pull-up. updateView clears it after replacing
	 * the rows, so later pages are added.
	 */
	private boolean isRefreshFlag = true;
	private PullToRefreshListView mListView;
	/**
	 * Rows behind mAdapter; they change only inside updateView, on the main thread.
	 */
	private List<Bean4TransferSuccDetail> mDatas = new ArrayList<Bean4TransferSuccDetail>();
	private static final int CODE_SUCC = 0;
	private static final int CODE_FAIL = 1;
	private LinearLayout transfer_succ_detail_no_data_lay;
	private LinearLayout transfer_succ_detail_error_lay;
	private CommonAdapter<Bean4TransferSuccDetail> mAdapter;
	/**
	 * Network callbacks post here so that all view changes happen on the thread that built this
	 * handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every answer ends a pull.
			mListView.onRefreshComplete();
			switch (msg.what) {
			case CODE_SUCC:
				mListView.setVisibility(View.VISIBLE);
				transfer_succ_detail_error_lay.setVisibility(View.GONE);
				Response4TransferSuccDetail bean = (Response4TransferSuccDetail) msg.obj;
				if (bean.err_code == 0)
				{
					// Counted up before updateView, so the reply for page 1 is processed with
					// pageIndex at 2.
					pageIndex++;
					updateView(bean);
					
				}
				else if (bean.err_code == 1004)
				{
					// For err_code 1004 a dialog appears whose OK button restarts the app; other
					// nonzero codes show the message as a toast.
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4TransferSuccDetail.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
						
						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4TransferSuccDetail.this);
						}
					});
					dialog.show();
					
				}	
				else
				{
					showToast(bean.msg);
				}	
				break;
			case CODE_FAIL:
				// On a Volley failure the error layout replaces the list. The page counter is
				// untouched, so a pull-up retries the same page.
				mListView.setVisibility(View.GONE);
				transfer_succ_detail_error_lay.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_succ_detail);
		actionBarTitle.setText("交易详情");
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the screen always reloads from the first page.
		isRefreshFlag = true;
		getDataFromNet();
	}
	private void initView() {
		transfer_succ_detail_no_data_lay = (LinearLayout) findViewById(R.id.transfer_succ_detail_no_data_lay);
		transfer_succ_detail_error_lay = (LinearLayout) findViewById(R.id.transfer_succ_detail_error_lay);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_transfer_succ_detail);
		// Both pull directions start enabled; a short page later limits this to pull-down only.
		mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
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
		mAdapter = new CommonAdapter<Bean4TransferSuccDetail>(
				Activity4TransferSuccDetail.this, mDatas, R.layout.item_fund_record) {

			@Override
			public void convert(ViewHolder holder, Bean4TransferSuccDetail t) {
				// Rows read "成功购买", then "+" amount "元", then interest_date.
				holder.setText(R.id.fund_record_type, "成功购买");
				holder.setText(R.id.fund_record_value, "+"+ t.amount + "元");
				holder.setText(R.id.fund_record_time, t.interest_date);
			}
		};
		mListView.setAdapter(mAdapter);
	}
	private void getDataFromNet() {
		// A reload forces page 1; a pull-up keeps the counter, e.g. page 4 after three pages were
		// shown.
		if (isRefreshFlag)
		{
			pageIndex = 1;
		}
		String url = Urls.CURRENT_TRANSFER_INTERESTS;
		Map<String, String> params = UIUtils
				.generateParams(Activity4TransferSuccDetail.this);
		Bean4UserInfo user = UIUtils.getUserInfo(Activity4TransferSuccDetail.this);
		params.put("uid", user.id + "");
		params.put("page", pageIndex+"");
		GsonRequest<Response4TransferSuccDetail> request = new GsonRequest<Response4TransferSuccDetail>
		(url, params, Response4TransferSuccDetail.class, new Response.Listener<Response4TransferSuccDetail>() {

			@Override
			public void onResponse(Response4TransferSuccDetail response) {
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
	}
	/**
	 * 刷新界面
	 */
	private void updateView(Response4TransferSuccDetail bean) {
		// A reply without a data list is logged and otherwise ignored, so the screen keeps its
		// state.
		if (bean == null || bean.data == null || bean.data.list == null) {
			LogF.d(TAG, "数据返回为null bean is null");
		} else {
			// Because pageIndex was already raised, 2 marks the first page; an empty first page
			// swaps the list for the no-data layout.
			if (bean.data.list.size() == 0 && pageIndex == 2) {
				mListView.setVisibility(View.GONE);
				transfer_succ_detail_no_data_lay.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				transfer_succ_detail_no_data_lay.setVisibility(View.GONE);
				// 刷新成功后刷新提示时间
				if (isRefreshFlag) {
					// A replace stamps the header with the current time, drops the old rows,
					// clears the flag and turns pull-up back on.
					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					mDatas.clear();
					isRefreshFlag = false;
					mListView
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
				}
				mDatas.addAll(bean.data.list);
				mAdapter.notifyDataSetChanged();
			}

			// 数据加载完成
			mListView.onRefreshComplete();

			// 判断是否还有更多数据
			if (bean.data.list.size() < 10) {
				// A page under 10 rows ends paging: only pull-down stays enabled until a reload.
				// For example, 10 rows keeps pull-up, while 3 rows removes it.
				mListView
						.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
			}

		}
	}
}
