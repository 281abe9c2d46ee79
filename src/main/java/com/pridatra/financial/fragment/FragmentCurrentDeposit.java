/*
 * Shows a current-deposit screen: each time the fragment resumes, it posts a request to the
 * current-deposit endpoint with the standard params, and the Volley callbacks pass the reply to a
 * Handler that shows a toast or calls updateView. updateView keeps the returned data in
 * mCurrentContent and builds three formatted earnings pages for the ChildViewPager. Button clicks
 * branch on whether UIUtils holds user info and on the user's account-opening flag. A logged-out
 * click opens login for a result and remembers the clicked view, which onActivityResult clicks
 * again after a successful login and a reload.
 */
package com.pridatra.financial.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.adapter.Adapter4CurrentEarnMoney;
import com.pridatra.financial.bean.Bean4Current;
import com.pridatra.financial.bean.Bean4Earn;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Current;
import com.pridatra.financial.ui.Activity4CurrentDetail;
import com.pridatra.financial.ui.Activity4Login;
import com.pridatra.financial.ui.Activity4ToOpenAccount;
import com.pridatra.financial.ui.Activity4TransferInto;
import com.pridatra.financial.ui.Activity4TurnOut;
import com.pridatra.financial.ui.Activity4Webview;
import com.pridatra.financial.utils.Enum4DataFrom;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.ChildViewPager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 活期理财模块
 *
 */
@Deprecated
public class FragmentCurrentDeposit extends BaseFragment implements View.OnClickListener {

	private static final String ARG_TEXT = "text";
	private static final String TAG = FragmentCurrentDeposit.class.getSimpleName();

	private Button increase_income_btn;
	
	private ScrollView mScrollView;

	private Button curr_change_into, tvCurrentDetail;
	private Button curr_change_outto;

	private Button curr_login_button;

	private LinearLayout curr_login_lay;

	private ChildViewPager curr_earn_show;

	private TextView curr_tips, curr_interest_rate_num, wan_interest, bank_interest;

	// 加载数据成功
	private static final int code_success = 0;
	// 加载数据失败
	private static final int code_failure = 1;

	
	/**
	 * Holds the view whose click stopped at the login step; onActivityResult performs that click
	 * again once login returns OK, then clears it.
	 */
	private View viewPreClick;
	/**
	 * Request code for the login screen; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static final int loginCode = 90;

	/**
	 * Last data block from the server; null until the first successful reply arrives, and replaced
	 * on each later one.
	 */
	private Bean4Current mCurrentContent;

	private RequestQueue mRequestQueue;
	/**
	 * Backing list for the earnings pager; cleared and refilled with three entries on each reply
	 * that carries account data.
	 */
	private List<Bean4Earn> mCurrEarnData = new ArrayList<Bean4Earn>();
	private Adapter4CurrentEarnMoney currEarnAdapter;

