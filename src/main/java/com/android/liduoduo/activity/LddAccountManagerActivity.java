/*
 * Account settings screen: it shows the masked phone number, real name, ID number and escrow
 * status, and sends each row tap to the gesture lock, recharge, withdraw, password, bank card,
 * escrow or logout flow. Most money and password actions first check the stored identity string;
 * when it is empty they open the real-name screen with request code 774 and finish this screen. A
 * recharge is split across calls: the tap opens RechargeDialog and sets rechargeRequested,
 * setOrderNo stores the order number, and onResume submits once both are present. onResume also
 * rereads the stored gesture password to decide the switch state.
 */
package com.android.liduoduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.callback.OrderNoCallback;
import com.android.liduoduo.gusturelock.LockActivity;
import com.android.liduoduo.gusturelock.LockSetupActivity;
import com.android.liduoduo.model.BindBankModel;
import com.android.liduoduo.model.MyAccount;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.util.LogUtil;
import com.android.liduoduo.util.UserInfoStore;
import com.android.liduoduo.widgets.PaymentResultListener;
import com.android.liduoduo.widgets.RechargeDialog;
import com.android.xiongmaojinfu.R;

/**
 * @desc 主要功能 : 展示账户信息，允许开启/修改手势密码，修改登陆密码，设置交易密码，绑定银行卡，充值，提现，退出
 * */
public class LddAccountManagerActivity extends LddBaseActivity implements View.OnClickListener, OrderNoCallback, PaymentResultListener {
	private RelativeLayout accountLayout;
	private RelativeLayout escrowLayout;
	private RelativeLayout realNameLayout;
    private RelativeLayout idCardLayout;
    private RelativeLayout bankCardLayout;
    private RelativeLayout rechargeLayout;
    private RelativeLayout withdrawLayout;
    
    private RelativeLayout changeLoginPwdLayout;
    private RelativeLayout setTradePwdLayout;
    
    
    private RelativeLayout enableGestureLayout;
    private RelativeLayout changeGestureLayout;
    
    private RelativeLayout logoutLayout;
    
    
    
    /**
     * Mirrors whether a gesture password is stored; it is set in onResume, cleared on a 775
     * result, and decides which lock screen the enable row opens.
     */
    private boolean gestureEnabled;
    
    
    ImageView gestureSwitchImg;
    ImageView bankImg;
    ImageView escrowImg;
    
    TextView escrowStatusText;
    TextView realNameValueText;
    TextView idCardValueText;
    TextView bankValueText;
    TextView accountValueText;
    
