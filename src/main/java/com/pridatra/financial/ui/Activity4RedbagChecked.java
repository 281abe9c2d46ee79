/*
 * Lets the user pick one red packet from a paged server list, filtered by the loan period and
 * purchase amount passed in the launching Intent, and returns it with result code 98. Pull-down
 * resets to page 1 and replaces the list, while pull-up appends the next page. mHandler advances
 * pageIndex after a successful response and before calling updateView, so updateView always sees
 * the page number already incremented. The earlier choice, passed as check_redbag, gets a check
 * icon in its row, and the not-use button returns 98 with no packet.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4Redbag;
import com.pridatra.financial.response.Response4Redbag;
import com.pridatra.financial.utils.Enum4DataFrom;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity4RedbagChecked extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = Activity4RedbagChecked.class
			.getSimpleName();
	/**
	 * The packet chosen before this screen opened. Rows whose id equals its id show the check
	 * icon, and null marks none.
	 */
	private Bean4Redbag checked_redbag;
	private PullToRefreshListView mListView;
	private CommonAdapter<Bean4Redbag> mAdapter;
	private Button not_use_redbag;
	private Intent mIntent;
	private LinearLayout redbag_checked_error_lay;
	private LinearLayout redbag_checked_no_data_lay;
	private View viewRetryNetWork;
	/**
	 * The next page to request. It is reset to 1 on refresh and raised only by mHandler after a
	 * successful response.
	 */
	private int pageIndex = 1;// 初始的默认为加载第一页的数据
	/**
	 * When true, the next successful response replaces the list instead of appending. updateView
	 * clears the flag after the first replacement.
	 */
	private boolean isRefreshFlag = true; // 用于判断是下拉刷新的请求还是上拉加载的请求
	private List<Bean4Redbag> mDatas = new ArrayList<Bean4Redbag>();
	private TextView redbag_checked_footer_text;
	/**
	 * Holds use_rule from the last non-null response; the help action does nothing while it is
	 * empty.
	 */
	private String mUrl4Help;

	private static final int CODE_SUCC = 0;

	private static final int CODE_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redbag_checked_layout);
		actionBarTitle.setText("选择红包");
		actionBarRightTitle.setVisibility(View.VISIBLE);
		actionBarRightTitle.setText("说明");
		actionBarRightTitle.setOnClickListener(this);
		mRequestQueue = Volley.newRequestQueue(this);
		initView();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 1, discarding pages loaded earlier.
		isRefreshFlag = true;
		getDataFromNet();
	}

	private void initView() {
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		redbag_checked_error_lay = (LinearLayout) findViewById(R.id.redbag_checked_error_lay);
		redbag_checked_no_data_lay = (LinearLayout) findViewById(R.id.redbag_checked_no_data_lay);
		mIntent = getIntent();
		checked_redbag = (Bean4Redbag) mIntent
				.getSerializableExtra("check_redbag");
		not_use_redbag = (Button) findViewById(R.id.not_use_redbag);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_redbag_checked);
		// BOTH enables both pull directions. updateView narrows this to PULL_FROM_START when a
		// page brings fewer than 10 items, and a refresh restores BOTH.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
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
		not_use_redbag.setOnClickListener(this);

		mAdapter = new CommonAdapter<Bean4Redbag>(this, mDatas,
				R.layout.item_my_redbag) {
			@Override
			public void convert(ViewHolder holder, Bean4Redbag t) {
				// 根据是否传递过来之前选择用过的红包，给弹框红包是否被选中赋值。
				ImageView redbag_checked = holder
						.getView(R.id.redbag_checked);
				if (checked_redbag != null) {
					// Matching is done by id, so a row is checked whenever its id equals the
					// earlier choice's id.
					if (checked_redbag.id.equals(t.id)) {
						redbag_checked.setVisibility(View.VISIBLE);
					} else {
						redbag_checked.setVisibility(View.GONE);
					}
				} else {
					redbag_checked.setVisibility(View.GONE);
				}

				// 为弹框中的红包面额赋值,并将面额字体变大

				TextView redbag_value = holder
						.getView(R.id.redbag_value);
				// The amount is embedded in a longer label, and SpecialTextUnit enlarges only the
				// amount part to size 23. For example, amount "10" yields the currency sign, an
				// enlarged "10" and the unit.
				String value = "￥" + t.amount + "元";
				mSimplifySpanBuild = new SimplifySpanBuild(
						Activity4RedbagChecked.this, redbag_value, value,
						new SpecialTextUnit(t.amount).setTextSize(23));
				
				holder.setText(R.id.redbag_value, mSimplifySpanBuild.build());
				
				holder.setText(R.id.price_condition, t.limit + "元可用");
				// A product_period of "0" is shown as no loan-period limit. Any other value N is
				// shown as a limit above N months.
				if (t.product_period.equals("0")) {
					holder.setText(R.id.time_condition, "出借期限无限制");
				} else {
					holder.setText(R.id.time_condition, "出借期限>" + t.product_period
							+ "个月");
				}

				// An expire_date of "0000-00-00" is shown as unlimited validity; any other value
				// is shown as the end date.
				if ("0000-00-00".equals(t.expire_date)) {
					holder.setText(R.id.period_of_validity, "有效期无限制");
				} else {
					holder.setText(R.id.period_of_validity, "有效期至" + t.expire_date);
				}

				// 显示红包的id
				holder.setText(R.id.redbag_id, t.id);
			}

		};

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bean4Redbag bean = (Bean4Redbag) parent
						.getItemAtPosition(position);
				mAdapter.notifyDataSetChanged();// 更新弹框的状态
				Intent i = new Intent();
				// The result key is checked_redbag, which differs from the incoming check_redbag
				// key. The not-use button uses the same code 98 but sends an Intent without this
				// extra.
				i.putExtra("checked_redbag", bean);
				setResult(98, i);
				finish();
			}
		});

		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UIUtils.isNetworkAvailable(Activity4RedbagChecked.this)) {
					getDataFromNet();
				}
			}
		});

	}

	private void getDataFromNet() {
		if (UIUtils.isNetworkAvailable(this)) {
			viewRetryNetWork.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// A refresh resets the page to 1 before the page parameter is written.
			if (isRefreshFlag) {
				pageIndex = 1;
			}
			String url = Urls.USER_REDBAG_URL;
			Map<String, String> params = UIUtils
					.generateParams(Activity4RedbagChecked.this);
			params.put("status", "0");
			params.put("page", String.valueOf(pageIndex));
			// The page size of 10 matches the fewer-than-10 check in updateView that marks the
			// last page.
			params.put("size", "10");
			// The loan period and amount filters are read from the launching Intent on every
			// request.
			params.put("product_period", mIntent.getStringExtra("time_limit"));
			params.put("money", mIntent.getStringExtra("purchase_amount"));
			GsonRequest<Response4Redbag> request = new GsonRequest<Response4Redbag>(
					url, params, Response4Redbag.class,
					new Response.Listener<Response4Redbag>() {
						@Override
						public void onResponse(Response4Redbag response) {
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
			// Offline, the list, error and empty layouts are hidden so only the retry view shows.
			showToast(R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
			redbag_checked_error_lay.setVisibility(View.GONE);
			redbag_checked_no_data_lay.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}

	}

	/**
	 * 将红包列表刷新到UI界面
	 */
	public void updateView(Enum4DataFrom fromFlag, Response4Redbag bean) {
		if (bean != null && bean.data != null) {
			mUrl4Help = bean.data.use_rule;
			// pageIndex was already incremented by mHandler, so 2 means this response was page 1.
			// For example, an empty first page moves pageIndex from 1 to 2 and shows the empty
			// layout, while an empty later page keeps the existing list.
			if (bean.data.list.size() == 0 && pageIndex == 2) {// 第一页返回数据为0时，显示无数据的布局
				mListView.setVisibility(View.GONE);
				not_use_redbag.setVisibility(View.GONE);
				redbag_checked_no_data_lay.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				not_use_redbag.setVisibility(View.VISIBLE);
				redbag_checked_no_data_lay.setVisibility(View.GONE);
				// The last-updated label is stamped with the current date and time, abbreviated.
				if (isRefreshFlag) {// 如果是下拉刷新的，则带时间，并且清空原有数据，如果是上拉刷新，则不追加上次更新时间，不清除原有数据
					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					mDatas.clear();
					// Clearing the flag makes the next pull-up response append to the list.
					isRefreshFlag = false;
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mDatas.addAll(bean.data.list);
				mAdapter.notifyDataSetChanged();
			}

			mListView.onRefreshComplete();
			// A short page marks the end of the data, so pull-up is disabled. For example, 7 items
			// on a refresh first set BOTH at the line above, then this narrows it to
			// PULL_FROM_START.
			if (bean.data.list.size() < 10) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			LogF.d(TAG, "红包数据返回为null redbag  bean is null");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_actionbar_right_title:
			if (!TextUtils.isEmpty(mUrl4Help)) {
				Intent intent = new Intent(this, Activity4Webview.class);
				intent.putExtra("Title_PARAMS", "红包使用规则");
				intent.putExtra("URL_PARAMS", mUrl4Help);
				startActivity(intent);
			}
			break;
		case R.id.not_use_redbag:
			// Clearing the selection and returning 98 with an empty Intent tells the caller that
			// no packet is used.
			checked_redbag = null;
			mAdapter.notifyDataSetChanged();// 更新弹框的状态
			setResult(98, new Intent());
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A new span builder is assigned for each row that convert binds.
	 */
	private SimplifySpanBuild mSimplifySpanBuild;

	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The refresh animation is stopped for every message, whether the request succeeded or
			// failed.
			mListView.onRefreshComplete();
			switch (msg.what) {
			case CODE_SUCC:
				mListView.setVisibility(View.VISIBLE);
				not_use_redbag.setVisibility(View.VISIBLE);
				redbag_checked_error_lay.setVisibility(View.GONE);
				Response4Redbag bean = (Response4Redbag) msg.obj;
				if (bean.err_code == 0) {
					// The page advances only on err_code 0, so a failed or rejected request is
					// retried with the same page number.
					pageIndex++;// 服务器返回数据后，才更新下一次请求的页数
					updateView(Enum4DataFrom.SERVER, bean);
				} else if (bean.err_code == 1004) {
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(
							Activity4RedbagChecked.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4RedbagChecked.this);
						}
					});
					dialog.show();
				} else {
					showToast(bean.msg);
				}

				break;
			// A Volley error hides the list and the not-use button and shows the error layout
			// instead.
			case CODE_FAIL:
				mListView.setVisibility(View.GONE);
				not_use_redbag.setVisibility(View.GONE);
				redbag_checked_error_lay.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
}
