/*
 * Registration screen that collects a phone number, SMS verification code, password and invite
 * code, and sends two Volley POST requests: one asks for the code and one registers the user. Both
 * requests' listener callbacks do no UI work themselves; they wrap the result in a Message for
 * mHandler, which hides the spinner, re-enables the register button and reads the server's
 * err_code. A registration with err_code 0 saves the user data through UIUtils.setUserInfo and
 * moves on to GestureEditActivity. The back key, the exit view and the login view all open the
 * same abort dialog, whose confirm button goes to Activity4Login. The queue must exist before a
 * request is added, so onCreate creates it right after initView.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.gesturelock.GestureEditActivity;
import com.pridatra.financial.response.Response4Login;
import com.pridatra.financial.response.Response4VerifyCode;
import com.pridatra.financial.utils.MyCount4GetVerifyCode;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4AbortRegister;
import com.pridatra.financial.views.RotateImageView;

import java.util.Map;

public class Activity4RegisterAccount extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The two SUCCESS codes only mean a response arrived; whether the server accepted it is
	 * decided by err_code inside the handler.
	 */
	private static final int VERIFY_SUCCESS = 0;
	private static final int VERIFY_FAIL = 1;
	private static final int REGISTER_SUCCESS = 2;
	private static final int REGISTER_FAIL = 3;

	private TextView tvPhone, tvVerifyCode, tvPassword, tvInviteCode,
			btnRegister, btnGetVerifyCode;
	private MyCount4GetVerifyCode mc;
	private View view4Exit, view4Login;
	/**
	 * With the 1000 ms tick passed to the countdown, this gives 60 ticks before it finishes.
	 */
	private static final int COUNT_DOWN_MILLIS = 60000;
	private RotateImageView ivLoading;
	/**
	 * Set on each register click so the handler can attach the same phone and password to the user
	 * data it saves.
	 */
	private String phone, password;

	/**
	 * Callbacks post here, and every view change for the network results happens in handleMessage.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// This runs for every message, including verify-code results, so any reply or failure
			// clears the loading state.
			ivLoading.setVisibility(View.GONE);
			btnRegister.setEnabled(true);
			switch (msg.what) {
			case VERIFY_SUCCESS:
				Response4VerifyCode bean = (Response4VerifyCode) msg.obj;
				if (bean.err_code == 0) {
					showToast("发送验证码成功");
					// The countdown starts only on err_code 0, so a rejected send leaves the
					// get-code button as it was.
					mc.start();
				} else {
					showToast(bean.msg);
				}
				break;
			case VERIFY_FAIL:
				showToast("发送验证码失败");
				break;
			case REGISTER_SUCCESS:
				Response4Login user = (Response4Login) msg.obj;
				if (user.err_code == 0) { // 成功
					showToast("注册成功");
					// The typed credentials are attached to the returned data before saving, so
					// the stored record holds the phone and password used to register.
					user.data.userName = phone;
					user.data.userPass = password;
					UIUtils.setUserInfo(Activity4RegisterAccount.this, user.data);
					Intent i = new Intent(Activity4RegisterAccount.this,
							GestureEditActivity.class);
					startActivity(i);
					// Finishing removes the register screen, so going back from the gesture screen
					// does not return here.
					finish();
				} else {
					showToast(user.msg);
				}
				break;
			case REGISTER_FAIL:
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
		setContentView(R.layout.activity_register);
		initView();
		mRequestQueue = Volley.newRequestQueue(this);
		// Plays a bottom-to-top entrance animation; 0 means no animation for the outgoing
		// activity.
		overridePendingTransition(R.anim.activity_bottom_2_up_show, 0);
	}

	private void initView() {
		actionbarView.setVisibility(View.GONE);
		tvPhone = (TextView) findViewById(R.id.id_tv_input_phone_num);
		tvVerifyCode = (TextView) findViewById(R.id.id_tv_input_verify_code);
		tvPassword = (TextView) findViewById(R.id.id_tv_input_password);
		tvInviteCode = (TextView) findViewById(R.id.id_tv_input_invite_code);
		btnGetVerifyCode = (TextView) findViewById(R.id.tv_get_verify_code);
		btnRegister = (TextView) findViewById(R.id.id_register_btn);
		btnGetVerifyCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		view4Exit = findViewById(R.id.login_left_exit_pic);
		view4Login = findViewById(R.id.logon_btn_logon);
		view4Exit.setOnClickListener(this);
		view4Login.setOnClickListener(this);
		// The countdown is bound to the get-code button and runs 60 s in 1 s steps.
		mc = new MyCount4GetVerifyCode(btnGetVerifyCode, COUNT_DOWN_MILLIS, 1000);
		ivLoading = (RotateImageView) findViewById(R.id.logon_loading);
		ivLoading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_left_exit_pic:
			showWaringDialog();
			break;
		// 获取验证码
		case R.id.tv_get_verify_code:
			// A null from dealPhoneNum counts as invalid. The raw text must also be non-empty, so
			// both checks must pass before a code is requested.
			String phoneNum = UIUtils.dealPhoneNum(tvPhone.getText().toString());
			if (!TextUtils.isEmpty(tvPhone.getText().toString())
					&& phoneNum != null) {
				sendVerifyCode(phoneNum);
			} else {
				tvPhone.setError("请输入合法手机号");
			}
			break;
		// 注册
		case R.id.id_register_btn:
			phone = tvPhone.getText().toString();
			String verifyCode = tvVerifyCode.getText().toString();
			password = tvPassword.getText().toString();
			String inviteCode = tvInviteCode.getText().toString();
			// Checks run in order and stop at the first failure, which marks only that field.
			// Password length must be 6 to 15 inclusive: 5 characters is rejected, 15 accepted.
			if (TextUtils.isEmpty(phone)) {
				tvPhone.setError("请输入合法手机号");
				return;
			}
			if (TextUtils.isEmpty(verifyCode)) {
				tvVerifyCode.setError("请输入验证码");
				return;
			}
			if (TextUtils.isEmpty(password) || password.length() < 6
					|| password.length() > 15) {
				tvPassword.setError("请输入6-15位密码");
				return;
			}
			// The invite code is not validated and is sent even when empty.
			gotoRegisterUser(phone, verifyCode, password, inviteCode);
			break;
		case R.id.logon_btn_logon:
			showWaringDialog();
			break;

		default:
			break;
		}
	}

	public void sendVerifyCode(final String phoneNum) {
		// With no network only a toast is shown; no request is queued and the spinner stays
		// hidden.
		if (!UIUtils.isNetworkAvailable(this)) {
			showToast("网络连接不可用，请检查您的网络！");
		} else {
			String url = Urls.SENDMSGCODE_URL;
			GsonRequest<Response4VerifyCode> request = new GsonRequest<Response4VerifyCode>(
					Method.POST, url, Response4VerifyCode.class,
					new Response.Listener<Response4VerifyCode>() {

						@Override
						public void onResponse(Response4VerifyCode response) {
							Message msg = mHandler.obtainMessage();
							msg.what = VERIFY_SUCCESS;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Message msg = mHandler.obtainMessage();
							msg.what = VERIFY_FAIL;
							mHandler.sendMessage(msg);
						}
					}) {
				@Override
				protected java.util.Map<String, String> getParams()
						throws AuthFailureError {
					// The shared base parameters from UIUtils get the mobile number plus operate
					// set to "1".
					Map<String, String> params = UIUtils.generateParams(Activity4RegisterAccount.this);
					params.put("mobile", phoneNum);
					params.put("operate", "1");
					return params;
				};
			};
			mRequestQueue.add(request);
		}
	}

	public void gotoRegisterUser(final String phoneNum,
			final String verifyCode, final String password,
			final String inviteCode) {
		if (!UIUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_work_bad);
		} else {
			// The spinner shows and the button is disabled until the handler receives either
			// outcome, so the form cannot be submitted twice while a request is pending.
			ivLoading.setVisibility(View.VISIBLE);
			btnRegister.setEnabled(false);
			String url = Urls.REGISTER_URL;
			GsonRequest<Response4Login> request = new GsonRequest<Response4Login>(
					Method.POST, url, Response4Login.class,
					new Response.Listener<Response4Login>() {

						@Override
						public void onResponse(Response4Login response) {
							Message msg = mHandler.obtainMessage();
							msg.what = REGISTER_SUCCESS;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Message msg = mHandler.obtainMessage();
							msg.what = REGISTER_FAIL;
							mHandler.sendMessage(msg);
						}
					}) {
				@Override
				protected java.util.Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = UIUtils.generateParams(Activity4RegisterAccount.this);
					params.put("mobile", phoneNum);
					params.put("codekey", verifyCode);
					params.put("password", password);
					// The invite code goes out exactly as typed, possibly as an empty string.
					params.put("invitekey", inviteCode);
					return params;
				};
			};
			mRequestQueue.add(request);
		}
	}

	public void showWaringDialog() {
		// 显示放弃注册dialog
		Dialog4AbortRegister dialog = new Dialog4AbortRegister(this);
		// Confirming opens the login screen and finishes this one, dropping the partly filled
		// form.
		dialog.setListener(new Dialog4AbortRegister.OnClickOkBtnListener() {
			@Override
			public void onclick() {
				Intent intent = new Intent(Activity4RegisterAccount.this,
						Activity4Login.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press opens the dialog. Returning true consumes it, so
		// the default back handling never closes the screen directly.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			showWaringDialog();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the countdown from ticking against the button after the activity is
		// gone.
		if (mc != null)
			mc.cancel();
	}

}