	/**
	 * Messages are handled on the thread that created the fragment, where view updates are
	 * allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (!isAdded()) {
				return;
			}
			switch (msg.what) {
			case code_success:
				Response4Current bean = (Response4Current) msg.obj;
				// An err_code of 0 means the server accepted the request; any other code shows the
				// server's own msg text.
				if (bean.err_code == 0) {
					updateView(Enum4DataFrom.SERVER,bean);
				} else {
					showToast(getActivity(), bean.msg);
				}
				
				break;
			case code_failure:

				showToast(getActivity(), "加载失败");
				break;
			}
		}
	};

	/**
	 * The text goes into the fragment arguments, so it is kept when the fragment is re-created.
	 */
	public static FragmentCurrentDeposit newInstance(String text) {
		FragmentCurrentDeposit f = new FragmentCurrentDeposit();
		Bundle b = new Bundle();
		b.putString(ARG_TEXT, text);

		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_current_deposit, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// One queue per view; onDestroyView stops it, so no further requests are dispatched once
		// the view is gone.
		mRequestQueue = Volley.newRequestQueue(getActivity());

		initView(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, including the return from login or transfer screens, so the
		// figures refresh after those flows.
		getDataFromNet();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The queue made in onViewCreated goes with the view.
		mRequestQueue.stop();
	}

	private void initView(View view) {
		tvCurrentDetail=(Button)view.findViewById(R.id.curr_help);
		increase_income_btn = (Button) view.findViewById(R.id.increase_income_btn);
		increase_income_btn.setOnClickListener(this);

		curr_login_button = (Button) view.findViewById(R.id.curr_login_button);
		curr_login_button.setOnClickListener(this);

		curr_login_lay = (LinearLayout) view.findViewById(R.id.curr_login_lay);

		curr_tips = (TextView) view.findViewById(R.id.curr_tips);
		curr_interest_rate_num = (TextView) view.findViewById(R.id.curr_interest_rate_num);

		curr_earn_show = (ChildViewPager) view.findViewById(R.id.curr_earn_show);

		wan_interest = (TextView) view.findViewById(R.id.wan_interest);
		bank_interest = (TextView) view.findViewById(R.id.bank_interest);

		mScrollView = (ScrollView) view.findViewById(R.id.scrollview_current_deposit);

		curr_earn_show.setParentView(mScrollView);
		
		curr_change_into = (Button) view.findViewById(R.id.curr_change_into);
		curr_change_outto = (Button) view.findViewById(R.id.curr_change_outto);
		curr_change_into.setOnClickListener(this);
		curr_change_outto.setOnClickListener(this);
		curr_tips.setOnClickListener(this);

		

		// Logged-in users see the earnings pager, and others see the login panel instead.
		if (UIUtils.getUserInfo(getActivity()) != null) {
			curr_login_lay.setVisibility(View.GONE);

			curr_earn_show.setVisibility(View.VISIBLE);
			curr_tips.setVisibility(View.VISIBLE);
		} else {
			curr_login_lay.setVisibility(View.VISIBLE);
			curr_earn_show.setVisibility(View.GONE);
			curr_tips.setVisibility(View.GONE);
		}

		// Overrides the branch above: the tips line stays hidden in both cases.
		curr_tips.setVisibility(View.GONE);
		
		tvCurrentDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(UIUtils.getUserInfo(getActivity()) != null){
					Intent intent = new Intent(getActivity(), Activity4CurrentDetail.class);
					intent.putExtra("title_params", "活期明细");
					startActivity(intent);
				}else {
					// Stored before launching login so the detail click can be replayed once login
					// returns OK.
					FragmentCurrentDeposit.this.viewPreClick=v;
					Intent intent=new Intent(getActivity(),Activity4Login.class);
					startActivityForResult(intent, loginCode);
				}
			}
		});
	}
	

	/**
	 * 请求网络数据
	 */
	private void getDataFromNet() {

		Map<String, String> params = UIUtils.generateParams(getActivity());

		String url = Urls.CURRENT_URL;

		// Both listeners only forward to mHandler, so all result handling happens in handleMessage
		// behind its isAdded check.
		GsonRequest<Response4Current> request = new GsonRequest<Response4Current>(url, params, Response4Current.class,
				new Response.Listener<Response4Current>() {

					@Override
					public void onResponse(Response4Current response) {

						System.out.println(response.toString());
						Message msg = mHandler.obtainMessage();
						msg.what = code_success;
						msg.obj = response;
						mHandler.sendMessage(msg);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Errors carry no reply body, so only the failure code is sent and the
						// handler shows a generic toast.
						mHandler.sendEmptyMessage(code_failure);
					}
				});

		mRequestQueue.add(request);
	}

	/**
	 * 根据当前返回的数据展现界面
	 */
	private void updateView(Enum4DataFrom fromFlag,Response4Current bean) {
		// When the reply or its data is null, nothing on screen changes and the case is only
		// logged.
		if (bean != null && bean.data!=null) {
			mCurrentContent = bean.data;

			if (mCurrentContent.tender != null) {
				// The rate is shown as sent with a percent sign appended; for example, 4.5 becomes
				// 4.5%.
				curr_interest_rate_num.setText(new StringBuilder().append(mCurrentContent.tender.rate).append("%").toString());
			}

			if (UIUtils.getUserInfo(getActivity()) != null) {
				curr_login_lay.setVisibility(View.GONE);

				curr_earn_show.setVisibility(View.VISIBLE);
				curr_tips.setVisibility(View.VISIBLE);
			} else {
				curr_login_lay.setVisibility(View.VISIBLE);
				curr_earn_show.setVisibility(View.GONE);
				curr_tips.setVisibility(View.GONE);
			}

			// As in initView, the tips line is hidden whatever the login state.
			curr_tips.setVisibility(View.GONE);

			if(mCurrentContent.account!=null){
				// Cleared first so that a repeated resume does not add a second set of three
				// pages.
				mCurrEarnData.clear();

				Bean4Earn temp = new Bean4Earn();
				temp.title = "昨日收益(元)";

				temp.money = changeMoneyShowType(mCurrentContent.account.yesterday_interest);
				mCurrEarnData.add(temp);

				Bean4Earn temp1 = new Bean4Earn();
				temp1.title = "活期本金(元)";
				temp1.money = changeMoneyShowType(mCurrentContent.account.principal);
				mCurrEarnData.add(temp1);

				Bean4Earn temp2 = new Bean4Earn();
				temp2.title = "累计收益(元)";
				temp2.money = changeMoneyShowType(mCurrentContent.account.interest);
				mCurrEarnData.add(temp2);

				// A new adapter is made on every reply and is bound to the pager it draws into.
				currEarnAdapter = new Adapter4CurrentEarnMoney(getActivity(), mCurrEarnData, curr_earn_show);

				curr_earn_show.setAdapter(currEarnAdapter);

				currEarnAdapter.notifyDataSetChanged();
			}

		}else {
			LogF.d(TAG, "活期数据返回为null currentdeposit  bean is null");
		}
	}

	/**
	 * 根据是否含有中文，判断是否有逗号
	 */
	private String changeMoneyShowType(String num) {
		// Text containing Chinese characters is returned unchanged. Anything else is parsed as a
		// double and regrouped with the China locale; for example, 1234567.8912 becomes
		// 1,234,567.891, because the default number format keeps at most three decimals.
		if (!UIUtils.isContainChinese(num)) {// 判断是否有中文

			Double numDouble;
			numDouble = Double.parseDouble(num);
			NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
			String numString = format.format(numDouble);
			num = numString;
		}
		return num;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This login does not set viewPreClick, so a successful result only reloads the data.
		case R.id.curr_login_button: {
			Intent intent = new Intent(getActivity(), Activity4Login.class);
			startActivityForResult(intent, loginCode);
		}
			break;
		case R.id.curr_tips: {

			// For a logged-out user, this click does nothing.
			if (UIUtils.getUserInfo(getActivity()) != null) {
				Intent intent = new Intent(getActivity(), Activity4CurrentDetail.class);
				intent.putExtra("title_params", "活期明细");
				startActivity(intent);
			}

		}
			break;
		case R.id.increase_income_btn: {
			Intent intent = new Intent(getActivity(), Activity4Webview.class);
			intent.putExtra("Title_PARAMS", "提高收益");

			// Before the first reply, the web screen is opened without a URL extra.
			if (mCurrentContent != null) {
				intent.putExtra("URL_PARAMS", mCurrentContent.cheat_url);
			}

			startActivity(intent);
		}
			break;
		case R.id.curr_change_into: {
			if (UIUtils.getUserInfo(getActivity()) != null) {
				// 检查开户状态,已开户才能转入
				Bean4UserInfo user = UIUtils.getUserInfo(getActivity());
				// An is_id_card value of "0" sends the user to open an account first; any other
				// value lets the transfer-in screen open.
				if (user.is_id_card.equals("0")) {
					Intent intent = new Intent(getActivity(), Activity4ToOpenAccount.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(getActivity(), Activity4TransferInto.class);
					Bundle bundle = new Bundle();

					// Passes the whole server data block to the transfer-in screen; it is null if
					// no reply has arrived yet.
					bundle.putSerializable("current_data_param", mCurrentContent);
					intent.putExtras(bundle);

					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(getActivity(), Activity4Login.class);
				startActivityForResult(intent, loginCode);
				// Setting this after launching login is enough, because the result only arrives
				// later in onActivityResult.
				viewPreClick = v;
			}
			
		}
			break;
		case R.id.curr_change_outto: {
			if (UIUtils.getUserInfo(getActivity()) != null) {
				// 检查开户状态,已开户才能转出
				Bean4UserInfo user = UIUtils.getUserInfo(getActivity());
				if (user.is_id_card.equals("0")) {
					Intent intent = new Intent(getActivity(), Activity4ToOpenAccount.class);
					startActivity(intent);
				} else {

					// Unlike transfer-in, this screen receives no deposit data.
					Intent intent = new Intent(getActivity(), Activity4TurnOut.class);
					startActivity(intent);
				}
			} else {
				
				Intent intent = new Intent(getActivity(), Activity4Login.class);
				startActivityForResult(intent, loginCode);
				viewPreClick = v;
			}
			
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login or a different request code leaves viewPreClick in place.
		if (requestCode == loginCode && resultCode == Activity.RESULT_OK) {
			getDataFromNet();
			if(viewPreClick != null){
				// Replays the click through onClick or the detail listener, which now finds the
				// user logged in; the field is cleared so the replay runs once.
				viewPreClick.performClick();
				viewPreClick = null;
			}
		}

	}


}
