/*
 * Signs a user in with phone number and password, posting them to the login URL with a push client
 * id, the device model and the app version code. Replies go to a Handler, which stops the loading
 * spinner, stores the user info on success and opens the main entrance screen unless one is
 * already running. Leaving through the exit icon or the back key clears stored user info and
 * returns to the main screen the same way. Two other links open password recovery or registration.
 */
package com.pridatra.financial.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.igexin.sdk.PushManager;
import com.pridatra.financial.response.Response4Login;
import com.pridatra.financial.utils.GlobalActivityManageUtil;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.RotateImageView;

import java.util.List;
import java.util.Map;

public class Activity4Login extends BaseActivity implements View.OnClickListener {
	private static final String TAG = Activity4Login.class.getSimpleName();
	private EditText tvPhoneNum;
	private EditText tvPassword;
	private InputMethodManager mInputMethodManager;
	
	private View view4BarExit,view4ForgetPsd,view4Register;
	
	private RotateImageView ivLoading;
	
	private String mPhoneNum;
	private String mPassword;
	
	private CheckBox cbShowPsd;
	
	private TextView tvLoginBtn;
	
	private static final int request_code4ForgetPassword = 23;
	
	/**
	 * What mHandler receives: LOGIN_SUCC carries the parsed Response4Login in obj, and LOGIN_FAIL
	 * means the request itself failed.
	 */
	private static final int LOGIN_SUCC = 0;
	private static final int LOGIN_FAIL = 1;
	