    /**
     * Sent as the "bankmodel" extra to the bank card screen.
     */
    BindBankModel bankModel;
    /**
     * Comes from the "account_model" extra in onCreate and is read for the escrow id and the
     * available balance.
     */
    MyAccount account;
    private String maskedName = "";
    /**
     * Set when the recharge dialog opens; together with a non-empty orderNo it makes onResume
     * submit the recharge.
     */
    boolean rechargeRequested = false;
    /**
     * Filled through setOrderNo; an empty value blocks submitRecharge in onResume.
     */
    public String orderNo = "";
    int pendingCode = 0;
    
	
	/**
	 * With identity info stored, it queries the account asynchronously and passes the code on to
	 * WithdrawCheckHandler; the withdraw row passes 547.
	 */
	private void tryWithdraw(int code) {
		if(UserInfoStore.getInstance(getContext()).getIdentityInfo().equals("")) {
			Toast.makeText(getContext(), "请先开通托管账户", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(LddAccountManagerActivity.this,LddShimingrenzhengActivity.class);		//跳转到实名认证页面
			startActivityForResult(intent, 774);
			finish();
		}else {
			ApiClient.getInstance(getContext()).queryAccount(new WithdrawCheckHandler(this,this,code));
		}
	}
	
	/**
	 * Keeps the last four characters, e.g. "6222021234567890" gives "尾号:7890"; input shorter than
	 * four characters throws.
	 */
	final String maskCardTail(String orig) {
		String bankWeihao="尾号:"+orig.substring(orig.length()-4, orig.length());
		return bankWeihao;
	}
	
	/**
	 * Keeps only the last character, e.g. "张三丰" gives "**丰"; an empty string throws.
	 */
	private String maskLastDigit(String orig) {
		String result = "**"+orig.substring(orig.length()-1);
		return result;
	}
	
	/**
	 * First three plus "****" plus last four, e.g. "110101199001011234" gives "110****1234"; it
	 * needs at least four characters, and "1234" gives "123****1234".
	 */
	private String maskIdNumber(String orig) {
		String result = orig.substring(0, 3)+"****"+orig.substring(orig.length()-4,orig.length());
		return result;
	}
    
    
    
	/**
	 * @desc 获取组件
	 */
	private void initViews() {
		accountLayout = (RelativeLayout) findViewById(R.id.account_manager_zhanghu_lay);
		escrowLayout = (RelativeLayout) findViewById(R.id.account_manager_kaitongtuoguanzhanghu_lay);
		realNameLayout = (RelativeLayout) findViewById(R.id.account_manager_shimingrenzheng_lay);
		idCardLayout = (RelativeLayout) findViewById(R.id.account_manager_shenfenzheng_lay);
		bankCardLayout = (RelativeLayout) findViewById(R.id.account_manager_yinhangkaguanli_lay);
		rechargeLayout = (RelativeLayout) findViewById(R.id.account_manager_chongzhi_lay);
		withdrawLayout = (RelativeLayout) findViewById(R.id.account_manager_quxian_lay);
		changeLoginPwdLayout = (RelativeLayout) findViewById(R.id.account_manager_xiugaidenglumima_lay);
		setTradePwdLayout = (RelativeLayout) findViewById(R.id.account_manager_shezhijiaoyimima_lay);
		enableGestureLayout = (RelativeLayout) findViewById(R.id.account_manager_kaiqishoushimima_lay);
		changeGestureLayout = (RelativeLayout) findViewById(R.id.account_manager_xiugaishoushimima_lay);
		logoutLayout =(RelativeLayout) findViewById(R.id.account_manager_logout_lay);
		
		gestureSwitchImg = (ImageView) findViewById(R.id.account_manager_kaiqishoushimima_right_img);
		escrowImg = (ImageView) findViewById(R.id.account_manager_yibaozhanghu_right_img);
		
		
		realNameValueText = (TextView) findViewById(R.id.account_manager_shimingrenzheng_value_text);
		escrowStatusText = (TextView) findViewById(R.id.account_manager_yibaozhanghu_value_text);
		accountValueText = (TextView) findViewById(R.id.account_manager_zhanghu_value_text);
		idCardValueText = (TextView) findViewById(R.id.account_manager_shenfenzheng_value_text);
		
		bankImg =  (ImageView) findViewById(R.id.account_manager_yinhangkaguanli_right_img);
		bankValueText = (TextView) findViewById(R.id.account_manager_bindbank_value_text);
		
		
		
		String phoneNumber = UserInfoStore.getInstance(getContext()).getPhoneNumber();
		
		
		// First three and last two digits, e.g. "13812345678" shows as "138****78"; a number
		// shorter than three characters throws here.
		accountValueText.setText(phoneNumber.substring(0, 3)+"****"+phoneNumber.substring(phoneNumber.length()-2, phoneNumber.length()));
		
		
		
		
	}
	
	/**
	 * Every row found in initViews is routed to onClick except the ID card row.
	 */
	private void setClickListeners()
	{
		
		accountLayout.setOnClickListener(this);
		escrowLayout.setOnClickListener(this);
		realNameLayout.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		withdrawLayout.setOnClickListener(this);
		changeLoginPwdLayout.setOnClickListener(this);
		setTradePwdLayout.setOnClickListener(this);
		enableGestureLayout.setOnClickListener(this);
		changeGestureLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);;
	}
	
	/**
	 * Sends "RECHARGE" with the current orderNo; onResume calls it only after a dialog was opened
	 * and an order number arrived.
	 */
	private void submitRecharge() {
		ApiClient.getInstance(this).requestEbaoService("RECHARGE", orderNo,new RechargeOrderHandler(this,this));
		
	}
	
	
	
	
	

	/**
	 * @desc 打开银行卡管理界面
	 */
	private void openBankCardManager() {
		Intent intent = new Intent(this,LddBangdingyinhangkaActivity.class);
		intent.putExtra("bankmodel",bankModel);
		// A RESULT_OK for 777 makes onActivityResult finish this screen as well.
		startActivityForResult(intent, 777);
	}

	private void refreshAccountInfo() {
		// Runs from onCreate and again on every onResume, so the handler sees fresh account data
		// each time the screen returns.
		ApiClient.getInstance(getContext()).queryAccount(new AccountInfoHandler(this,this));
		
	}
	
