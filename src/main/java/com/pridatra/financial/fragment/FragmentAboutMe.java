/*
 * Shows the user's account page: total assets, accumulated profit, available balance, tip labels
 * and rows that open other screens. On each resume, when the network is up and a user is stored,
 * it fetches the account over Volley, and the listener hands the response to mHandler. On err_code
 * 0 the handler calls updateView; on 1004 it offers a restart; otherwise it toasts the server
 * message. updateView formats the amounts, writes the tips and caches the account through
 * UIUtils.setUserMoneyAccount, and onClick reads that cache, so several taps do nothing until a
 * fetch has succeeded. initView must run first, because the handler path writes to the views it
 * finds.
 */
package com.pridatra.financial.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.ui.Activity4AccountSetting;
import com.pridatra.financial.ui.Activity4Login;
import com.pridatra.financial.ui.Activity4MoneyRecord;
import com.pridatra.financial.ui.Activity4MyIntegral;
import com.pridatra.financial.ui.Activity4MyMoneyManage;
import com.pridatra.financial.ui.Activity4MyRedBagRecords;
import com.pridatra.financial.ui.Activity4Recharge;
import com.pridatra.financial.ui.Activity4ToBankCard;
import com.pridatra.financial.ui.Activity4ToOpenAccount;
import com.pridatra.financial.ui.Activity4TotalAsset;
import com.pridatra.financial.ui.Activity4TotalProfit;
import com.pridatra.financial.ui.Activity4Webview;
import com.pridatra.financial.ui.Activity4WithdrawCash;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class FragmentAboutMe extends BaseFragment implements View.OnClickListener {
	/**
	 * The log tag is the simple name of Response4Account, not of this fragment, so its log lines
	 * appear under that name.
	 */
	private static final String TAG = Response4Account.class.getSimpleName();
	private static final String ARG_TEXT = "text";
	/**
	 * These are the values of Message.what that mHandler switches on: Code_SUCC carries a
	 * Response4Account in obj, and Code_FAIL carries nothing.
	 */
	private static final int Code_SUCC = 0;
	private static final int Code_FAIL = 1;
	private TextView mTotalAssetNum;
	private View viewMySystemSetting;// 账户设置
	private View viewMyJifenMarket;// 积分商场
	private View viewMyJifen;// 我的积分
	private View viewMyRedPaper;// 我的红包
	private View viewMyLicai;// 我的理财
	private View viewMyBank;// 我的银行卡
	private View viewMyInviteFriends;// 邀请好友
	private View viewMyMoneyFlow;// 资金流动
	private View view4ChargeMoney;// 充值资金
	private View view4WithdrawMoney;// 提现资金
	private TextView tvAssetTotalNum;// 总资产
	private TextView tvAccumulateProfit;// 累积收益
	private TextView tvUserName;
	private View view4LoginedState;// 登录后的显示项
	private View view4UnLoginState;// 未登录后的显示项
	/**
	 * Made lazily by getAccountInfo and stopped in onDestroy; one queue serves every refresh of
	 * this fragment instance.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Stores text in the fragment arguments under "text", which the framework keeps when it
	 * re-creates the fragment.
	 */
	public static FragmentAboutMe newInstance(String text) {
		FragmentAboutMe f = new FragmentAboutMe();
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, text);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_aboutme_layout, container,
				false);

		initView(v);

		return v;
	}

	/**
	 * Refreshes on every resume, so coming back from any screen launched here fetches the account
	 * again; offline, only a toast shows and the old figures stay.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (UIUtils.isNetworkAvailable(getActivity())) {
			getAccountInfo();
		} else {
			showToast(getActivity(), R.string.net_work_bad);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue that getAccountInfo made once goes with the fragment.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	/**
	 * Finds every view, sets the thin typeface and the click listeners, and writes the name label
	 * from the stored user. updateView later writes to the fields found here, so this runs before
	 * any fetch result is handled.
	 */
	private void initView(View view) {
		tvUserName = (TextView) view.findViewById(R.id.tv_username);
		view4LoginedState = view.findViewById(R.id.rl_view_login_state);
		tvUserName.setOnClickListener(this);
		// mTotalAssetNum and tvAssetTotalNum point at the same TextView; updateView writes only
		// through tvAssetTotalNum.
		mTotalAssetNum = (TextView) view
				.findViewById(R.id.total_assets_num_ScrollTextView);
		tvAssetTotalNum = (TextView) view
				.findViewById(R.id.total_assets_num_ScrollTextView);
		tvAccumulateProfit = (TextView) view
				.findViewById(R.id.total_earnings_num_ScrollTextView);
		tvMyAvailableMoney = (TextView) view.findViewById(R.id.tv_available_num);
		// Loads Roboto-Thin.ttf from the app's assets each time the view is built and applies it
		// to the three amount labels.
		Typeface customFont = Typeface.createFromAsset(getActivity()
				.getAssets(), "Roboto-Thin.ttf");
		tvAssetTotalNum.setTypeface(customFont);
		tvMyAvailableMoney.setTypeface(customFont);
		tvAccumulateProfit.setTypeface(customFont);
		tvAssetTotalNum.setOnClickListener(this);

		viewMyBank = view.findViewById(R.id.rl_my_bank);
		viewMyInviteFriends = view.findViewById(R.id.rl_my_invite_friends);
		viewMyJifen = view.findViewById(R.id.rl_my_jifen);
		viewMyJifenMarket = view.findViewById(R.id.rl_my_jifen_market);
		viewMyLicai = view.findViewById(R.id.rl_my_licai);
		viewMyMoneyFlow = view.findViewById(R.id.rl_my_money_flow_record);
		viewMyRedPaper = view.findViewById(R.id.rl_my_red_paper);
		viewMySystemSetting = view.findViewById(R.id.rl_my_setting);

		view4ChargeMoney = view.findViewById(R.id.tv_charge_money);
		view4WithdrawMoney = view.findViewById(R.id.tv_withdraw_money);

		view4ChargeMoney.setOnClickListener(this);
		view4WithdrawMoney.setOnClickListener(this);
		tvAccumulateProfit.setOnClickListener(this);
		viewMyBank.setOnClickListener(this);
		viewMyInviteFriends.setOnClickListener(this);
		viewMyJifen.setOnClickListener(this);
		viewMyJifenMarket.setOnClickListener(this);
		viewMyLicai.setOnClickListener(this);
		viewMyMoneyFlow.setOnClickListener(this);
		viewMyRedPaper.setOnClickListener(this);
		viewMySystemSetting.setOnClickListener(this);

		// Until updateView runs, the label comes from the stored user alone; with no stored user
		// it shows the not-logged-in text.
		Bean4UserInfo bean = UIUtils.getUserInfo(getActivity());
		if (bean == null) {
			tvUserName.setText("未登陆");
		} else {
			tvUserName.setText(bean.nickname);
		}

		// Only updateView fills the tip labels; until a fetch succeeds they keep the layout's own
		// text.
		tvTips4BindCard = (TextView) view.findViewById(R.id.tv_bindcard_subhead);
		tvTips4JiFenMarket = (TextView) view.findViewById(R.id.tv_marking_mat);
		tvTips4MyJiFen = (TextView) view.findViewById(R.id.tv_wodejifen_subtitle);
		tvTips4MyLiCai = (TextView) view.findViewById(R.id.tv_licai_subhead);
		tvTips4RedPaper = (TextView) view.findViewById(R.id.tv_myredpaper_subhead);
		tvTips4Account = (TextView) view.findViewById(R.id.tv_account_subhead);
	}

	/** 我的红包提示 */
	private TextView tvTips4RedPaper;
	/** 积分商城提示 */
	private TextView tvTips4JiFenMarket;
	/** 我的积分提示 */
	private TextView tvTips4MyJiFen;

	/** 我的理财提示 */
	private TextView tvTips4MyLiCai;
	
	/** 绑定的银行卡提示 */
	private TextView tvTips4BindCard;
	
	/** 资金流动提示 */
	private TextView tvTips4Account;

	/** 可用余额 */
	private TextView tvMyAvailableMoney;

	/**
	 * Routes each tapped view by id to its screen. Rows that need the cached account or a stored
	 * user check for them first, and ids not listed fall to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The totals and the bank card screens read the cached account: with none cached yet the
		// tap does nothing, as on the withdraw, shop and invite rows.
		case R.id.total_assets_num_ScrollTextView:
			if (UIUtils.getUserMoneyAccount(getActivity()) != null) {
				startActivity(new Intent(getActivity(), Activity4TotalAsset.class));
			}
			break;
		case R.id.total_earnings_num_ScrollTextView:
			if (UIUtils.getUserMoneyAccount(getActivity()) != null) {
				startActivity(new Intent(getActivity(), Activity4TotalProfit.class));
			}
			break;
		// The red packet, points, products and money record rows open their screens without
		// checking login or the cache.
		case R.id.rl_my_red_paper:
			Intent intent = new Intent(getActivity(),
					Activity4MyRedBagRecords.class);
			startActivity(intent);
			break;
		case R.id.tv_charge_money:
			// No stored user goes to login. Only "0" routes to account opening. Any other value
			// goes straight to recharge.
			if (UIUtils.getUserInfo(getActivity()) == null) {
				startActivity(new Intent(getActivity(), Activity4Login.class));
			} else if (UIUtils.getUserInfo(getActivity()).is_id_card.equals("0")) {//未开户
				Intent intent1 = new Intent(getActivity(),
						Activity4ToOpenAccount.class);
				startActivity(intent1);
			} else {
				Intent intent1 = new Intent(getActivity(),
						Activity4Recharge.class);
				startActivity(intent1);
			}
			break;
		case R.id.tv_withdraw_money:
			if (UIUtils.getUserInfo(getActivity()) == null) {
				startActivity(new Intent(getActivity(), Activity4Login.class));
			} else if (UIUtils.getUserInfo(getActivity()).is_id_card.equals("0")) {
				Intent intent1 = new Intent(getActivity(),
						Activity4ToOpenAccount.class);
				startActivity(intent1);
			} else {
				// Reads the account cached by updateView. With none cached yet the tap does
				// nothing, as on the shop and invite rows. A bind_card_tips of "0" sends the user
				// to bind a card before withdrawing.
				Bean4Account account = UIUtils
						.getUserMoneyAccount(getActivity());
				if (account == null) {
					break;
				}
				// Only "0" counts as no card here, while updateView shows the bound label only for
				// "1", so another value shows unbound yet lets the tap reach withdrawal.
				if (account.bind_card_tips.equals("0")) {
					Intent i = new Intent(getActivity(),
							Activity4ToBankCard.class);
					startActivity(i);
				} else {
					Intent intent2 = new Intent(getActivity(),
							Activity4WithdrawCash.class);
					startActivity(intent2);
				}
			}
			break;
		case R.id.rl_my_jifen:
			Intent intent3 = new Intent(getActivity(),
					Activity4MyIntegral.class);
			startActivity(intent3);
			break;
		case R.id.rl_my_jifen_market:
			// Both web rows pass a title and a URL under "Title_PARAMS" and "URL_PARAMS"; an empty
			// shop_url also leaves the tap without effect, not just a missing account.
			Bean4Account acc = UIUtils.getUserMoneyAccount(getActivity());
			if (acc != null && !TextUtils.isEmpty(acc.shop_url)) {
				// 跳转网页
				Intent intent4 = new Intent(getActivity(),
						Activity4Webview.class);
				intent4.putExtra("Title_PARAMS", "熊猫商城");
				intent4.putExtra("URL_PARAMS", acc.shop_url);
				startActivity(intent4);
			}
			break;
		case R.id.rl_my_licai:
			// 跳转到我的理财产品页面
			Intent intent5 = new Intent(getActivity(),
					Activity4MyMoneyManage.class);
			startActivity(intent5);
			break;
		case R.id.rl_my_money_flow_record:
			Intent intent6 = new Intent(getActivity(),
					Activity4MoneyRecord.class);
			// Activity4MoneyRecord gets its title under the lower-case key "title_params", unlike
			// the web rows.
			intent6.putExtra("title_params", "资金记录");
			startActivity(intent6);

			break;
		case R.id.rl_my_bank:
			if (UIUtils.getUserMoneyAccount(getActivity()) != null) {
				Intent intent7 = new Intent(getActivity(),
						Activity4ToBankCard.class);
				startActivity(intent7);
			}
			break;
		case R.id.rl_my_invite_friends:
			Bean4Account account = UIUtils.getUserMoneyAccount(getActivity());
			if (account != null && !TextUtils.isEmpty(account.invite_url)) {
				// 跳转网页
				Intent intent8 = new Intent(getActivity(),
						Activity4Webview.class);
				intent8.putExtra("Title_PARAMS", "邀请好友");
				intent8.putExtra("URL_PARAMS", account.invite_url);
				startActivity(intent8);
			}
			break;

		// The settings row and the user name label open the same account settings screen.
		case R.id.rl_my_setting:
		case R.id.tv_username:
			Intent intent9 = new Intent(getActivity(),
					Activity4AccountSetting.class);
			startActivity(intent9);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles fetch results on the thread that built the fragment, normally the main thread.
	 * isAdded drops results that arrive after the fragment has left its activity, so getActivity
	 * is not used once it is detached.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (FragmentAboutMe.this != null && isAdded()) {
				switch (msg.what) {
				case Code_SUCC:
					Response4Account bean = (Response4Account) msg.obj;
					// err_code 0 updates the view; 1004 shows a dialog whose OK button restarts
					// the app through UIUtils.restartApp; any other code toasts the server's msg.
					if (bean.err_code == 0) {
						LogF.d(TAG, bean.toString());
						updateView(bean);
					} else if (bean.err_code == 1004) {
						Dialog4LoginAgain dialog = new Dialog4LoginAgain(
								getActivity());// 提醒通知框
						dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

							@Override
							public void onclick() {
								LogF.d(TAG, "重启整个应用 报1004 错误");
								UIUtils.restartApp(getActivity());
							}
						});
						dialog.show();
					} else {
						showToast(getActivity(), bean.msg);
					}
					break;
				// Any Volley error, such as a timeout or a bad response, shows the same
				// busy-server toast.
				case Code_FAIL:
					showToast(getActivity(), "服务器繁忙");
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Sends no request when no user info is cached. The RequestQueue is made on the first call and
	 * kept.
	 */
	public void getAccountInfo() {
		// Created here rather than in onCreateView, so a fragment that never resumes with network
		// makes no queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getActivity());
		}
		Bean4UserInfo bean = UIUtils.getUserInfo(getActivity());
		if (bean != null) {

			String url = Urls.ACCOUNT_URL;
			// bean only gates sending; the request parameters come from UIUtils.generateParams.
			Map<String, String> params = UIUtils.generateParams(getActivity());
			
			GsonRequest<Response4Account> request = new GsonRequest<Response4Account>(url, params, Response4Account.class,
					new Response.Listener<Response4Account>() {
						@Override
						public void onResponse(Response4Account response) {
							// The Volley listener posts the response as a Code_SUCC message
							// instead of updating views itself, so the isAdded check in mHandler
							// applies to it.
							Message msg = mHandler.obtainMessage();
							msg.what = Code_SUCC;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Failures carry no error detail to the handler, only Code_FAIL.
							mHandler.sendEmptyMessage(Code_FAIL);
						}
					});

			mRequestQueue.add(request);
		}
	}

	/**
	 * Refreshes the name label, the three amounts and the tip labels from a successful response
	 * and caches the account; a response with null data changes only the name label.
	 */
	protected void updateView(Response4Account bean) {
		if (!isDetached()) {
			Bean4UserInfo bean4Per = UIUtils.getUserInfo(getActivity());
			if (bean4Per == null) {
				tvUserName.setText("未登陆");
			} else {
				tvUserName.setText(bean4Per.nickname);
			}
			if (bean.data != null) {
				Bean4Account account = bean.data;
				// Locale.CHINA groups thousands with commas, and at least two fraction digits are
				// kept: "12345.6" becomes "12,345.60" and "100" becomes "100.00".
				NumberFormat format = NumberFormat
						.getNumberInstance(Locale.CHINA);
				format.setMinimumFractionDigits(2);

				// Only an exact "0.00" is shown as received without parsing; any other value goes
				// through parseDouble and the formatter, so "0" would show as "0.00".
				if (account.total_money.equals("0.00")) {
					tvAssetTotalNum.setText(account.total_money);
				} else {
					Double numDouble = Double
							.parseDouble(account.total_money);
					String numString = format.format(numDouble);
					tvAssetTotalNum.setText(numString);
				}

				if (account.interest.equals("0.00")) {
					tvAccumulateProfit.setText(account.interest);
				} else {
					String numInterest = format.format(Double
							.parseDouble(account.interest));
					tvAccumulateProfit.setText(numInterest);
				}
				
				if (account.available.equals("0.00")) {
					tvMyAvailableMoney.setText(account.available);
				} else {
					String numAvailable = format.format(Double
							.parseDouble(account.available));
					tvMyAvailableMoney.setText(numAvailable);
				}

				// The totals, withdraw, bank, shop and invite taps in onClick read the account
				// cached here.
				UIUtils.setUserMoneyAccount(getActivity(), account);
				/** 绑定的银行卡 */
				if (account.bind_card_tips.equals("1")) {
					tvTips4BindCard.setText("已绑定");
				} else {
					tvTips4BindCard.setText("未绑定");
				}
				/** 熊猫商城&周边商店*/
				tvTips4JiFenMarket.setText(account.shop_tips);
				/** 熊猫积分 */
				tvTips4MyJiFen.setText(account.gold_tips);
				/** 我的理财*/
				tvTips4MyLiCai.setText(account.transfer_tipes);
				/** 我的红包*/
				tvTips4RedPaper.setText(account.record_tips);
			}
		}

	}
}
