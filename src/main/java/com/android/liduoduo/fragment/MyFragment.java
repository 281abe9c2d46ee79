/*
 * Shows the user's account summary and opens the related screens. Each onResume, pull-down refresh
 * and pull-up load calls loadAccountData, which sends an account-info request and a products
 * request with callback objects that are handed this fragment. refreshAccountInfo copies the
 * figures from account.ebaoAccount into the text views and caches the principal and interest
 * strings that onClick forwards to MyLicaiActivity. initViews looks up every view once and must
 * run before bindClickListeners. Whether the yuanAccountLayout entry shows depends on a date kept
 * in the "config" preferences.
 */
package com.android.liduoduo.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.liduoduo.activity.LddAccountManagerActivity;
import com.android.liduoduo.activity.LddYuanAccountActivity;
import com.android.liduoduo.activity.MyJiaoyijiluActivity;
import com.android.liduoduo.activity.MyLicaiActivity;
import com.android.liduoduo.activity.myCoupons;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.model.MyAccount;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.MoneyFormatter;
import com.android.xiongmaojinfu.R;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

public class MyFragment extends LddBaseFragment implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	PullToRefreshLayout refreshLayout;
	RelativeLayout myLicaiLayout;
	RelativeLayout accountManagerLayout;
	RelativeLayout tradeRecordLayout;
	RelativeLayout yuanAccountLayout;
	RelativeLayout couponsLayout;
	/**
	 * Read by refreshAccountInfo and passed as an extra by onClick; no method in this class
	 * assigns it, so until it is set onClick hands null to LddAccountManagerActivity and
	 * LddYuanAccountActivity.
	 */
	MyAccount account;
	/**
	 * 账户信息中的 total
	 */
	TextView totalProfitText;
	/**
	 * 账户信息中的 available 账户余额
	 */
	TextView availableText;
	/**
	 * 账户信息中的 freeze
	 */
	TextView freezeText;

	/**
	 * 账户信息中的 collectprincipal
	 */
	TextView principalText;
	/**
	 * Formatted collectprincipal, kept so onClick can add it to freeze; onClick treats a null here
	 * as "0".
	 */
	String principalAmount;
	/**
	 * 账户信息中的 collectinterest
	 */
	TextView interestText;
	
	/**
	 * Formatted collectinterest, passed as-is to MyLicaiActivity, so that activity gets null if
	 * refreshAccountInfo has not run.
	 */
	String interestAmount;
	View rootView;
	int refreshCount = 0;
	Handler handler = new MyFragmentHandler(this);
	/**
	 * Comes from the constructor, not from fragment_my, and gets its click listener only in
	 * refreshAccountInfo, so it does nothing before account figures have been shown.
	 */
	TextView detailView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my, null);
		initViews();
		bindClickListeners();
		//入口的view
		return rootView;
	}

	public MyFragment(TextView detail) {
		detailView = detail;
	}

	private void bindClickListeners() {
		tradeRecordLayout.setOnClickListener(this);
		accountManagerLayout.setOnClickListener(this);
		myLicaiLayout.setOnClickListener(this);
		yuanAccountLayout.setOnClickListener(this);
		couponsLayout.setOnClickListener(this);
	}

	/**
	 * 账户信息有更新，刷新账户的各种信息
	 */
	final void refreshAccountInfo() {
		// Any exception, such as a null account or ebaoAccount, is logged and swallowed; views
		// already updated keep their new text and the rest keep their old text.
		try {
			AppLog.warn("dev.log", "account..info...--------:" + account.ebaoAccount.id);
			principalAmount = MoneyFormatter
					.format(account.ebaoAccount.collectprincipal);
			interestAmount = MoneyFormatter.format(account.ebaoAccount.collectinterest);
			totalProfitText.setText(MoneyFormatter.format(account.ebaoAccount.total));
			availableText.setText(MoneyFormatter.format(account.ebaoAccount.available));
			freezeText.setText(MoneyFormatter.format(account.ebaoAccount.freeze));
			principalText.setText(principalAmount);
			interestText.setText(interestAmount);
			//添加点击详情监听器  初始化的时候为null  与网络请求是异步的
			detailView.setOnClickListener(new InterestDetailClickListener(this));
			AppLog.warn("dev.log", "account..info...--------:end");
		} catch (Exception e) {
			AppLog.warn("dev.log", "account..info...error--------");
			e.printStackTrace();
		}
	}

	private void initViews() {
		refreshLayout = (PullToRefreshLayout)rootView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		
		accountManagerLayout = (RelativeLayout)rootView.findViewById(R.id.my_zhanghuguanli_layout);
		tradeRecordLayout = (RelativeLayout)rootView.findViewById(R.id.my_jiaoyijilu_layout);
		myLicaiLayout = (RelativeLayout)rootView.findViewById(R.id.my_wodelicai_layout);
		yuanAccountLayout = (RelativeLayout)rootView.findViewById(R.id.my_yuanzhuanghuxiangqing_layout);

		totalProfitText = (TextView)rootView.findViewById(R.id.my_leijishouyi_value_tv);
		availableText = (TextView)rootView.findViewById(R.id.my_zhanghuyue_value_tv);
		freezeText = (TextView)rootView.findViewById(R.id.my_tixianjine_value_tv);
		principalText = (TextView)rootView.findViewById(R.id.my_touzizhongdebenjin_value_tv);
		
		interestText = (TextView)rootView.findViewById(R.id.my_daishoushouyi_value_tv);
		couponsLayout = (RelativeLayout)rootView.findViewById(R.id.my_youhuiquan_layout);
		
		//从本地读取用户信息  
		SharedPreferences userPref = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		// A missing "content" key gives null, and showYuanAccountEntry then leaves the entry as
		// the layout declares it.
		String openDate  = userPref.getString("content", null);

		showYuanAccountEntry(openDate);
	}

	/**
	 * isRefresh goes only to the account callback; the products request always asks for page "1".
	 */
	private void loadAccountData(boolean isRefresh) {
		ApiClient.getInstance(getActivity()).requestAccountInfo(
				new MyFragmentAccountCallback(this, this.getActivity(), isRefresh));
		
		ApiClient.getInstance(getActivity()).requestMyProducts("1",
				new MyFragmentProductCallback(this, this.getActivity()));
	}

	public void onLoadMore(PullToRefreshLayout layout) {
		loadAccountData(true);
	}

	/**
	 * For "2015-03-01 10:00:00", the part before the first space splits on "-" into year "2015"
	 * and month "03"; 3 < 9 and 2015 <= 2015, so the entry becomes visible. It is never hidden
	 * here. A date with no "-" throws ArrayIndexOutOfBoundsException, and a non-numeric part
	 * throws NumberFormatException; neither is caught.
	 */
	public void showYuanAccountEntry(String dateStr) {
		// 通过改变 visibility 即可控制 「原账户余额」入口的显示和隐藏
		if(dateStr!=null) {
			String currentDate = dateStr.split(" ")[0];
			String[] array = currentDate.split("-");
			String year = array[0];
			String month = array[1];
			if(Integer.parseInt(month)<9 && Integer.parseInt(year)<=2015) {
				yuanAccountLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	public void onRefresh(PullToRefreshLayout layout) {
		loadAccountData(true);
	}

	/**
	 * Entries are told apart by view id. Only the account-manager and yuan-account targets receive
	 * the account model.
	 */
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.my_jiaoyijilu_layout:
			Intent intent = new Intent(getActivity(), MyJiaoyijiluActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.my_zhanghuguanli_layout:
			Intent intent1 = new Intent(getActivity(), LddAccountManagerActivity.class);
			intent1.putExtra("account_model", account);
			startActivity(intent1);
			break;
		case R.id.my_wodelicai_layout:
	 
			Intent intent2 = new Intent(getActivity(), MyLicaiActivity.class);
			// The "0" is written into the account model itself, so later reads of
			// account.ebaoAccount.freeze, including refreshAccountInfo, also see "0".
			if(account != null && account.ebaoAccount.freeze==null){
				account.ebaoAccount.freeze = "0";
			}
			if(principalAmount == null){
				principalAmount = "0";
			}
			// The total is freeze plus principal, so both must format to plain numbers. For
			// example, "100.00" + "250.50" gives 350.5, which is sent as "350.5". Before the
			// account has arrived, freeze counts as 0 like the principal.
			double touziAmount = (account == null ? 0 : Double.parseDouble(MoneyFormatter.format(account.ebaoAccount.freeze)))+Double.parseDouble(principalAmount);
			
			intent2.putExtra("touzizhongdebenjin", touziAmount+"");
			intent2.putExtra("daishoushouyi", interestAmount);
			getActivity().startActivity(intent2);
			break;

		case R.id.my_yuanzhuanghuxiangqing_layout:
			Intent intent4 = new Intent(getActivity(), LddYuanAccountActivity.class);
			intent4.putExtra("account_model", account);
			startActivity(intent4);
			break;

		case R.id.my_youhuiquan_layout:
			Intent intent5 = new Intent(getActivity(), myCoupons.class);
			startActivity(intent5);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every onResume() call reloads the data without the refresh flag.
		loadAccountData(false);
	}
}