	private void refreshIdentityInfo() {
		try {
			String jsonStr = UserInfoStore.getInstance(getContext()).getIdentityInfo();
			LogUtil.info("sam.log","shenfenxinxi...:"+!TextUtils.isEmpty(jsonStr));
			
			// stored as "name@idNumber"
			if(!jsonStr.equals("")) {
				// E.g. "张三@110101199001011234" shows "**三" and "110****1234"; a string without "@"
				// throws at index 1, and a null string throws at equals; both are caught and
				// logged, leaving the texts unchanged.
				String[] jsonArray = jsonStr.split("@");
				String name = jsonArray[0];
				maskedName = maskLastDigit(name);
				String idNumber = jsonArray[1];
				String maskedIDNumber = maskIdNumber(idNumber);
				realNameValueText.setText(maskedName);
				idCardValueText.setText(maskedIDNumber);
			}
			
			
		}catch(Exception e) {
			Log.v("1234", "这里跑出的异常吗？："+e);
			e.printStackTrace();
		}
		
		
	}
	
	private void refreshEscrowStatus() {
		try {
			
			
			// If account or its ebaoAccount is null, this line throws first and the catch disables
			// the escrow row without touching its text.
			LogUtil.info("sam.log", "account..id...--------:"+account.ebaoAccount.id);
			if(!TextUtils.isEmpty(account.ebaoAccount.id)) {
				
				
				// An escrow id means the account is already opened, so the row is disabled and its
				// arrow hidden to stop re-opening.
				escrowStatusText.setText("已开通");
				escrowLayout.setClickable(false);
				escrowLayout.setEnabled(false);
				escrowImg.setVisibility(View.GONE);
				
			}else {
				escrowStatusText.setText("");
			}
		}catch(Exception e) {
			escrowLayout.setClickable(false);
			escrowLayout.setEnabled(false);
			e.printStackTrace();
		}
		
	}
	
