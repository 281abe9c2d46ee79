/*
 * Runs a three-step password reset: the user enters a phone number, then the SMS code, then a new
 * password twice, with one step layout visible at a time. The first button checks the phone,
 * requests an SMS code and starts a 60-second resend countdown. The second button only checks that
 * a code was typed. The third checks the passwords and posts everything to the reset URL. Reset
 * replies go to a Handler, which reports the result and closes the screen on success. The request
 * queue is created in onCreate, before any button can send a request.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.response.BaseResponseModel;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;

import java.util.Map;

public class Activity4ForgetPassword extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mViewOne,mViewSecond,mViewThree;
	private EditText mEt_forget_phone_number,mEt_forget_verify_code,mEt_forget_set_new_password,mEt_forget_set_new_password_again;
	private TextView mBtnOne,mView4SendVerifyCode,mBtnSecond,mBtnThree;
	/**
	 * Countdown for the resend label; each code request replaces it with a new instance.
	 */
	private MyTimeCount mtc;
	/**
	 * Message codes for mHandler: CODE_SUCC carries the parsed response in obj, CODE_FAIL carries
	 * nothing.
	 */
	private static final int CODE_SUCC = 0;
	private static final int CODE_FAIL = 1;
	/**
	 * Kept in fields because the requests' getParams reads them later, when Volley builds the
	 * request body after onClick has returned.
	 */
	private String myPhone,msgCode,newPass,newPassAgain;
	private String msgCodeUrl = Urls.SENDMSGCODE_URL;
	private String resetPassUrl = Urls.FORGETPASSWORD_URL;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_SUCC:
				BaseResponseModel bean = (BaseResponseModel) msg.obj;
				// An err_code of 0 is the only success case; any other value shows the server's
				// msg and leaves the screen open so the user can try again.
				if(bean.err_code==0){
					showToast("修改密码成功");
					finish();
				}else{
					showToast(bean.msg);
				}
				break;
			case CODE_FAIL:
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
		setContentView(R.layout.activity_forget_password);
		actionBarTitle.setText("找回密码");
		// Both getMsgCode and resetPassword add to mRequestQueue, so it has to exist before
		// initView wires up the buttons.
		mRequestQueue = Volley.newRequestQueue(this);
		initView();
	}

	private void initView(){
		mViewOne = (RelativeLayout)findViewById(R.id.first_step);
		mEt_forget_phone_number=(EditText)findViewById(R.id.et_forget_phone_number);
		mBtnOne=(TextView)findViewById(R.id.tv_forget_one_btn);
		mViewSecond=(RelativeLayout)findViewById(R.id.secode_step);
		mEt_forget_verify_code=(EditText)findViewById(R.id.et_forget_verify_code);
		mView4SendVerifyCode=(TextView)findViewById(R.id.tv_send_verify_code);
		mBtnSecond=(TextView)findViewById(R.id.tv_forget_step_second);
		mViewThree=(RelativeLayout)findViewById(R.id.third_step);
		mEt_forget_set_new_password=(EditText)findViewById(R.id.et_forget_set_new_password);
		mEt_forget_set_new_password_again=(EditText)findViewById(R.id.et_forget_set_new_password_again);
		mBtnThree=(TextView)findViewById(R.id.tv_forget_three_btn);
		
		mViewOne.setVisibility(View.VISIBLE);
		mViewSecond.setVisibility(View.GONE);
		mViewThree.setVisibility(View.GONE);
		
		mBtnOne.setOnClickListener(this);
		mBtnSecond.setOnClickListener(this);
		mBtnThree.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_forget_one_btn:
			myPhone=mEt_forget_phone_number.getText().toString();
			// dealPhoneNum returning null marks the number as invalid; the break keeps the user on
			// step one and sends no code.
			if(myPhone==null||myPhone.equals("")||UIUtils.dealPhoneNum(myPhone)==null){
				mEt_forget_phone_number.setError("请输入合法手机号!");
				break;
			}
			getMsgCode();
			showSecondStep();
			// 60000 ms in 1000 ms ticks gives a 60-second countdown on the resend label.
			mtc = new MyTimeCount(60000,1000);
			mtc.start();
			break;
		case R.id.tv_send_verify_code:
			getMsgCode();
			mtc = new MyTimeCount(60000,1000);
			mtc.start();
			break;
		case R.id.tv_forget_step_second:
			msgCode=mEt_forget_verify_code.getText().toString();
			// Here the code is only checked for being non-empty; the server receives it as codekey
			// in the final step.
			if(msgCode==null||msgCode.equals("")){
				mEt_forget_verify_code.setError("请输入短信验证码!");
				break;
			}
			showThreeStep();
			break;
		case R.id.tv_forget_three_btn:
			newPass = mEt_forget_set_new_password.getText().toString();
			newPassAgain = mEt_forget_set_new_password_again.getText().toString();
			// Length must be 6 to 15 inclusive: a 5-character password is rejected and a
			// 15-character one passes.
			if(TextUtils.isEmpty(newPass)||newPass.length()<6||newPass.length()>15){
				mEt_forget_set_new_password.setError("请输入6-15位新密码");
				break;
			}
			if(TextUtils.isEmpty(newPassAgain)){
				mEt_forget_set_new_password_again.setError("请确认新密码");
				break;
			}
			if(!newPass.equals(newPassAgain)){
				// A mismatch clears only the confirmation field, so the user retypes it to match
				// the first.
				mEt_forget_set_new_password_again.setText("");
				mEt_forget_set_new_password_again.setError("两次输入密码不一致");
				break;
			}
			resetPassword();
			break;
		default:break;
		}
	}
	
	public void showSecondStep(){
		mViewOne.setVisibility(View.GONE);
		mViewSecond.setVisibility(View.VISIBLE);
		mViewThree.setVisibility(View.GONE);
		mEt_forget_verify_code.requestFocus();
	}
	
	public void showThreeStep(){
		mViewOne.setVisibility(View.GONE);
		mViewSecond.setVisibility(View.GONE);
		mViewThree.setVisibility(View.VISIBLE);
		mEt_forget_set_new_password.requestFocus();
	}
	
	/**
	 * 获取短信验证码
	 */
	private void getMsgCode() {
		// With no network no request is made, but onClick still moves to step two and starts the
		// countdown.
		if (!UIUtils.isNetworkAvailable(this)) {
			showToast("网络连接不可用，请检查您的网络！");
		} else {
			GsonRequest<BaseResponseModel> request = new GsonRequest<BaseResponseModel>(Request.Method.POST,msgCodeUrl, BaseResponseModel.class,
					new Response.Listener<BaseResponseModel>() {
						@Override
						public void onResponse(BaseResponseModel response) {}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = UIUtils
							.generateParams(Activity4ForgetPassword.this);
					params.put("mobile", myPhone);
					params.put("operate", "2");
					return params;
				}
			};
			mRequestQueue.add(request);
		}
	}
	
	/**
	 * 修改密码
	 */
	private void resetPassword() {
		if(!UIUtils.isNetworkAvailable(this)){
			showToast(R.string.net_work_bad);
			return;
		}
		// Both outcomes go through mHandler, which does all result handling: a parsed reply as
		// CODE_SUCC, any Volley error as CODE_FAIL.
		GsonRequest<BaseResponseModel> request = new GsonRequest<BaseResponseModel>(
				Request.Method.POST,resetPassUrl, BaseResponseModel.class, new Response.Listener<BaseResponseModel>() {
					@Override
					public void onResponse(BaseResponseModel response) {
						Message msg = Message.obtain();
						msg.what = CODE_SUCC;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(CODE_FAIL);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sends the phone, both password entries and the SMS code on top of the shared
				// parameters from generateParams.
				Map<String, String> params = UIUtils.generateParams(Activity4ForgetPassword.this);
				params.put("mobile", myPhone);
				params.put("newpassword", newPass);
				params.put("repassword", newPassAgain);
				params.put("codekey", msgCode);
				return params;
			}
		};
		mRequestQueue.add(request);
	}
	
	/**
	 * Drives the resend label: each tick shows the seconds left. When time runs out it restores
	 * the prompt text and attaches the activity's click listener, which makes the label respond to
	 * taps.
	 */
	class MyTimeCount extends CountDownTimer{

		public MyTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mView4SendVerifyCode.setClickable(false);
			// Integer division drops the fraction, so 59400 ms shows as 59.
			mView4SendVerifyCode.setText(new StringBuilder().append(millisUntilFinished/1000).append("秒后重发").toString());
		}

		@Override
		public void onFinish() {
			mView4SendVerifyCode.setText("点击重新发送");
			mView4SendVerifyCode.setOnClickListener(Activity4ForgetPassword.this);
		}
	}
}
