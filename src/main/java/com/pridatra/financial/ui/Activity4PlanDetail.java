/*
 * Shows one plan, passed in as a serialized Bean4Plan, as a paged, pull-to-refresh list of its
 * tenders fetched from the plan's link_url. Each page request goes through Volley, and the
 * callbacks post success_code or failure_code to mHandler, which ends the pull and calls
 * updateView on success. The first tender of a fresh load fills a header view with rate, month,
 * remaining amount and an animated progress ring, and the remaining tenders fill the adapter's
 * list. Every clickable view carries its Bean4Tender as a tag, which goToBuyIt and
 * goToTenderDetail read back. Buying while logged out first opens login for a result, and
 * onActivityResult then replays the remembered click.
 */
package com.pridatra.financial.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4Plan;
import com.pridatra.financial.bean.Bean4Tender;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4PlanDetail;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.views.CommonDialog;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Activity4PlanDetail extends BaseActivity {

	public static final String PLAN_DATA_TAG = "PLAN_DATA_TAG";
	/**
	 * This request code identifies the login result in onActivityResult.
	 */
	public static final int requestCode_login = 0x5A;
	private static final int success_code = 0;
	private static final int failure_code = 1;
	private PullToRefreshListView mListView;
	private CommonAdapter<Bean4Tender> mAdapter;
	/**
	 * Backing list shared with mAdapter; updateView appends to it and clears it on pull-down
	 * refresh.
	 */
	private List<Bean4Tender> mDatas = new ArrayList<Bean4Tender>();
	private Bean4Plan mBean = null;
	private View mHeaderView;
	private TextView tvHeaderRate, tvHeaderMonth, tvHeaderRemainMoney, tvHeaderBuy, tvHeaderDetail;
	private CircularProgressBar progressBar;
	/**
	 * This is the next page to request, starting at 1. It is reset to 1 on pull-down, and advanced
	 * after each parsed response.
	 */
	private int pageIndex = 1;
	/**
	 * Progress is formatted with at most two decimals; for example, 45.678 becomes "45.68" and
	 * then "45.68%".
	 */
	private DecimalFormat df = new DecimalFormat(".##");
	/**
	 * This is the tender shown in the header. While it is null, the next non-empty page donates
	 * its first item to the header.
	 */
	private Bean4Tender mHeaderBean = null;
	/**
	 * This is true for a pull-down. updateView then drops the old header and list before adding
	 * the new page, and clears the flag.
	 */
	private boolean refreshFlag = false;
	/**
	 * This view's click was interrupted by login; onActivityResult clicks it again after a
	 * successful login.
	 */
	private View viewPreClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_detail_layout);
		mBean = (Bean4Plan) getIntent().getSerializableExtra(PLAN_DATA_TAG);
		// Without a plan there is nothing to load, so the activity finishes before any view or
		// queue is set up.
		if (mBean == null) {
			finish();
			return;
		}
		mRequestQueue = Volley.newRequestQueue(this);
		actionBarTitle.setText(mBean.title);
		actionBarRightTitle.setText("说明");
		actionBarRightTitle.setVisibility(View.VISIBLE);
		actionBarRightTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right action-bar text opens a dialog with the plan's title and description.
				CommonDialog dialog = new CommonDialog(Activity4PlanDetail.this, mBean.title, mBean.description);
				dialog.show();
			}
		});
		initView();
		getDatasFromNet();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_plan_detail);
		mHeaderView = View.inflate(this, R.layout.activity_plan_detail_header_layout, null);
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		progressBar = (CircularProgressBar) mHeaderView.findViewById(R.id.progressbar_detail);
		// BOTH allows pulling down to refresh and pulling up to load more; updateView narrows it
		// to pull-down only once no further pages are expected.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		tvHeaderMonth = (TextView) mHeaderView.findViewById(R.id.tv_header_month);
		tvHeaderRemainMoney = (TextView) mHeaderView.findViewById(R.id.tv_header_money);
		tvHeaderRate = (TextView) mHeaderView.findViewById(R.id.tv_header_rate);
		tvHeaderBuy = (TextView) mHeaderView.findViewById(R.id.tv_header_buy_tender);
		tvHeaderDetail = (TextView) mHeaderView.findViewById(R.id.tv_header_check_detail);

		mAdapter = new CommonAdapter<Bean4Tender>(this, mDatas, R.layout.fix_tab_detail_plan_part) {

			@Override
			public void convert(ViewHolder holder, Bean4Tender tender) {
				TextView tvTitle = holder.getView(R.id.main_property_list_item_title);
				TextView tvRate = holder.getView(R.id.tv_plus_rate);
				TextView tvMonth = holder.getView(R.id.tv_month);
				TextView tvRemainAccount = holder.getView(R.id.tv_remain_amount);
				TextView tvProgress = holder.getView(R.id.progress_num);
				ProgressBar progress = holder.getView(R.id.id_detail_progress);
				TextView tvBtnBuy = holder.getView(R.id.id_btn_buy_tender);

				Typeface customFontThin = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

				View llContentArea = holder.getView(R.id.ll_show_area);
				// The tender is stored as a tag on each clickable area so the shared click
				// handlers know which row was tapped.
				llContentArea.setTag(tender);
				View view4TitleArea = holder.getView(R.id.rl_tender_title_area);
				view4TitleArea.setTag(tender);
				llContentArea.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToTenderDetail(v);
					}
				});
				view4TitleArea.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToTenderDetail(v);
					}
				});
				TextView tvBtn4BuyTender = holder.getView(R.id.id_btn_buy_tender);
				tvBtn4BuyTender.setTag(tender);
				// Only status "0" allows buying. Statuses "1", "2" and "3" get their own labels,
				// and any other value keeps the current text; in every non-"0" case the button is
				// disabled.
				if ("0".equals(tender.status)) {
					tvBtnBuy.setText("立即出借");
					tvBtnBuy.setEnabled(true);
				} else {
					if ("1".equals(tender.status)) {
						tvBtnBuy.setText("回款中");
					} else if ("2".equals(tender.status)) {
						tvBtnBuy.setText("已结清");
					} else if ("3".equals(tender.status)) {
						tvBtnBuy.setText("已满额");
					}
					tvBtnBuy.setEnabled(false);
				}
				tvBtn4BuyTender.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goToBuyIt(v);
					}
				});
				tvTitle.setText(tender.name);
				tvRate.setText(tender.rate + "%");
				tvMonth.setText(tender.month);
				tvRemainAccount.setText(tender.remain_amount);
				String percentStr = df.format(tender.progress) + "%";
				tvProgress.setText(percentStr);
				// The bar takes an int, so 45.678 shows as 45 while the text shows "45.68%".
				progress.setProgress((int) tender.progress);

				tvRate.setTypeface(customFontThin);
				tvMonth.setTypeface(customFontThin);
				tvRemainAccount.setTypeface(customFontThin);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshFlag = true;
				// Pull-down restarts from page 1 and sets refreshFlag, so the data already shown
				// is replaced rather than appended to.
				pageIndex = 1;
				getDatasFromNet();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps the current pageIndex, which already points past the last loaded
				// page.
				refreshFlag = false;
				getDatasFromNet();
			}

		});

	}

	private void getDatasFromNet() {
		if (!UIUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_work_bad);
			// With no network no callback runs, so the pull indicator must be stopped here.
			mListView.onRefreshComplete();
			return;
		}
		Map<String, String> params = UIUtils.generateParams(this);
		// The page number is added to the shared parameters; the endpoint itself comes from the
		// plan's link_url.
		params.put("page", pageIndex + "");

		String url = mBean.link_url;
		GsonRequest<Response4PlanDetail> request = new GsonRequest<Response4PlanDetail>(url, params, Response4PlanDetail.class, new Response.Listener<Response4PlanDetail>() {

					@Override
					public void onResponse(Response4PlanDetail response) {
						Message msg = mHandler.obtainMessage();
						msg.what = success_code;
						msg.obj = response;
						mHandler.sendMessage(msg);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(failure_code);
					}
				}) {
				};
		mRequestQueue.add(request);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every answer ends a pull.
			mListView.onRefreshComplete();
			switch (msg.what) {
			case success_code:
				// This advances on every parsed response, whatever err_code it carries. After a
				// pull-down (pageIndex 1), the next pull-up asks for page 2.
				pageIndex++;
				Response4PlanDetail bean = (Response4PlanDetail) msg.obj;
				if (bean.err_code == 0) {
					updateView(bean);
				} else if (bean.err_code == 1004) {
					final Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4PlanDetail.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4PlanDetail.this);
						}
					});
					dialog.show();
				} else {
					showToast(bean.msg);
				}
				break;
			case failure_code:
				showToast("服务器繁忙");
				break;
			}
		};
	};

	private void updateView(Response4PlanDetail bean) {
		mListView.onRefreshComplete();
		// Only a non-empty page changes the header or the list; an empty or missing list just
		// stops pull-up.
		if (bean.data != null && bean.data.list != null && bean.data.list.size() > 0) {

			if (refreshFlag) {
				mHeaderBean = null;
				mDatas.clear();
				refreshFlag = false;
			}
			// A page of fewer than 10 items is taken as the last, so pull-up is turned off.
			if (bean.data.list.size() < 10) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			if (mHeaderBean == null) {
				// The first item is taken out of the page, so it appears in the header and not
				// again in the list.
				mHeaderBean = bean.data.list.remove(0);
				tvHeaderRate.setText(mHeaderBean.rate + "%");
				tvHeaderMonth.setText(mHeaderBean.month + "");
				tvHeaderRemainMoney.setText(mHeaderBean.remain_amount + "");

				progressBar.setProgressWithAnimation(mHeaderBean.progress);
				tvHeaderBuy.setTag(mHeaderBean);
				tvHeaderRate.setTag(mHeaderBean);
				tvHeaderDetail.setTag(mHeaderBean);
			}
			// The listeners are set on every non-empty page, while the tags are set only when the
			// header bean changes.
			tvHeaderRate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToTenderDetail(v);
				}
			});
			// This follows the same status rules as the list rows.
			if ("0".equals(mHeaderBean.status)) {
				tvHeaderBuy.setText("立即出借");
				tvHeaderBuy.setEnabled(true);
			} else {
				if ("1".equals(mHeaderBean.status)) {
					tvHeaderBuy.setText("回款中");
				} else if ("2".equals(mHeaderBean.status)) {
					tvHeaderBuy.setText("已结清");
				} else if ("3".equals(mHeaderBean.status)) {
					tvHeaderBuy.setText("已满额");
				}
				tvHeaderBuy.setEnabled(false);
			}
			tvHeaderBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToBuyIt(v);
				}
			});
			tvHeaderDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goToTenderDetail(v);
				}
			});
			// The page, minus any item moved into the header, is appended to the list.
			mDatas.addAll(bean.data.list);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		// If the list is still empty, for example when the first page held one item that went to
		// the header, paging restarts at 1 and the adapter is not notified.
		if (mDatas.size() == 0) {
			pageIndex = 1;
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void goToBuyIt(View v) {
		// A stored user info object means the user is logged in.
		if(UIUtils.getUserInfo(this) != null){ 
			// 已登录
			Bean4UserInfo user = UIUtils.getUserInfo(this);
			// The user info's is_id_card is compared with "0"; in that case the user is sent to
			// Activity4ToOpenAccount instead of the buy screen.
			if(user.is_id_card.equals("0")){ //未认证
				Intent intent = new Intent(Activity4PlanDetail.this, Activity4ToOpenAccount.class);
				startActivity(intent);
				
			}else{
				Intent intent = new Intent();
				intent.setClass(Activity4PlanDetail.this, Activity4BuyTender.class);
				// The tender is read back from the tapped view's tag and passed on under
				// "Tender_data_flag".
				Bean4Tender tender = (Bean4Tender) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Tender_data_flag", tender);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else{
			// 未登录
			viewPreClick = v;
			Intent intent = new Intent(Activity4PlanDetail.this, Activity4Login.class);
			startActivityForResult(intent, requestCode_login);
		}
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The click is replayed only for this request code, on RESULT_OK, and when a view is
		// waiting. It is cleared afterwards so the replay happens once.
		if(requestCode == requestCode_login && resultCode == RESULT_OK && viewPreClick != null){
			viewPreClick.performClick();
			viewPreClick = null;
		}
	}

	private void goToTenderDetail(View v) {
		Intent intent = new Intent(this, Activity4TenderDetail.class);
		Bean4Tender bean = (Bean4Tender) v.getTag();
		// A view with no tender tag, such as a header view before any data loads, opens nothing.
		if (bean != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("tender_data_flag", bean);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