	/**
	 * Filled in just before each login request; device_ver stays "0" when the package version
	 * cannot be read.
	 */
	private String client_id = "";
	private String device_os = "";
	private String device_ver = "0";
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The spinner animation stops for every message before the branch, so both outcomes
			// end the loading state.
			ivLoading.stopAnim();
			switch (msg.what) {
			case LOGIN_SUCC:
				Response4Login bean = (Response4Login) msg.obj;
				if (bean.err_code == 0) {
					LogF.d(TAG, bean.toString());
					showToast("登录成功");
					// The typed phone and password are copied into the returned user data before
					// it is saved, so the stored info holds them next to the server's fields.
					bean.data.userName = mPhoneNum;
                    bean.data.userPass = mPassword;
					UIUtils.setUserInfo(Activity4Login.this,
							bean.data);
					// RESULT_OK lets a caller that started this screen for a result see that
					// sign-in succeeded.
					setResult(RESULT_OK);
					openMainActivity();
					finish();
				} else {
					showToast(bean.msg);
					// A rejected login clears only the password field and hides the spinner,
					// keeping the phone number for another try.
					tvPassword.setText("");
					ivLoading.setVisibility(View.INVISIBLE);
				}
				break;
			case LOGIN_FAIL:
				ivLoading.setVisibility(View.INVISIBLE);
				showToast("服务器繁忙");
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The login layout has its own exit icon, so the shared action bar is hidden.
		actionbarView.setVisibility(View.GONE);
		mRequestQueue = Volley.newRequestQueue(Activity4Login.this);
		
		tvPhoneNum = (EditText) findViewById(R.id.id_tv_input_phone_num);
		tvPassword = (EditText) findViewById(R.id.id_tv_input_password);
		tvLoginBtn = (TextView) findViewById(R.id.id_login_btn);
		
		view4BarExit = findViewById(R.id.login_left_exit_pic);
		view4ForgetPsd = findViewById(R.id.logon_btn_forget_psd);
		view4Register = findViewById(R.id.logon_btn_register);
		ivLoading = (RotateImageView)findViewById(R.id.logon_loading);
		ivLoading.setVisibility(View.GONE);
		cbShowPsd = (CheckBox)findViewById(R.id.cb_showPswd);

		tvLoginBtn.setOnClickListener(this);
		view4BarExit.setOnClickListener(this);
		view4ForgetPsd.setOnClickListener(this);
		view4Register.setOnClickListener(this);

		mInputMethodManager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		
		// Slides the screen up from the bottom on entry; onDestroy sets the matching exit
		// animation.
		overridePendingTransition(R.anim.activity_bottom_2_up_show, 0);
		
		cbShowPsd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if(isChecked){
				    tvPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
				    tvPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
	}
	/**
	 * Looks through the activities tracked by GlobalActivityManageUtil and starts
	 * Activity4MainEntrance only when none of them is one, so leaving login never stacks a second
	 * main screen.
	 */
	public void openMainActivity(){
		
		List<Activity> activityList = GlobalActivityManageUtil.getInstance().getCurAllActivities();
		boolean openMainFlag = true;
		for(Activity item: activityList){
			if( item instanceof Activity4MainEntrance){
				openMainFlag = false;
				break;
			}
		}
		if(openMainFlag){
			Intent intent = new Intent(Activity4Login.this,
					Activity4MainEntrance.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_left_exit_pic:
			hideSoftKeyBoard(tvLoginBtn);
			// Leaving without logging in clears any saved user info before the main screen is
			// shown.
			UIUtils.clearUserInfo(Activity4Login.this);
			openMainActivity();
			finish();
			break;
		case R.id.id_login_btn:
			// The checks run in order: network, then phone, then password. Each failure shows a
			// toast and returns before the spinner starts, so nothing is sent.
			if (!UIUtils.isNetworkAvailable(this)) {
				showToast(R.string.net_work_bad);
				return;
			}
			mPhoneNum = tvPhoneNum.getText().toString();
			mPassword = tvPassword.getText().toString();
			if(TextUtils.isEmpty(mPhoneNum) || UIUtils.dealPhoneNum(mPhoneNum)==null){
				showToast("请输入正确的手机号");
				return;
			}
			if(TextUtils.isEmpty(mPassword)){
			    showToast("请输入密码");
			    return;
			}
				
			ivLoading.setVisibility(View.VISIBLE);
			ivLoading.startAnim();
			//隐藏软键盘
			hideSoftKeyBoard(tvLoginBtn);
			
			client_id = PushManager.getInstance().getClientid(Activity4Login.this);
			
			System.out.println("cliend_id   " + client_id);
			System.out.println("cliend_id   " + client_id);
			System.out.println("cliend_id   " + client_id);
			System.out.println("cliend_id   " + client_id);
			System.out.println("cliend_id   " + client_id);
			// A missing push client id is sent as an empty string instead of null.
			if(TextUtils.isEmpty(client_id)){
				client_id = "";
			}
			
	        device_os = Build.MODEL;
			
			device_ver = "0";
		
	        PackageManager pm = getPackageManager();  
	        try {
	            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);  
	            // versionCode is sent as text, so 12 becomes "12".
	            device_ver = pi.versionCode + "";
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();  
	        }  

			String url = Urls.LOGIN_URL;	
			GsonRequest<Response4Login> request = new GsonRequest<Response4Login>(
				Request.Method.POST,url, Response4Login.class, new Response.Listener<Response4Login>() {
							@Override
							public void onResponse(Response4Login response) {
								Message msg = mHandler.obtainMessage();
								msg.what = LOGIN_SUCC;
								msg.obj = response;
								mHandler.sendMessage(msg);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mHandler.sendEmptyMessage(LOGIN_FAIL);//请求服务器失败发的消息
							}
						}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = UIUtils.generateParams(Activity4Login.this);
						params.put("mobile", mPhoneNum);
						params.put("password", mPassword);
						params.put("client_id", client_id);
						params.put("device_os", device_os);
						params.put("device_ver", device_ver);
					    return params;
					}
				};
			mRequestQueue.add(request);
			break;
		case R.id.logon_btn_forget_psd:
			hideSoftKeyBoard(tvLoginBtn);
			Intent findPsdIntent = new Intent(this,
					Activity4ForgetPassword.class);
			startActivity(findPsdIntent);
			break;
		case R.id.logon_btn_register:
			hideSoftKeyBoard(tvLoginBtn);
			// The login screen closes itself and hands over to registration instead of staying
			// underneath it.
			finish();
			Intent intent = new Intent(this,
					Activity4RegisterAccount.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	};

	/**
	 * Closes the keyboard using the given view's window token; a null view does nothing.
	 */
	protected void hideSoftKeyBoard(View view){
		if(view!=null){
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	protected void showSoftKeyBoard(){
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so it acts like the exit icon: user info is cleared, the
		// main screen is ensured and this screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			UIUtils.clearUserInfo(Activity4Login.this);
			openMainActivity();
			finish();
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(R.anim.activity_up_2_bottom_show, 0);
	}
	
}
