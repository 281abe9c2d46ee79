/*
 * Lets the user top up their account. Each time the screen resumes, it fetches the money-account
 * data, caches it through UIUtils and shows the available balance. The recharge button posts the
 * entered amount; on success it opens a web view with the HTML the server returns. Volley
 * callbacks never touch views: they post Messages to mHandler, which dismisses the loading dialog
 * and dispatches on the message code. Error code 1004 leads to a re-login dialog that restarts the
 * app, and 1007 opens the account-opening screen.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.response.Response4HtmlStr;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class Activity4Recharge extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = Activity4Recharge.class.getSimpleName();

	/**
	 * Message codes for mHandler. Code_SUCC and Code_FAIL carry the recharge POST result, and the
	 * two _account codes carry the account-info result. All four share one switch, so their values
	 * must stay distinct.
	 */
	private static final int Code_SUCC = 0;

	private static final int Code_FAIL = 1;

	private static final int Code_SUCC_account = 2;

	private static final int Code_FAIL_account = 3;

	private TextView tvIntroduce;

	private TextView tvMyAvailable;

	private EditText recharge_amount_edit;

	private Button recharge_button;

	private float recharge_value;

	/**
	 * Only one of recharge_root_lay and viewRetryNetWork is shown at a time: the content when the
	 * network is available, the retry view otherwise.
	 */
	private ScrollView recharge_root_lay;

	private View viewRetryNetWork;

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so handleMessage may update views. Every message dismisses the loading dialog first,
	 * including account messages that never showed one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			// 充值请求的返回结果
			case Code_SUCC:
				// onClick disabled the button before queuing the request, and this is the only
				// place it is enabled again. Without it a second recharge could not be started.
				recharge_button.setEnabled(true);
				Response4HtmlStr bean2 = (Response4HtmlStr) msg.obj;
				if (bean2.err_code == 0) {
					LogF.d(TAG, bean2.toString());
					Intent intent = new Intent(Activity4Recharge.this,
							Activity4WebviewHtml.class);
					intent.putExtra("Title_PARAMS", "充值");
					// 拿到用于跳转到充值页面的html数据
					if(bean2.data!=null){
						// When data is null the web view is started without the Html_PARAMS extra.
						intent.putExtra("Html_PARAMS", bean2.data.html);
					}
					startActivity(intent);
					// Finishing removes the recharge screen from the back stack once the payment
					// page takes over.
					finish();
				} else if (bean2.err_code == 1004) {
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(
							Activity4Recharge.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4Recharge.this);
						}
					});
					dialog.show();
				} else if (bean2.err_code == 1007) {
					Intent i = new Intent(Activity4Recharge.this,
							Activity4OpenAccount.class);
					startActivity(i);
				} else {
					showToast(bean2.msg);
				}

				break;
			// Any Volley error, transport or parsing, ends here. The button is re-enabled so the
			// user can retry.
			case Code_FAIL:
				recharge_button.setEnabled(true);
				showToast("服务器繁忙");
				break;
			// A successful account response is cached and shown by updateView; any other err_code
			// only shows the server message.
			case Code_SUCC_account:
				Response4Account bean = (Response4Account) msg.obj;
				if (bean.err_code == 0) {
					LogF.d(TAG, bean.toString());
					updateView(bean);
				} else {
					showToast(bean.msg);
				}
				break;
			case Code_FAIL_account:
				showToast("服务器繁忙");
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.activity_recharge);
		actionBarTitle.setText("充值");
		// getAccountInfo also creates the queue if it is still null.
		mRequestQueue = Volley.newRequestQueue(this);
		tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
		tvIntroduce.setOnClickListener(this);
		actionBarRightTitle.setText("说明");
		actionBarRightTitle.setVisibility(View.VISIBLE);
		// This action and the tv_introduce text both open the same description page. It uses the
		// recharge_desc of the account cached through UIUtils, and the tap does nothing while that
		// value is missing or empty.
		actionBarRightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Activity4Recharge.this, Activity4Webview.class);
				intent.putExtra("Title_PARAMS", "充值说明");
				Bean4Account bean = UIUtils
						.getUserMoneyAccount(Activity4Recharge.this);
				if (bean != null && !TextUtils.isEmpty(bean.recharge_desc)) {
					intent.putExtra("URL_PARAMS", bean.recharge_desc);
					startActivity(intent);
				}
			}
		});

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The balance is re-fetched every time the screen comes to the front, not only on first
		// creation.
		getAccountInfo();

	}

	private void initView() {
		recharge_root_lay = (ScrollView) findViewById(R.id.recharge_root_lay);
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		tvMyAvailable = (TextView) findViewById(R.id.my_balance_num);
		recharge_amount_edit = (EditText) findViewById(R.id.recharge_amount_edit);
		recharge_button = (Button) findViewById(R.id.recharge_button);
		recharge_button.setOnClickListener(this);
		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retrying only requests again when the network is back; otherwise the tap does
				// nothing.
				if (UIUtils.isNetworkAvailable(Activity4Recharge.this)) {
					getAccountInfo();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_introduce:
			Intent intent = new Intent();
			intent.setClass(this, Activity4Webview.class);
			intent.putExtra("Title_PARAMS", "充值说明");
			Bean4Account bean = UIUtils.getUserMoneyAccount(this);
			if (bean != null && !TextUtils.isEmpty(bean.recharge_desc)) {
				intent.putExtra("URL_PARAMS", bean.recharge_desc);
				startActivity(intent);
			}
			break;
		case R.id.recharge_button:
			// Checks run in order: network, then empty input, then non-positive amount. For
			// example "0" sets the error, while "100" sends the request.
			if (!UIUtils.isNetworkAvailable(this)) {
				showToast("网络连接不可用，请检查您的网络！");
			} else if (TextUtils.isEmpty(recharge_amount_edit.getText()
					.toString())) {
				recharge_amount_edit.setError("请输入充值金额");
			} else if (Integer.parseInt(recharge_amount_edit.getText()
					.toString()) <= 0) {
				recharge_amount_edit.setError("请输入合法充值的金额");
			} else {
				// The loading dialog and the disabled button are both undone in mHandler once
				// either callback fires.
				showLoadingDialog(R.string.loading);
				recharge_button.setEnabled(false);
				String url = Urls.RECHARGE_URL;
				GsonRequest<Response4HtmlStr> request = new GsonRequest<Response4HtmlStr>(
						Method.POST, url, Response4HtmlStr.class,
						new Response.Listener<Response4HtmlStr>() {

							@Override
							public void onResponse(
									Response4HtmlStr response) {
								Message msg = mHandler.obtainMessage();
								msg.what = Code_SUCC;
								msg.obj = response;
								mHandler.sendMessage(msg);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mHandler.sendEmptyMessage(Code_FAIL);
							}
						}) {
					// Volley calls getParams when it builds the POST body, so the amount is read
					// at send time. uid comes from the cached user info and is added on top of the
					// common parameters.
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> params = UIUtils
								.generateParams(Activity4Recharge.this);
						params.put("uid", UIUtils.getUserInfo(Activity4Recharge.this).id);
						params.put("amount", recharge_amount_edit.getText()
								.toString());
						return params;
					}
				};
				mRequestQueue.add(request);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新充值用户的账户余额等信息
	 * 
	 * @param account
	 */
	protected void updateView(Response4Account account) {
		// A null data block leaves the displayed balance unchanged.
		if (account.data != null) {
			// The cache is written before it is read back, so the balance shown and later
			// recharge_desc lookups use this response.
			UIUtils.setUserMoneyAccount(this, account.data);
			tvMyAvailable.setText(changeMoneyShowType(UIUtils
					.getUserMoneyAccount(this).available));
		}
	}

	/**
	 * Formats with Locale.CHINA grouping and at least two decimals. For example "1234.5" becomes
	 * "1,234.50", and the default maximum of three fraction digits turns "12.3456" into "12.346".
	 */
	private String changeMoneyShowType(String num) {
		Double numDouble = Double.parseDouble(num);
		NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
		format.setMinimumFractionDigits(2);
		String numString = format.format(numDouble);
		return numString;
	}

	/** 向服务端发送请求，获取用户的金额账户信息 */
	public void getAccountInfo() {
		// With network available, the content is shown and the retry view hidden before the
		// request goes out.
		if (UIUtils.isNetworkAvailable(this)) {
			recharge_root_lay.setVisibility(View.VISIBLE);
			viewRetryNetWork.setVisibility(View.GONE);
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this);
			}
			Bean4UserInfo bean = UIUtils.getUserInfo(this);
			// No request is sent when no user info is cached.
			if (bean != null) {
				String url = Urls.ACCOUNT_URL;
				Map<String, String> params = UIUtils
						.generateParams(Activity4Recharge.this);
				GsonRequest<Response4Account> request = new GsonRequest<Response4Account>(
						url, params, Response4Account.class,
						new Response.Listener<Response4Account>() {
							@Override
							public void onResponse(
									Response4Account response) {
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
			// Offline, a toast appears and the retry view replaces the content.
			showToast(R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
			recharge_root_lay.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