	private void logout() {
		ApiClient.getInstance(this).logout(new LogoutHandler(this, getContext()));
	}
	
	
	@Override
	protected void beforeInit() {
		super.beforeInit();
		actionBar.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("账户设置");
		
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes tie each startActivityForResult here to its outcome; only RESULT_OK acts,
		// and 774, 776 and 777 all end by finishing this screen.
		switch (requestCode) {
		case 774:		//托管实名认证绑定资料成功
			if(resultCode == RESULT_OK) {
				refreshIdentityInfo();									//刷新身份证信息
				Log.v("1234", "RESULT_OK");
				finish();
			}
			break;
		// 775 returns from LockActivity started by the enable row while the gesture lock was on;
		// success turns the lock off and hides the change row.
		case 775:
			
			if(resultCode == RESULT_OK) {
				changeGestureLayout.setVisibility(View.GONE);
				UserInfoStore.getInstance(getContext()).clearGesturePassword();
				gestureEnabled = false;
				gestureSwitchImg.setBackgroundResource(R.drawable.shoushimima_stop_icon);
				Toast.makeText(this, "手势密码关闭", Toast.LENGTH_LONG).show();
			}
			break;
		case 776:			
			if(resultCode == RESULT_OK) {
				finish();
				
			}
			break;
		case 777:			
			if(resultCode == RESULT_OK) {
				finish();
				
			}
			break;
		default:
			break;
		
		}
		
		
	}
	
	
	@Override
	public void onClick(View v) {
		LogUtil.verbose("sam.log", "account  manager..click.."+v.getId());
		switch(v.getId()) {
		
		case R.id.account_manager_kaiqishoushimima_lay:
			
			// The row toggles: when on, LockActivity must confirm before switching off; when off,
			// LockSetupActivity is started without a result, and onResume picks up the new
			// password.
			if(gestureEnabled) {
				Intent intent = new Intent(LddAccountManagerActivity.this, LockActivity.class);
				intent.putExtra("START_TYPE", 775);
				startActivityForResult(intent, 775);
			}else {
				Intent intent = new Intent(LddAccountManagerActivity.this,LockSetupActivity.class);
				startActivity(intent);
			}
			
			break;
			
		case R.id.account_manager_chongzhi_lay:
			if(UserInfoStore.getInstance(getContext()).getIdentityInfo().equals("")) {
				Toast.makeText(this, "请先开通托管账户", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(LddAccountManagerActivity.this,LddShimingrenzhengActivity.class);		//跳转到实名认证页面
				startActivityForResult(intent, 774);
				finish();
				// Returning here skips the recharge dialog entirely.
				return;
			}
			// Stays "0" when account, ebaoAccount or available is missing; a null chain throws and
			// is caught.
			String avaliableMoney = "0";
			try {
				if(account.ebaoAccount.available == null) {
					
				}else {
					avaliableMoney = account.ebaoAccount.available;
				}
			}catch(Exception e) {
				LogUtil.info("sam.log", "chonghzi....==------");
				e.printStackTrace();
			}
					
			// Set before the dialog shows, so the next onResume can submit once setOrderNo has
			// supplied a number.
			rechargeRequested = true;
			RechargeDialog dialog = new RechargeDialog(getContext(),avaliableMoney);
			dialog.setPaymentResultListener(this);
			dialog.show();
			
			
			break;
		case R.id.account_manager_quxian_lay:
			tryWithdraw(547);
			break;
			
		case R.id.account_manager_xiugaishoushimima_lay:
			Intent intent1 = new Intent(LddAccountManagerActivity.this, LockActivity.class);
			// START_TYPE 773 opens the lock screen for changing the gesture, with no result
			// expected here.
			intent1.putExtra("START_TYPE", 773);
			startActivity(intent1);
			break;
		case R.id.account_manager_shezhijiaoyimima_lay:
			if(UserInfoStore.getInstance(getContext()).getIdentityInfo().equals("")) {
				Toast.makeText(getContext(), "请先开通托管账户", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(LddAccountManagerActivity.this,LddShimingrenzhengActivity.class);		//跳转到实名认证页面
				startActivityForResult(intent, 774);
				finish();
			}else  {
				startActivity(new Intent(LddAccountManagerActivity.this,LddSetJiaoyiPwdActivity.class));
			}
			break;
		case R.id.account_manager_xiugaidenglumima_lay:
			startActivity(new Intent(this,LddChangeLoginPwdActivity.class));
			break;
		case R.id.account_manager_logout_lay:
			LogUtil.debug("sam.log", "logout..");
			logout();
			break;
		case R.id.account_manager_yinhangkaguanli_lay:
			if(UserInfoStore.getInstance(getContext()).getIdentityInfo().equals("")) {
				Toast.makeText(getContext(), "请先开通托管账户", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(LddAccountManagerActivity.this,LddShimingrenzhengActivity.class);		//跳转到实名认证页面
				startActivityForResult(intent, 774);
				finish();
			}else {
				openBankCardManager();
			}
			
			
			
			
			break;                                        
		case R.id.account_manager_kaitongtuoguanzhanghu_lay:
			
			// Always goes to real-name setup; refreshEscrowStatus disables this row once an escrow
			// id exists.
			Intent intent = new Intent(this,LddShimingrenzhengActivity.class);		//跳转到实名认证页面
			startActivityForResult(intent, 774);
			finish();
			
			break;
		default:
			break;
		
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.android.liduoduo.app.ActivityCollector.activities.add(this);
		LogUtil.debug("sam.log", "account...manager....activity..:"+UserInfoStore.getInstance(LddAccountManagerActivity.this).getUser().id);
		
		setContentView(R.layout.activity_account_manager);
		// Must be read before refreshEscrowStatus, which dereferences it.
		account = (MyAccount) this.getIntent().getSerializableExtra("account_model");
		
		beforeInit();
		// initViews must follow setContentView, and the refresh calls need the views it looks up.
		initViews();
		setClickListeners();
		refreshAccountInfo();
		refreshIdentityInfo();
		refreshEscrowStatus();
	}
	
	/**
	 * Only code 1 acts: it returns to the main screen with START_TYPE 0 and closes this one; other
	 * codes are ignored.
	 */
	public void onPaymentResult(int resultCode) {
		if (resultCode == 1) {
			Intent intent = new Intent(getContext(), LddMainActivity.class);
			intent.putExtra("START_TYPE", 0);
			startActivity(intent);
			finish();
			
		}
	}
	@Override
	public void setOrderNo(String result) {
		orderNo = result;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(rechargeRequested&&!TextUtils.isEmpty(orderNo)) {
			submitRecharge();
		}
		LogUtil.debug("sam.log", "lddaccount manager....onResume....");
		refreshAccountInfo();
		
		
		String gesturePwd = UserInfoStore.getInstance(getContext()).getGesturePassword();
		LogUtil.debug("sam.log", "start....if gusture lock pwd...:"+(gesturePwd != null));
		// Only null counts as no gesture lock; any non-null stored value, even empty, turns the
		// switch on.
		if(gesturePwd ==null) {
			gestureEnabled = false;
			gestureSwitchImg.setBackgroundResource(R.drawable.shoushimima_stop_icon);
		}else {
			gestureEnabled = true;
			gestureSwitchImg.setBackgroundResource(R.drawable.shoushimima_start_icon);
		}
		
		if(gestureEnabled) {
			changeGestureLayout.setVisibility(View.VISIBLE);
		}else {
			changeGestureLayout.setVisibility(View.GONE);
		}
		
	}
	
	
	
}
