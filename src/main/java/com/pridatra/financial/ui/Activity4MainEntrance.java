/*
 * Hosts the app's four bottom tabs as fragments in one container. Each fragment is created the
 * first time its tab is chosen and is only hidden or shown after that. Checking a tab radio button
 * reaches onCheckedChanged, which maps the button id to a tab string and calls switchFragment. The
 * about-me tab needs a stored user; without one it launches login and replays the remembered click
 * when login returns OK. onResume re-checks the button for mCurrentFragmentTag and, with a
 * network, fetches account data whose Volley callbacks post to mHandler, so updateView runs on the
 * main thread.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.igexin.sdk.PushManager;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.fragment.FragmentAboutMe;
import com.pridatra.financial.fragment.FragmentDiscovery;
import com.pridatra.financial.fragment.FragmentFixDeposit;
import com.pridatra.financial.fragment.FragmentMoreChoice;
import com.pridatra.financial.response.BaseResponseModel;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.MyReceiver4NetWork;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4OpenAccount;
import com.umeng.update.UmengUpdateAgent;

import java.util.Map;

public class Activity4MainEntrance extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = Activity4MainEntrance.class.getSimpleName();

	/**
	 * Cache key for the open-account dialog; once any non-empty value is stored under it,
	 * updateView no longer shows that dialog.
	 */
	private static final String IS_DONT_ANNOY_ME_FLAG = "is_dont_annoy_me_flag";
	private FragmentFixDeposit mFixedDeposit;
	private FragmentMoreChoice mMoreChoice;
	private FragmentAboutMe mAboutme;
	private FragmentDiscovery mDiscoveryDeposit;
	private FragmentManager mFragmentManager;
	private RadioGroup radioGroup;
	private RadioButton rbFixDeposit, rbMoreChoice, rbDiscovery, rbAboutMe;
	/**
	 * Stays empty until the first switchFragment; onResume treats an empty or about-me tag the
	 * same way and picks a tab by login state.
	 */
	private String mCurrentFragmentTag = "";
	/**
	 * The tab button whose check was undone for lack of a login; onActivityResult clicks it again
	 * after a successful login and then clears it.
	 */
	private View viewToClick;
	/**
	 * True for the 2000 ms after a first back press; a second press inside that window finishes
	 * the activity.
	 */
	private boolean isExit;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so each create is paired with one
	 * destroy.
	 */
	private MyReceiver4NetWork myNetReceiver = new MyReceiver4NetWork();
	private static final int EXIT_APP = 1 ;
	private final static int Code_SUCC = 102;
	private final static int Code_FAIL = 103;

	/**
	 * Receives network results and the exit timer on the main thread; a Code_SUCC response with a
	 * non-zero err_code is dropped with no message to the user.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Code_SUCC:
					Response4Account bean = (Response4Account) msg.obj;
					if (bean.err_code == 0) {
						LogF.d(TAG, bean.toString());
						updateView(bean);
					}
					break;
				case Code_FAIL:
					showToast("服务器繁忙");
					break;
				case EXIT_APP:
					// Sent with a 2000 ms delay by exit(), so a later single back press only shows
					// the warning again.
					isExit = false;
					break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout);
		PushManager.getInstance().initialize(this.getApplicationContext());
		actionbarView.setVisibility(View.GONE);
		mRequestQueue = Volley.newRequestQueue(this);
		mFragmentManager = getSupportFragmentManager();

		rbFixDeposit = (RadioButton) findViewById(R.id.rb_tab_fix_deposit);
		rbMoreChoice = (RadioButton) findViewById(R.id.rb_tab_more_choice);
		rbDiscovery = (RadioButton) findViewById(R.id.rb_tab_discovery);
		rbAboutMe = (RadioButton) findViewById(R.id.rb_tab_aboutme);
		rbFixDeposit.setOnCheckedChangeListener(this);
		rbMoreChoice.setOnCheckedChangeListener(this);
		rbDiscovery.setOnCheckedChangeListener(this);
		rbAboutMe.setOnCheckedChangeListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.rg_tabs);
		// Calls the listener directly so the fixed-deposit fragment is added at startup; onResume
		// then checks its button, which only shows the existing instance.
		onCheckedChanged(rbFixDeposit, true);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myNetReceiver, mFilter);
	}
	@Override
	public void onResume() {
		super.onResume();
		UmengUpdateAgent.update(this);
		// Clearing first makes the following setChecked(true) a real change even for the tab
		// already selected, so the listener fires and switchFragment runs again; the uncheck
		// events from clearCheck return early in onCheckedChanged.
		radioGroup.clearCheck();
		if (mCurrentFragmentTag.equals(getString(R.string.tab_fix_deposit))) {
			rbFixDeposit.setChecked(true);
			rbAboutMe.setChecked(false);
			rbMoreChoice.setChecked(false);
			rbDiscovery.setChecked(false);
		} else if (mCurrentFragmentTag.equals(getString(R.string.tab_more_choice))) {
			rbAboutMe.setChecked(false);
			rbMoreChoice.setChecked(true);
			rbDiscovery.setChecked(false);
			rbFixDeposit.setChecked(false);
		} else if (mCurrentFragmentTag.equals(getString(R.string.tab_discovery))) {
			rbAboutMe.setChecked(false);
			rbMoreChoice.setChecked(false);
			rbDiscovery.setChecked(true);
			rbFixDeposit.setChecked(false);
		} else {
			// Reached for an empty tag or the about-me tag: with a stored user about-me is
			// reselected; without one fixed-deposit is chosen, so login is not forced on resume.
			Bean4UserInfo user = UIUtils.getUserInfo(this);
			if (user == null) {
				rbFixDeposit.setChecked(true);
				rbAboutMe.setChecked(false);
				rbMoreChoice.setChecked(false);
				rbDiscovery.setChecked(false);
			} else {
				rbMoreChoice.setChecked(false);
				rbDiscovery.setChecked(false);
				rbFixDeposit.setChecked(false);
				rbAboutMe.setChecked(true);
			}
		}
		// getAccountInfo checks the network itself but toasts when offline; testing here first
		// keeps each offline resume silent.
		if(UIUtils.isNetworkAvailable(this)){
			getAccountInfo();
		}

	}

	/**
	 * 切换fragment
	 * 
	 * @param tag
	 */
	private void switchFragment(String tag) {
		// Recorded even when the tag matches no tab, in which case every fragment ends up hidden.
		mCurrentFragmentTag = tag;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hiding every existing fragment first leaves only the chosen one visible after commit.
		hideFragments(transaction);
		if (getString(R.string.tab_fix_deposit).equals(tag)) {
			if (mFixedDeposit == null) {
				// The first visit creates and adds the fragment; later visits show the same
				// instance, so its view state survives tab switches.
				mFixedDeposit = FragmentFixDeposit.newInstance(tag);
				transaction.add(R.id.sliding_layer_frame_right, mFixedDeposit);
			} else {
				transaction.show(mFixedDeposit);
			}
		} else if (getString(R.string.tab_more_choice).equals(tag)) {
			if (mMoreChoice == null) {
				mMoreChoice = FragmentMoreChoice.newInstance(tag);
				transaction.add(R.id.sliding_layer_frame_right, mMoreChoice);
			} else {
				transaction.show(mMoreChoice);
			}
		} else if (getString(R.string.tab_discovery).equals(tag)) {
			if (mDiscoveryDeposit == null) {
				mDiscoveryDeposit = FragmentDiscovery.newInstance(tag);
				transaction.add(R.id.sliding_layer_frame_right, mDiscoveryDeposit);
			} else {
				transaction.show(mDiscoveryDeposit);
			}
		} else if (getString(R.string.tab_about_me).equals(tag)) {
			if (mAboutme == null) {
				mAboutme = FragmentAboutMe.newInstance(tag);
				transaction.add(R.id.sliding_layer_frame_right, mAboutme);
			} else {
				transaction.show(mAboutme);
			}
		}
		// Allows the commit after the activity state has been saved, such as during
		// onActivityResult; the change may then be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (mFixedDeposit != null) {
			transaction.hide(mFixedDeposit);
		}
		if (mMoreChoice != null) {
			transaction.hide(mMoreChoice);
		}
		if (mDiscoveryDeposit != null) {
			transaction.hide(mDiscoveryDeposit);
		}
		if (mAboutme != null) {
			transaction.hide(mAboutme);
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecks also arrive here, from the radio group and from clearCheck; only the newly
		// checked button acts.
		if (!isChecked) {
			return;
		}
		Log.i("way", "mCurrentFragmentTag = " + mCurrentFragmentTag);
		switch (buttonView.getId()) {
		case R.id.rb_tab_fix_deposit:
			switchFragment(getString(R.string.tab_fix_deposit));
			break;
		case R.id.rb_tab_more_choice:
			switchFragment(getString(R.string.tab_more_choice));
			break;
		case R.id.rb_tab_discovery:
			switchFragment(getString(R.string.tab_discovery));
			break;
		case R.id.rb_tab_aboutme:
			// 判断下用户是否已经登录
			Bean4UserInfo userInfo = UIUtils.getUserInfo(this);
			if (userInfo == null) {
				// 记住点击的按钮，登录成功后再切换过去
				viewToClick = buttonView;
				// Unchecking fires this listener again with false, which returns at once; request
				// code 90 is the one onActivityResult matches to replay the click.
				rbAboutMe.setChecked(false);
				Intent intent = new Intent(Activity4MainEntrance.this, Activity4Login.class);
				startActivityForResult(intent, 90);
				return;
			}
			switchFragment(getString(R.string.tab_about_me));
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// performClick checks the remembered button, and its handler now finds a
		// user. The tag is set afterwards so that the onResume that follows keeps the about-me
		// tab.
		if (resultCode == RESULT_OK && requestCode == 90) {
			// works for login ok
			if (viewToClick != null) {
				viewToClick.performClick();
				viewToClick = null;
				mCurrentFragmentTag = getString(R.string.tab_about_me);
			}
		}
	}

	/**
	 * Starts login without a result, so no tab click is replayed afterwards.
	 */
	public void goToLogin() {
		Intent intent = new Intent(Activity4MainEntrance.this, Activity4Login.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isPressedBackKey = false;
		// The back key goes only to exit() and super.onKeyDown is not called for it, so the
		// default back handling there is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			isPressedBackKey = false;
		} else {
			isPressedBackKey = super.onKeyDown(keyCode, event);
		}
		return isPressedBackKey;
	}

	/**
	 * Two-press exit: the first press arms isExit and schedules its reset, and a press before the
	 * reset clears the cached home-press time, broadcasts the custom exit action and finishes.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Message msg = mHandler.obtainMessage();
			msg.what = EXIT_APP;
			mHandler.sendMessageDelayed(msg, 2000);
		} else {
			mCache.remove("last_home_press_time");
			Intent intent = new Intent();
			intent.setAction("EXIT_FLAG_ACTION");
			sendBroadcast(intent);
			finish();
		}
	}

	/**
	 * Sends a logout request only with a network and a stored user; both callbacks just log, so
	 * nothing waits on the result.
	 */
	public void exitApp() {
		if(!UIUtils.isNetworkAvailable(this))return;
		Bean4UserInfo userInfo = UIUtils.getUserInfo(this);
		if(userInfo==null)return;
		String url = Urls.LOGOUT_URL;
		Map<String, String> params = UIUtils.generateParams(this);
		GsonRequest<BaseResponseModel> request = 
				new GsonRequest<BaseResponseModel>(url, params, BaseResponseModel.class, new Response.Listener<BaseResponseModel>() {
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
	
	/**
	 * Checking fires onCheckedChanged, so this still goes through the login check for the about-me
	 * tab.
	 */
	public void checkTabMe() {
		rbAboutMe.setChecked(true);
	}

	public void checkTabMoreChoice() {
		rbMoreChoice.setChecked(true);
	}
	/**
	 * Runs only when data is present: it stores the money account, copies is_id_card into the
	 * saved user, and may offer the open-account dialog.
	 */
	protected void updateView(Response4Account bean) {
		if (bean.data != null) {
			String flag = mCache.getAsString(IS_DONT_ANNOY_ME_FLAG);
			// 更新用户资金账户
			UIUtils.setUserMoneyAccount(this, bean.data);
			// 更新用户身份证审核状态
			Bean4UserInfo userInfo = UIUtils.getUserInfo(this);
			userInfo.is_id_card = bean.data.is_id_card;
			UIUtils.setUserInfo(this, userInfo);
			// is_id_card 为 "0" 且用户未选择不再提示时，弹框让用户开户
			if (bean.data.is_id_card.equals("0") && TextUtils.isEmpty(flag)) {
				Dialog4OpenAccount dialog = new Dialog4OpenAccount(this);
				dialog.setListener(new Dialog4OpenAccount.OnClickOkBtnListener() {

					@Override
					public void onclickOk() {
						Intent i = new Intent(Activity4MainEntrance.this, Activity4OpenAccount.class);
						startActivity(i);
					}

					@Override
					public void onClickReject() {
					}

					@Override
					public void onClickDontAnnoyMe() {
						// Any non-empty value stops the dialog on later account refreshes.
						mCache.put(IS_DONT_ANNOY_ME_FLAG, "annoying");
					}
				});
				dialog.show();
			}
		}

	}

	/**
	 * Shows a toast when offline and sends nothing without a stored user; both outcomes reach
	 * mHandler as Code_SUCC or Code_FAIL.
	 */
	public void getAccountInfo() {
		if (!UIUtils.isNetworkAvailable(this)) {
			showToast(R.string.net_work_bad);
			return;
		}
		Bean4UserInfo bean = UIUtils.getUserInfo(this);
		if (bean != null) {
			String url = Urls.ACCOUNT_URL;
			Map<String, String> params = UIUtils.generateParams(this);
			GsonRequest<Response4Account> request = new GsonRequest<Response4Account>(url, params, Response4Account.class,
					new Response.Listener<Response4Account>() {
						@Override
						public void onResponse(Response4Account response) {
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
					});
			mRequestQueue.add(request);
		}
	}

	/**
	 * Unregisters the receiver that onCreate registered.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 注销掉监听网络变化的广播
		if (myNetReceiver != null) {
			unregisterReceiver(myNetReceiver);
		}
	};
}
