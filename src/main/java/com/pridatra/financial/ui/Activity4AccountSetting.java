/*
 * Shows the signed-in user's account settings screen: onStart fetches the profile with Volley, and
 * updateView fills in the name, bound phone and verification status and stores the fresh user
 * info. Each Volley listener forwards its outcome to mHandler as a message whose what is one of
 * the six codes below, and handleMessage switches on that code to update views, show dialogs or
 * start screens. onClick routes each settings row to its screen. The gesture-password row first
 * re-checks the password through the login endpoint, the trade-password row fetches HTML to show,
 * and logout calls exitApp before clearing stored user data.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.igexin.sdk.PushManager;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.gesturelock.GestureEditActivity;
import com.pridatra.financial.response.BaseResponseModel;
import com.pridatra.financial.response.Response4HtmlStr;
import com.pridatra.financial.response.Response4Login;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.CommonDialog4Exit;
import com.pridatra.financial.views.Dialog4InputPassword;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.Map;

/**
 * 用户的个人账户设置
 */
public class Activity4AccountSetting extends BaseActivity implements View.OnClickListener {


	/**
	 * Shown in place of mScrollview when getDataFromNet finds no network; tapping it retries the
	 * fetch.
	 */
	private View viewRetryNetWork;

	/**
	 * 滚动容器
	 */
	private ScrollView mScrollview;

	private View mViewAboutApp;//关于我们

	private TextView tvUserName;
	private ImageView ivAvatar;
	private TextView tvBindPhoneNumber;// 绑定手机

	/**
	 * Set only by updateView from the profile response, so the help row does nothing until a
	 * profile fetch has succeeded.
	 */
	private String mUrl4Help;//帮助中心链接
	/**
	 * Refreshed from the stored money account on every tap of the invite row, not from the profile
	 * response.
	 */
	private String mUrl4InviteFriend;//邀请好友，一起理财
	
	private View view4PersonInfo;//个人资料
	private View view4AuthorizeResult;//实名认证
	private View view4BindPhone;// 绑定手机的容器

	private View view4ChangeGesturePsd;//手势密码

	private View view4ChangeTradePsd;// 修改交易密码

	private View view4ChangLoginPsd;// 修改登录密码

	private View view4InviteFriends;//邀请好友
	
	private View view4Help;//帮助中心

	private View view4Logout;// 安全退出

	private TextView tvAuthorizeResult;// 实名认证的状态
	
	private static final String TAG = Activity4AccountSetting.class
			.getSimpleName();

	/**
	 * Values of Message.what passed from the Volley listeners to mHandler; they must stay distinct
	 * because handleMessage switches on them. 0 and 1 are the outcome of the profile fetch.
	 */
	private static final int success_code = 0;

	private static final int failure_code = 1;
	
	/**
	 * Outcome of the password check started from the gesture-password row.
	 */
	private static final int success_check_account_code = 2;

	private static final int failure_check_account_code = 3;
	
	/**
	 * Outcome of the trade-password HTML request.
	 */
	private static final int success_deal_psd_account_code = 4;

