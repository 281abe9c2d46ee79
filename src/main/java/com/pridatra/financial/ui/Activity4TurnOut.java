/*
 * Lets the user move money out of a current account. It loads the account limits, checks the typed
 * amount against them and posts the transfer. onResume calls getAccountInfo, whose reply goes
 * through mHandler to updateView. updateView stores min_limite and writes the available amount
 * into tvAvailable4TurnOut, and the text watcher reads both back on every edit to enable or
 * disable the button. The button sends a POST whose parameters Volley reads from getParams when it
 * builds the body. Every network result reaches mHandler, which routes by message code and then by
 * err_code.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.BaseResponseModel;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.Map;

public class Activity4TurnOut extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = Activity4TurnOut.class.getSimpleName();
	private EditText etInputNum;
	private Button turn_out_button;
	private TextView tvInputTips;
	private TextView tvAvailable4TurnOut;
	/**
	 * Message codes: 2 and 3 are the account reply and its failure, 0 and 1 the turn-out reply and
	 * its failure.
	 */
	private static final int Code_SUCC_account = 2;
	private static final int Code_SUCC = 0;
	private static final int Code_FAIL = 1;
	private static final int Code_FAIL_account = 3;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code before the switch.
			dismissLoadingDialog();
			switch (msg.what) {
			case Code_SUCC_account:
				Response4Account account = (Response4Account) msg.obj;
				if (account.err_code == 0) {
					LogF.d(TAG, account.toString());
					updateView(account);
				}
				else if (account.err_code == 1004)
				{
					// On the account reply, 1004 opens the login screen from the dialog; on the
					// turn-out reply the same code restarts the app instead.
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4TurnOut.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
						
						@Override
						public void onclick() {
							Intent i = new Intent(Activity4TurnOut.this, Activity4Login.class);
							startActivity(i);
							
							
							
						}
					});
					dialog.show();
					
				}	
				else
				{
					showToast(account.msg);
				}
				break;
			case Code_SUCC:
				BaseResponseModel model = (BaseResponseModel) msg.obj;
				if (model.err_code == 0)
				{
					//jump to 转出成功界面
					Intent i = new Intent(Activity4TurnOut.this, Activity4TurnOutSuccess.class);
					// err_code 0 opens the success screen and finishes this one, so Back does not
					// return to the filled-in form.
					startActivity(i);
					finish();
					
				}	
				else if (model.err_code == 1004)
				{
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4TurnOut.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
						
						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4TurnOut.this);
						}
					});
					dialog.show();
					
				}	
				else if (model.err_code == 1007)
				{
					// err_code 1007 opens the account-opening screen and leaves this screen in
					// place.
					Intent i = new Intent(Activity4TurnOut.this,
							Activity4OpenAccount.class);
					startActivity(i);
					// 跳转至开户界面
				}	
				else
				{
					showToast(model.msg);
				}	
				
				break;
			case Code_FAIL_account:
				// Failures only show a toast, so the entered amount and the button state stay as
				// they were.
				showToast("服务器繁忙");
				break;
			case Code_FAIL:
				showToast("加载失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turn_out);
		actionBarTitle.setText("活期转出");
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		getAccountInfo();
	}

	private void initView() {
		tvInputTips = (TextView) findViewById(R.id.input_tips);
		tvAvailable4TurnOut = (TextView) findViewById(R.id.turn_out_which_card);
		turn_out_button = (Button) findViewById(R.id.turn_out_button);
		turn_out_button.setOnClickListener(this);
		// Stays off until the text watcher accepts an amount.
		turn_out_button.setEnabled(false);
		etInputNum = (EditText) findViewById(R.id.turn_out_edit);
		etInputNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text or a lone "." cannot be parsed, so both just disable the button.
				if (s.toString().length() > 0 && !".".equals(s.toString())) {
					float inputMoney = Float.parseFloat(s.toString());
					// 跳过 "可转出金额(元) " 前缀取出可转出金额
					float canTurnOut = Float.parseFloat(
							tvAvailable4TurnOut.getText().toString().substring(
									9));
					// With "可转出金额(元) 500.00" shown, skipping the 9 prefix characters gives
					// canTurnOut 500.0. Typing 600 disables the button with an error. If
					// min_limite is "100", typing 50 is also refused and 200 enables the button.
					// While min_limite is null, only the upper bound is checked.
					if (inputMoney > canTurnOut) {
						turn_out_button.setEnabled(false);
						etInputNum.setError("可转出金额不足");
					} else if (min_limite != null && inputMoney < Float.parseFloat(min_limite)) {
						turn_out_button.setEnabled(false);
						etInputNum.setError("最低转出限额为" + min_limite + "元");
					} else {
						turn_out_button.setEnabled(true);
					}
				} else {
					turn_out_button.setEnabled(false);
				}

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.turn_out_button:
			String url = Urls.CURRENT_TURNOUT_URL;
			// POST request; its listeners post Code_SUCC with the reply, or Code_FAIL, to
			// mHandler.
			GsonRequest<BaseResponseModel> request = new GsonRequest<BaseResponseModel>(
					Request.Method.POST,
					url,
					BaseResponseModel.class,
					new Response.Listener<BaseResponseModel>() {

						@Override
						public void onResponse(BaseResponseModel response) {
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
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// uid is added only when stored user info exists. amount is the field text as
					// typed, which the watcher has already accepted, since the button is enabled.
					Map<String, String> params = UIUtils
							.generateParams(Activity4TurnOut.this);
					Bean4UserInfo user = UIUtils
							.getUserInfo(Activity4TurnOut.this);
					if (user != null) {
						params.put("uid", user.id);
					}
					params.put("amount", etInputNum.getText().toString());
					return params;
				}
			};
			mRequestQueue.add(request);
			break;

		default:
			break;
		}

	}

	public void getAccountInfo() {
		showLoadingDialog(R.string.loading);
		// Creates the queue here if it is still null, so this method does not depend on onCreate's
		// queue.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(this);
		final Bean4UserInfo bean = UIUtils.getUserInfo(this);
		// Without stored user info no account request is sent.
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

	}

	/**
	 * Minimum turn-out amount, as text from the latest account reply; it stays null until a reply
	 * arrives.
	 */
	private String min_limite;

	protected void updateView(Response4Account account) {
		if (account != null && account.data != null) {
			// Saves the account data through UIUtils, then shows the minimum. The available amount
			// is written after a nine-character prefix that the text watcher strips again, so the
			// two strings must stay in step.
			UIUtils.setUserMoneyAccount(this, account.data);
			// 更新提示界面
			tvInputTips.setText("最低转出金额限度为" + account.data.mini_turnout_limit
					+ "元");
			min_limite = account.data.mini_turnout_limit;
			tvAvailable4TurnOut.setText("可转出金额(元) " + account.data.turnout_available);
		}
	}

}
