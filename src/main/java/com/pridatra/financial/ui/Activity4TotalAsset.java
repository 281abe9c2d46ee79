/*
 * Shows the user's total assets as six amount fields plus a pie chart of balance, current assets
 * and fixed assets. onCreate loads the cached account before initView, because initView builds the
 * chart from it. updateView(null) then fills the text fields from the same cache. Each onResume
 * requests a fresh account, and the Volley reply is handed to mHandler. On success, updateView
 * swaps in the new account, stores it back to the cache, and redraws both the chart and the text.
 * The retry view appears instead of the content when there is no network.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.Map;

public class Activity4TotalAsset extends BaseActivity implements
		OnChartValueSelectedListener, View.OnClickListener {
	private static final String TAG = Activity4TotalAsset.class.getSimpleName();
	private PieChart mChart;
	private TextView tvTotalMoney;
	private TextView tvAvailabelMoney;
	private TextView tvCurrentPrincipal;
	private TextView tvCurrentInterest;
	private TextView tvFixPrincipal;
	private TextView tvFixInterest;
	private View view4GotoProfit;
	/**
	 * Slice labels in entry order: index 0 is the available balance, 1 current_total, 2 fix_total.
	 */
	protected String[] mParties = new String[] { "我的余额", "活期资产", "定期资产" };
	private Typeface tf;
	private View viewRetryNetWork;
	private View view4MoreInterest;
	private View view4MakeMoney;
	private Bean4Account mBeanAccount;
	private static final int Code_SUCC_account = 2;
	private static final int Code_FAIL_account = 3;
	private LinearLayout total_asset_root;

	/**
	 * Runs on the main thread. Unlike the bank card screen, it does not touch the loading dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Code_SUCC_account:
				Response4Account account = (Response4Account) msg.obj;
				if (account.err_code == 0) {
					LogF.d(TAG, account.toString());
					updateView(account); // 个人资产
				} else if (account.err_code == 1004) {
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(
							Activity4TotalAsset.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4TotalAsset.this);
						}
					});
					dialog.show();
				} else {
					showToast(account.msg);
				}
				break;
			case Code_FAIL_account:
				showToast("服务器繁忙");
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_asset_layout);
		actionBarTitle.setText("总资产");
		// Must come before initView, since setData parses this account's fields.
		mBeanAccount = UIUtils.getUserMoneyAccount(this);
		initView();
		// A null account keeps the cached values and the chart already built in initView.
		updateView(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, including right after onCreate, so the first load
		// always hits the server.
		getAccountInfo();
	}

	/**
	 * A non-null reply replaces mBeanAccount with its data, stores it, and rebuilds the chart. The
	 * text fields are refreshed in both cases, e.g. "100.00" becomes "100.00元".
	 */
	private void updateView(Response4Account account) {
		if (account != null) {
			mBeanAccount = account.data;
			UIUtils.setUserMoneyAccount(Activity4TotalAsset.this, mBeanAccount);
			setData(3, 90f);
		}
		tvTotalMoney.setText(mBeanAccount.total_money + "元");
		tvAvailabelMoney.setText(mBeanAccount.available + "元");
		tvCurrentPrincipal.setText(mBeanAccount.current_principal + "元");
		tvCurrentInterest.setText(mBeanAccount.current_interest + "元");
		tvFixPrincipal.setText(mBeanAccount.user_collect_principal + "元");
		tvFixInterest.setText(mBeanAccount.collect_interest + "元");
	}

	private void initView() {
		tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		total_asset_root = (LinearLayout) findViewById(R.id.total_asset_root);
		tvAvailabelMoney = (TextView) findViewById(R.id.tv_available_money);
		tvCurrentPrincipal = (TextView) findViewById(R.id.tv_current_principal);
		tvCurrentInterest = (TextView) findViewById(R.id.tv_current_interest);
		tvFixPrincipal = (TextView) findViewById(R.id.tv_fix_principal);
		tvFixInterest = (TextView) findViewById(R.id.tv_fix_interest);
		view4GotoProfit = findViewById(R.id.iv_goto_profit);
		view4MoreInterest = findViewById(R.id.view_get_more_interest);
		view4MakeMoney = findViewById(R.id.view_with_friends_make_money);

		view4MoreInterest.setOnClickListener(this);
		view4MakeMoney.setOnClickListener(this);
		view4GotoProfit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 到收益详情
				Intent intent = new Intent(Activity4TotalAsset.this,
						Activity4TotalProfit.class);
				startActivity(intent);
				// Finishing means going back from the profit detail screen skips this one.
				finish();
			}
		});
		mChart = (PieChart) findViewById(R.id.chart_total_asset);
		// Slices show their share of the sum, which PercentFormatter prints with a % sign: a
		// balance of 100, current 300 and fixed 600 give 10%, 30% and 60%.
		mChart.setUsePercentValues(true);
		mChart.setDescription("");

		mChart.setExtraOffsets(5, 10, 5, 5);

		mChart.setDragDecelerationFrictionCoef(0.95f);

		tf = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");

		mChart.setCenterText(generateCenterSpannableText());

		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColorTransparent(true);
		mChart.setTransparentCircleColor(Color.WHITE);
		mChart.setTransparentCircleAlpha(80);

		// The hole and the translucent ring are sized as percentages of the pie's radius.
		mChart.setHoleRadius(58f);
		mChart.setTransparentCircleRadius(70f);

		mChart.setDrawCenterText(true);

		mChart.setRotationAngle(0);
		// disable rotation of the chart by touch
		mChart.setRotationEnabled(false);
		// With tap highlighting off and rotation disabled, the chart mostly just displays.
		mChart.setHighlightPerTapEnabled(false);

		// add a selection listener
		mChart.setOnChartValueSelectedListener(this);

		// The chart is built here from the account read in onCreate. updateView builds it again
		// from each reply.
		setData(3, 90f);

		mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
		
		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UIUtils.isNetworkAvailable(Activity4TotalAsset.this)) {
					// 请求总资产数据
					getAccountInfo();
				}
			}
		});
	}

	/**
	 * The center text is empty.
	 */
	private SpannableString generateCenterSpannableText() {
		SpannableString s = new SpannableString("");
		return s;
	}

	/**
	 * Parses three string amounts with Float.parseFloat, which throws on a null or non-numeric
	 * value. The loop labels x-indexes 0 to count-1 and wraps with the modulo, so count 3 pairs
	 * each label with its entry. The colors follow the same order: holo blue for the balance, red
	 * for current, green for fixed.
	 */
	private void setData(int count, float range) {

		final ArrayList<Entry> yVals1 = new ArrayList<Entry>();

		// IMPORTANT: In a PieChart, no values (Entry) should have the same
		// xIndex (even if from different DataSets), since no values can be
		// drawn above each other.

		yVals1.add(new Entry(Float.parseFloat(mBeanAccount.available), 0));
		yVals1.add(new Entry(Float.parseFloat(mBeanAccount.current_total), 1));
		yVals1.add(new Entry(Float.parseFloat(mBeanAccount.fix_total), 2));

		final ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < count; i++)
			xVals.add(mParties[i % mParties.length]);

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setSliceSpace(1f);
		dataSet.setSelectionShift(5f);

		// slice colors
		ArrayList<Integer> colors = new ArrayList<Integer>();

		colors.add(ColorTemplate.getHoloBlue());
		colors.add(Color.rgb(255, 0, 0));
		colors.add(Color.rgb(0, 255, 0));

		dataSet.setColors(colors);

		// instantiate pie data object now
		PieData data = new PieData(xVals, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		data.setValueTypeface(tf);
		mChart.setData(data);

		// undo all highlights
		mChart.highlightValues(null);

		// update pie chart
		mChart.invalidate();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

	@Override
	public void onNothingSelected() {
	}

	/**
	 * onCreate does not create a queue here, so the first call creates it. If no user info is
	 * stored, no request is sent and the screen keeps its cached values.
	 */
	public void getAccountInfo() {
		if (UIUtils.isNetworkAvailable(this)) {
			total_asset_root.setVisibility(View.VISIBLE);
			viewRetryNetWork.setVisibility(View.GONE);
			// One queue serves every call; BaseActivity stops it in onDestroy.
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this);
			}
			Bean4UserInfo bean = UIUtils.getUserInfo(this);
			if (bean != null) {
				String url = Urls.ACCOUNT_URL;
				Map<String, String> params = UIUtils.generateParams(this);

				GsonRequest<Response4Account> request = new GsonRequest<Response4Account>(
						url, params, Response4Account.class,
						new Response.Listener<Response4Account>() {
							@Override
							public void onResponse(Response4Account response) {
								Message msg = mHandler.obtainMessage();
								msg.what = Code_SUCC_account;
								msg.obj = response;
								mHandler.sendMessage(msg);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mHandler.sendEmptyMessage(Code_FAIL_account);
							}
						});
				mRequestQueue.add(request);
			}
		} else {
			showToast(R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
			total_asset_root.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_get_more_interest:
			Bean4Account account = UIUtils.getUserMoneyAccount(this);
			Intent intent = new Intent(Activity4TotalAsset.this,
					Activity4Webview.class);
			intent.putExtra("Title_PARAMS", "如何获取更多收益");
			intent.putExtra("Share_flag_PARAMS", true);
			intent.putExtra("URL_PARAMS", account.more_interest);
			startActivity(intent);
			break;
		case R.id.view_with_friends_make_money:
			Bean4Account account1 = UIUtils.getUserMoneyAccount(this);
			Intent intent1 = new Intent(Activity4TotalAsset.this,
					Activity4Webview.class);
			intent1.putExtra("Title_PARAMS", "和朋友一起赚钱");
			intent1.putExtra("Share_flag_PARAMS", true);
			intent1.putExtra("URL_PARAMS", account1.make_money);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
}