	private static final int failure_deal_psd_account_code = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting_main);

		// The click handlers and request helpers add to mRequestQueue, so it is created before
		// initView; getDataFromNet also recreates it if it is null.
		mRequestQueue = Volley.newRequestQueue(this);

		initView();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every onStart, so the profile is fetched again each time the user comes back
		// from a screen opened here, for example after editing personal info.
		getDataFromNet();
	}

	
	/**
	 * Fetches the profile when the network is up, switching the scroll view back in and hiding the
	 * retry view; otherwise shows the retry view and a toast. The response or failure code goes to
	 * mHandler, and no view is touched from the listeners.
	 */
	private void getDataFromNet() {
		if(UIUtils.isNetworkAvailable(this)) {
			
			mScrollview.setVisibility(View.VISIBLE);
			viewRetryNetWork.setVisibility(View.GONE);
			
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this);
			}

			String url = Urls.PROFILE_URL;
			
			// Every request in this class starts from these common parameters; this one passes
			// them to the GsonRequest constructor, while the POST requests below supply them
			// through getParams.
			Map<String, String> params = UIUtils.generateParams(this);
					
			GsonRequest<Response4Login> request = new GsonRequest<Response4Login>(url,
					params, Response4Login.class,
					new Response.Listener<Response4Login>() {

						@Override
						public void onResponse(Response4Login response) {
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
					});
			
			mRequestQueue.add(request);
			
		}else{
			showToast(R.string.net_work_bad);
			viewRetryNetWork.setVisibility(View.VISIBLE);
			mScrollview.setVisibility(View.GONE);
		}
	}

	

	/**
	 * Looks up the views and registers this activity as the click listener on the settings rows.
	 * onClick tells the rows apart by view id, so the ids used here must match its cases.
	 */
	private void initView() {
		actionBarTitle.setText("账号设置");//标题
		
		mScrollview = (ScrollView) findViewById(R.id.sv_asmain_Scroller);
		
		viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
		
		mViewAboutApp = findViewById(R.id.rl_asmain_about);
		mViewAboutApp.setOnClickListener(this);

		view4PersonInfo = findViewById(R.id.rl_asmain_personal_info);
		view4AuthorizeResult = findViewById(R.id.rl_asmain_realname_authorized);
		view4BindPhone = findViewById(R.id.rl_asmain_bind_phone);
		view4ChangLoginPsd = findViewById(R.id.rl_asmain_login_psd);
		view4ChangeTradePsd = findViewById(R.id.rl_asmain_trade_psd);
		view4InviteFriends = findViewById(R.id.rl_asmain_suggest_to_friend);
		view4Help = findViewById(R.id.rl_asmain_help_center);
		view4ChangeGesturePsd = findViewById(R.id.rl_asmain_gesture_psd);//手势密码
		
		
		view4PersonInfo.setOnClickListener(this);
		view4AuthorizeResult.setOnClickListener(this);
		view4BindPhone.setOnClickListener(this);
		view4ChangLoginPsd.setOnClickListener(this);
		view4ChangeTradePsd.setOnClickListener(this);
		view4InviteFriends.setOnClickListener(this);
		view4Help.setOnClickListener(this);
		view4ChangeGesturePsd.setOnClickListener(this);//手势密码
		
		tvAuthorizeResult = (TextView) findViewById(R.id.tv_asmain_authorize_result);
		tvUserName = (TextView) findViewById(R.id.id_setting_username);
		tvBindPhoneNumber = (TextView) findViewById(R.id.tv_asmain_phone_num);

		view4PersonInfo.setOnClickListener(this);
		view4Logout = findViewById(R.id.tv_asmain_safety_logout);
		view4Logout.setOnClickListener(this);

		
		viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries only when the network is back; otherwise the tap is ignored and the
				// retry view stays.
				if (UIUtils.isNetworkAvailable(Activity4AccountSetting.this)) {
					getDataFromNet();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Some rows open a screen directly, while the gesture-password, trade-password and logout
		// rows first start a dialog or request.
		int id = v.getId();
		switch (id) {
		
		
		case R.id.rl_asmain_personal_info://个人资料
			Intent intent = new Intent(this, Activity4SettingPerInfo.class);
			startActivity(intent);
			
			break;
			
		case R.id.rl_asmain_realname_authorized:// 实名认证
			
			// Reads the locally stored money account, and the tap does nothing when none is
			// stored. When is_id_card is "1" only a toast is shown; otherwise the open-account
			// screen starts.
			Bean4Account mAccount = UIUtils.getUserMoneyAccount(this);
			
			if(mAccount != null ){
				
				if(mAccount.is_id_card.equals("1")){//已经验证了		
					showToast("您已经开通账户");				
				}else{
					Intent j = new Intent(this,Activity4ToOpenAccount.class);
					startActivity(j);				
				}	
			}
			
			break;
	
		case R.id.rl_asmain_login_psd:// 修改登录密码
			
			Intent i = new Intent(this,Activity4ResetPassword.class);
			startActivity(i);
			
			break;
		
			
		case R.id.rl_asmain_gesture_psd://手势密码
			// Uses the stored user info: the dialog shows its nickname, and the entered password
			// is checked together with its mobile number through goToCheckAccount.
			final Bean4UserInfo bean = UIUtils.getUserInfo(Activity4AccountSetting.this);
			Dialog4InputPassword dialog =  new Dialog4InputPassword(Activity4AccountSetting.this, bean.nickname);
			dialog.setListener(new Dialog4InputPassword.onClickSureBtnListener() {

				@Override
				public void onClickSure(String psd) {
					goToCheckAccount(bean.mobile, psd);
				}
			});
			dialog.show();
			
			break;	
			
		case R.id.rl_asmain_trade_psd:// 交易密码
			// Disabled so repeated taps cannot queue more requests while one is pending. mHandler
			// re-enables it when the answer arrives.
			view4ChangeTradePsd.setEnabled(false);
			goToChangeDealPsd();
			break;

		case R.id.rl_asmain_suggest_to_friend:// 推荐给朋友
			// The row does nothing when no account is stored or its invite_url is empty.
			Bean4Account account = UIUtils.getUserMoneyAccount(this);
			if(account != null){
				mUrl4InviteFriend = account.invite_url;	
				if(!TextUtils.isEmpty(mUrl4InviteFriend)){			
					 intent = new Intent(this,Activity4Webview.class);
					intent.putExtra("Title_PARAMS", "邀请给好友一起理财");
					intent.putExtra("URL_PARAMS", mUrl4InviteFriend);
					startActivity(intent);					
				}
			}
			
			break;
		case R.id.rl_asmain_about:// 关于
			intent = new Intent(this, Activity4AboutApp.class);
			startActivity(intent);
			
			break;
		case R.id.rl_asmain_help_center:// 帮助
			if(!TextUtils.isEmpty(mUrl4Help)){
				 intent = new Intent(this,Activity4Webview.class);
				intent.putExtra("Title_PARAMS", "帮助中心");
				intent.putExtra("URL_PARAMS", mUrl4Help);
				startActivity(intent);				
			}
			break;

		case R.id.tv_asmain_safety_logout:// 退出
			// The confirm callback runs exitApp first, so the logout request and its parameters
			// are built before clearUserInfo runs. After that it opens the main entrance and
			// finishes this screen. The logout outcome is only logged, so the local sign-out
			// happens whether or not the request succeeds.
			CommonDialog4Exit dialog4Exit = new CommonDialog4Exit(this);
			dialog4Exit.setListener(new CommonDialog4Exit.OnDialogBtnListener() {
				
				@Override
				public void onClick() {
							Activity4AccountSetting.this.exitApp();
							UIUtils.clearUserInfo(Activity4AccountSetting.this);
							Intent intent = new Intent(Activity4AccountSetting.this,Activity4MainEntrance.class);
							startActivity(intent);
							
							Activity4AccountSetting.this.finish();
				}
			});
			dialog4Exit.show();
		
				break;	

		default:
			break;
		}
	}
	


	/**
	 * Sends the logout request only when the network is available; otherwise nothing is sent. Both
	 * listeners only log, so no outcome reaches mHandler.
	 */
	public void exitApp() {
		if(UIUtils.isNetworkAvailable(this)){
		 
			String url = Urls.LOGOUT_URL;			
			Map<String, String> params = UIUtils.generateParams(this);
					
			GsonRequest<BaseResponseModel> request = new GsonRequest<BaseResponseModel>(url,
					params, BaseResponseModel.class,
					new Response.Listener<BaseResponseModel>() {

						@Override
						public void onResponse(BaseResponseModel response) {
							LogF.d(TAG, "用户退出apk --执行logout");
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							LogF.d(TAG, "用户退出apk --执行logout  onErrorResponse");
						}
					});
			mRequestQueue.add(request);

		}
	}

	/**
	 * POSTs the common parameters, supplied through getParams, to the trade-password endpoint. The
	 * reply reaches mHandler as code 4 or 5, and both of those cases re-enable the row that
	 * onClick disabled.
	 */
	private void goToChangeDealPsd(){
		
		String url = Urls.DEAL_PASSWORD_URL;
				
		GsonRequest<Response4HtmlStr> request = new GsonRequest<Response4HtmlStr>(Request.Method.POST, url,
				Response4HtmlStr.class,
				new Response.Listener<Response4HtmlStr>() {

					@Override
					public void onResponse(Response4HtmlStr response) {
						Message msg = mHandler.obtainMessage();
						msg.what = success_deal_psd_account_code;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(failure_deal_psd_account_code);
					}
				}){

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = UIUtils.generateParams(Activity4AccountSetting.this);
						return params;
					}
					
		};
		mRequestQueue.add(request);
	}
	/**
	 * Created in a field initializer during construction of the activity, so it is bound to the
	 * main thread's looper and the cases below can update views and start activities.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case success_code:
				Response4Login bean = (Response4Login) msg.obj;
				// err_code 0 fills the screen, 1004 shows a login-again dialog whose button
				// restarts the app, and any other code shows the server's msg.
				if(bean.err_code == 0){
					
					updateView(bean);//更新界面
					
				}else if (bean.err_code == 1004) {
					final Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4AccountSetting.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
						
						@Override
						public void onclick() {
							UIUtils.restartApp(Activity4AccountSetting.this);
						}
					});
					dialog.show();
				} else {
					showToast(bean.msg);
				}	
				
				break;
			// Any Volley error on the profile fetch; the screen keeps whatever it showed before.
			case failure_code:
				showToast("服务器繁忙");
				break;
				
				case failure_deal_psd_account_code:
					
					view4ChangeTradePsd.setEnabled(true);
					showToast("修改交易密码失败");
					
					break;
					
					case success_deal_psd_account_code:
						
						// err_code 0 opens the HTML screen with data.html, or without that extra
						// when data is null; 1004 offers the login screen; 1007 opens
						// Activity4OpenAccount; any other code shows the server's msg.
						Response4HtmlStr beanDealPsd = (Response4HtmlStr) msg.obj;
						view4ChangeTradePsd.setEnabled(true);
						if(beanDealPsd.err_code == 0){
							
							LogF.d(TAG, beanDealPsd.toString());
							Intent i = new Intent(Activity4AccountSetting.this,Activity4WebviewHtml.class);
							i.putExtra("Title_PARAMS", "修改交易密码");
							
							if(beanDealPsd.data != null){
								i.putExtra("Html_PARAMS", beanDealPsd.data.html);								
							}
							startActivity(i);
							
						}else if (beanDealPsd.err_code == 1004) {
							
							final Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4AccountSetting.this);
							dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
								
								@Override
								public void onclick() {
									Intent i = new Intent(Activity4AccountSetting.this,Activity4Login.class);
									startActivity(i);
								}
							});
							dialog.show();							
							
						} else {
							
							if(beanDealPsd.err_code == 1007){
								
								Intent j = new Intent(Activity4AccountSetting.this,Activity4OpenAccount.class);
								startActivity(j);
								
							}else {
								showToast(beanDealPsd.msg);
							}
						}
						
						break;
						
					case success_check_account_code:
						
						Response4Login rl = (Response4Login) msg.obj;
						
						
						// err_code 0 saves the returned user info over the stored one and then
						// opens the gesture editor; 1004 offers the login screen; other codes show
						// the server's msg.
						if(rl.err_code == 0){
							
							UIUtils.setUserInfo(Activity4AccountSetting.this, rl.data);
							
							Intent intent = new Intent(Activity4AccountSetting.this,
									GestureEditActivity.class);
							startActivity(intent);
							
						}else if (rl.err_code == 1004) {
							final Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4AccountSetting.this);
							dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
								
								@Override
								public void onclick() {
									Intent i = new Intent(Activity4AccountSetting.this,Activity4Login.class);
									startActivity(i);
								}
							});
							dialog.show();							
							
						} else {
							showToast(rl.msg);
							
						}
						
						break;
						
				// Reached for any Volley error from goToCheckAccount.
				case failure_check_account_code:
	
					showToast("输入密码错误");
					
					break;	
					
			default:
				break;
			}
		};
	};


	/**
	 * Does nothing when the response has no data. Otherwise it shows the nickname, keeps help_url
	 * for the help row, and copies the token from the stored user info into the fresh profile
	 * before saving it over the stored one. The phone and verification labels depend on whether
	 * their flag equals "1".
	 */
	protected void updateView(Response4Login bean) {
		if(bean.data != null){
			Bean4UserInfo per = bean.data;
			
			tvUserName.setText(per.nickname);
			
			mUrl4Help = per.help_url;
			
			Bean4UserInfo perSave = UIUtils.getUserInfo(Activity4AccountSetting.this);
			per.token = perSave.token;
			UIUtils.setUserInfo(Activity4AccountSetting.this, per);//更新本地用户信息,防止覆盖了Token
			
			if(per.is_mobile.equals("1")){//已经绑定手机号码
				tvBindPhoneNumber.setText(per.mobile);
			}else{
				tvBindPhoneNumber.setText("未绑定");
			}
			
			if(per.is_id_card.equals("1")){//已经验证了
				tvAuthorizeResult.setText("已开通");			
			}else{
				tvAuthorizeResult.setText("未验证");
			}
			
		}
	}

	/**
	 * Checks the entered password by POSTing it with the mobile number to the login endpoint.
	 * getParams adds mobile, password, the push client id from PushManager, the device model and a
	 * device_ver to the common parameters. The outcome reaches mHandler as code 2 or 3.
	 */
	public void goToCheckAccount(final String userName, final String psd) {
		 
		String url = Urls.LOGIN_URL;
		GsonRequest<Response4Login> request = new GsonRequest<Response4Login>(Request.Method.POST, url,
				Response4Login.class, new Response.Listener<Response4Login>() {
					@Override
					public void onResponse(Response4Login response) {
						Message msg = mHandler.obtainMessage();
						msg.what = success_check_account_code;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(failure_check_account_code);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = UIUtils.generateParams(Activity4AccountSetting.this);
				
				String client_id = PushManager.getInstance().getClientid(Activity4AccountSetting.this);
				String device_os = Build.MODEL;
				String device_ver = "0";
				
				params.put("mobile", userName);
				params.put("password", psd);
				params.put("client_id", client_id);
				params.put("device_os", device_os);
				params.put("device_ver", device_ver);
				return params;
			}
		};
		mRequestQueue.add(request);
	}
}
