/*
 * Runs the screen where a user moves money into the current product. It reads the product passed
 * in the intent and refreshes the account balance on every resume. It checks the typed amount
 * against the product's minimum, remaining amount and per-transfer cap, then posts the transfer.
 * Both network calls share one Volley queue and report back by posting messages to mHandler, which
 * closes the loading dialog and branches on the server's err_code. The account from the balance
 * fetch is saved through UIUtils and later read back by the transfer check and the agreement link.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4Current;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.response.Response4ChangeInto;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
* 活期转入界面
*/
public class Activity4TransferInto extends BaseActivity implements View.OnClickListener ,OnClickableSpanListener{
	/**
	 * Log tag for the response dumps written by the handler.
	 */
	private static final String TAG = Activity4TransferInto.class.getSimpleName();

	private TextView tvRemainAccount;
	private TextView tvInitMoneyTips;
	private TextView my_balance_num ; //账户余额
	private TextView change_into_agreement; //服务协议
	private SimplifySpanBuild mSimplifySpanBuild;
	private EditText change_into_amount_edit; //输入框
	private Button change_into_btn; //转入按钮
	private TextView change_into_recharge_btn; //充值按钮
	private CheckBox change_into_agreement_checkbox; //选择协议
	
	/**
	 * Intent extra key under which the caller puts a serializable Bean4Current; onCreate finishes
	 * the screen when it or its tender is missing.
	 */
	public static final String CURRENT_DATA_PARAM = "current_data_param";
	/**
	 * Product whose tender fields (initial, remain_amount, limit_amount) drive every amount check;
	 * the listeners read them without null checks.
	 */
	private Bean4Current mBean4Current;
	
	/**
	 * Message codes for mHandler: 0 and 1 answer the transfer request, 2 and 3 answer the account
	 * fetch.
	 */
	private static final int Code_SUCC = 0;
	private static final int Code_FAIL = 1;
	
	
	private static final int Code_SUCC_account = 2; //账户信息成功						
	private static final int Code_FAIL_account = 3; //账户信息失败
	
	/**
	 * Receives the results of both request callbacks on the main thread and dismisses the loading
	 * dialog first for every message. Only the two transfer codes make the button clickable again,
	 * undoing the setClickable(false) done before sending.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case Code_SUCC:
				change_into_btn.setClickable(true);
				Response4ChangeInto bean = (Response4ChangeInto) msg.obj;
				// Code 0 is success: the server's HTML receipt is shown in a web page screen and
				// this screen finishes, so going back does not return to the filled form.
				if (bean.err_code==0) {
					LogF.d(TAG, bean.toString());
					//进入成功页面
					Intent succIntent = new Intent(Activity4TransferInto.this, Activity4WebviewHtml.class);
					succIntent.putExtra("Title_PARAMS", "活期转入");
					if (bean.data!=null) {
						succIntent.putExtra("Html_PARAMS", bean.data.html);
					}
					startActivity(succIntent);
					Activity4TransferInto.this.finish();
				}else if (bean.err_code==1004){
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4TransferInto.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
						@Override
						public void onclick() {
							// 实现重启
							UIUtils.restartApp(Activity4TransferInto.this);
						}
					});
					dialog.show();
				}else if (bean.err_code==1007){
					//需要开户
					Intent i = new Intent(Activity4TransferInto.this, Activity4OpenAccount.class);
					// Code 1007 opens account opening on top of this screen; returning resumes it,
					// which refetches the balance.
					startActivity(i);
				}
				else {
					// Any other code shows the server's own message.
					showToast(bean.msg);
				}
				break;
			case Code_SUCC_account:
				// 更新账户信息
				Response4Account account = (Response4Account) msg.obj;
				if (account.err_code==0) {
					LogF.d(TAG, account.toString());
					// 更新界面
					updateView(account);
				}else if (account.err_code==1004){
					// For the account fetch, a 1004 opens the login screen on confirm instead of
					// restarting the app as the transfer branch does.
					Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4TransferInto.this);
					dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
						@Override
						public void onclick() {
							Intent i = new Intent(Activity4TransferInto.this,Activity4Login.class);
							startActivity(i);
						}
					});
					dialog.show();
				}else {
					showToast(account.msg);
				}
				
				break;
			case Code_FAIL:
				// Network or parse failure of the transfer; the button becomes clickable again so
				// the user can retry.
				change_into_btn.setClickable(true);
				showToast("服务器繁忙");
				break;
			case Code_FAIL_account:
				// A failed balance fetch leaves the shown balance as it was.
				showToast("服务器繁忙");
				break;

			default:
				break;
			}
		}
	};
	
	//转入金额
	private float change_into_value; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_into);
		actionBarTitle.setText("活期转入");
		// The queue created here is reused by both requests; getAccountInfo recreates it if it is
		// null.
		mRequestQueue = Volley.newRequestQueue(this);
		//获取数据
		mBean4Current = (Bean4Current) getIntent().getSerializableExtra(CURRENT_DATA_PARAM);
		initView();
		// Without a product or its tender the screen closes at once, before any listener can read
		// tender fields.
		if (mBean4Current!=null && mBean4Current.tender!=null) {
			tvRemainAccount.setText("剩余可投金额"+mBean4Current.tender.remain_amount + "元");
			tvInitMoneyTips.setText("起投金额不低于"+mBean4Current.tender.initial + "元");
			change_into_amount_edit.setHint(mBean4Current.tender.initial + "元起投");
			//将实名认证前置
			Bean4UserInfo user = UIUtils.getUserInfo(this);
			// An is_id_card of "0" sends the user to real-name verification on top of this screen,
			// which stays underneath.
			if (user != null && user.is_id_card.equals("0")) {		
				//1. 未进行实名认证, 转到实名认证
				Intent intent = new Intent(this, Activity4ToOpenAccount.class);
				startActivity(intent);
			}
		}else {
			finish();
		}
		
	}
	
	@Override
	public void onResume() {
		// The balance is refetched each time the screen comes to the front, for example after
		// returning from recharge, so the transfer check uses the newest saved account.
		super.onResume();
		// 获取用户账户信息
		getAccountInfo();
	}
	
	private void initView() {
		tvRemainAccount = (TextView) findViewById(R.id.tv_remain_account);
		tvInitMoneyTips = (TextView) findViewById(R.id.tv_tips_init_money);
		my_balance_num = (TextView) findViewById(R.id.my_balance_num);
		change_into_agreement = (TextView)findViewById(R.id.change_into_agreement);
		// Builds the agreement sentence; the highlighted unit uses this activity as its click
		// listener, which is onClick(TextView, String) below.
		mSimplifySpanBuild = new SimplifySpanBuild(this, change_into_agreement);
		mSimplifySpanBuild.appendNormalText("我已阅读并同意").appendSpecialUnit(new SpecialTextUnit("《星河理财投资协议》").setSpecialClickableUnit(new SpecialClickableUnit(this)).setSpecialTextColor(Color.parseColor("#ff7533")));
		change_into_agreement.setText(mSimplifySpanBuild.build());
		change_into_amount_edit = (EditText) findViewById(R.id.change_into_amount_edit); //输入框
		change_into_btn = (Button) findViewById(R.id.change_into_btn); //转入按钮
		change_into_recharge_btn = (TextView) findViewById(R.id.change_into_recharge_btn); //充值
		change_into_agreement_checkbox = (CheckBox) findViewById(R.id.change_into_agreement_checkbox); //协议
		change_into_btn.setOnClickListener(this);
		// Stays disabled until the text watcher or the checkbox listener accepts the amount.
		change_into_btn.setEnabled(false);
		change_into_recharge_btn.setOnClickListener(this);
		change_into_agreement_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String inputMoney = change_into_amount_edit.getText().toString();
				// Ticking the box checks the amount only against the product minimum and a fixed
				// 50000 ceiling. For example, with initial "100", typing 200 and then ticking
				// enables the button. Unticking, or ticking with an empty field, disables it.
				if(isChecked&&inputMoney.length()>0){
					int money =  Integer.parseInt(inputMoney);
					if (money >= Integer.parseInt(mBean4Current.tender.initial) && money <= 50000) {
						change_into_btn.setEnabled(true);
					}
					
				}else {
					change_into_btn.setEnabled(false);
				}
				
				
			}
		});
		change_into_amount_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. The checks go in the order minimum, remaining amount,
				// then per-transfer limit; the first one that fails sets the field error and
				// disables the button. Example with initial "100", remain_amount "5000.00" and
				// limit_amount "2000.00": 50 fails the minimum, 6000 exceeds the 5000 remaining,
				// 3000 exceeds the 2000 limit, and 1500 passes.
				if (s.toString().length()>0) {
					int inputMoney = Integer.parseInt(s.toString());
					int minMoney = Integer.parseInt(mBean4Current.tender.initial);
					// These are parsed as float and then cast to int, which drops any fraction, so
					// 4999.99 becomes 4999.
					int canBuy = (int) Float.parseFloat(mBean4Current.tender.remain_amount);		// 剩余投标金额
					int limit_amount = (int) Float.parseFloat(mBean4Current.tender.limit_amount);// 投标金额上限
					
					if (inputMoney<minMoney) {
						change_into_amount_edit.setError("起投金额不能低于"+minMoney);
						change_into_btn.setEnabled(false);
					}else if(inputMoney > canBuy) {
						//如果输入的金额大于可买的金额
						change_into_amount_edit.setError("超出可投金额");
						change_into_btn.setEnabled(false);
					}else if(inputMoney>limit_amount) {
						//输入金额大于标的限定金额
						change_into_amount_edit.setError("转入金额不能大于"+limit_amount+"元");
						change_into_btn.setEnabled(false);
					}
					else {
						// A passing amount enables the button only while the box is ticked;
						// otherwise the button keeps its current state.
						if (change_into_agreement_checkbox.isChecked()) {
							change_into_btn.setEnabled(true);
						}
					}
				}else {
					// Clearing the field disables the button.
					change_into_btn.setEnabled(false);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_into_recharge_btn: //点击充值
			Intent rechargeIntent = new Intent(this, Activity4Recharge.class);
			startActivity(rechargeIntent);
			break;
		case R.id.change_into_btn: //点击转入按钮
			String inputStr = change_into_amount_edit.getText().toString();
			if (TextUtils.isEmpty(inputStr)) {
				change_into_amount_edit.setError("请输入转入金额");
				break;
			}
			// Minimum and limit are checked again at click time, because the checkbox path can
			// enable the button without comparing against limit_amount.
			Float minMoney = Float.parseFloat(mBean4Current.tender.initial);  // 起投金额
			Float limit_amount = Float.parseFloat(mBean4Current.tender.limit_amount);		// 投标金额上限
			change_into_value = Float.parseFloat(inputStr); //获取输入的金额
			if (change_into_value < minMoney) {
				change_into_amount_edit.setError("起投金额不能小于" + minMoney + "元");
			} else if (change_into_value > limit_amount) {
				change_into_amount_edit.setError("起投金额不能大于" + limit_amount + "元");
			}else {
					//判断用户现有的金额是否大于要转入的金额
					Bean4Account account = UIUtils.getUserMoneyAccount(this);
					// Balance comes from the account saved by updateView, so it reflects the last
					// successful fetch. With no account saved yet the server checks the balance.
					// If the amount is more than the balance, the recharge screen opens and
					// nothing is sent.
					if (account != null && change_into_value > Float.parseFloat(account.available)) {
						Intent i = new Intent(this, Activity4Recharge.class);
						startActivity(i);
					}else {
					// Blocks repeated taps while the request is in flight; mHandler restores
					// clickability on both the success and failure codes.
					change_into_btn.setClickable(false);
					String url = Urls.CURRENT_TRANSFER_URL;
					// POSTs to the transfer URL. The response is parsed into Response4ChangeInto,
					// and both outcomes are forwarded to mHandler instead of being handled inside
					// the callback.
					GsonRequest<Response4ChangeInto> request = new GsonRequest<Response4ChangeInto>(Method.POST, url, Response4ChangeInto.class, new Response.Listener<Response4ChangeInto>() {
						@Override
						public void onResponse(Response4ChangeInto response) {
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
					}){
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							// getParams runs when Volley builds the request body, so the amount is
							// read from the field at that moment and added to the common
							// parameters.
							Map<String, String> params = UIUtils.generateParams(Activity4TransferInto.this);
							params.put("amount", change_into_amount_edit.getText().toString());
							return params;
						}
					};
					mRequestQueue.add(request);
					
				}
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onClick(TextView tv, String clickText) {
		// Takes the agreement URL from the locally saved account, so nothing opens until a balance
		// fetch has saved an account with a non-empty user_protocol_url.
		Bean4Account account =UIUtils.getUserMoneyAccount(this);
		if (account!=null) {
			if (!TextUtils.isEmpty(account.user_protocol_url)) {
				Intent intent = new Intent(this, Activity4Webview.class);
				intent.putExtra("Title_PARAMS", "星河理财投资协议");
				intent.putExtra("URL_PARAMS", account.user_protocol_url);
				startActivity(intent);
			}
		}
	}
	
	
	
	/**
	 * Saves the fetched account locally first, then reads it back to show the available balance.
	 * The saved copy is what the transfer check and the agreement link use. A response with null
	 * data changes nothing.
	 */
	protected void updateView(Response4Account account) {
		// 更新用户信息
		if (account.data!=null) {
			UIUtils.setUserMoneyAccount(this, account.data);		// 保存账户信息到本地
			//使用本地保存的用户账户信息
			my_balance_num.setText(changeMoneyShowType(UIUtils.getUserMoneyAccount(this).available));
		}
	}

	/**
	 * Formats with Chinese locale grouping; the default number instance keeps up to three fraction
	 * digits, so "12345.678" shows as "12,345.678".
	 */
	private String changeMoneyShowType(String num){
		Double numDouble = Double.parseDouble(num);
		NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
		String numString = format.format(numDouble);
		return numString;
	}
	
	
	/**
	 * Shows the loading dialog, which mHandler dismisses on either outcome. With no saved user
	 * info, it closes the dialog and finishes the screen without sending anything.
	 */
	public void getAccountInfo(){
		showLoadingDialog(R.string.loading);
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);		
		}
		Bean4UserInfo bean = UIUtils.getUserInfo(this);
		if (bean!=null) {
			String url = Urls.ACCOUNT_URL;
			Map<String, String> params = UIUtils.generateParams(this);
			GsonRequest<Response4Account> request = new GsonRequest<Response4Account>(url, params, Response4Account.class, new Response.Listener<Response4Account>() {
				@Override
				public void onResponse(Response4Account response) {
					Message msg = mHandler.obtainMessage();
					msg.what=Code_SUCC_account;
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
		}else {
			dismissLoadingDialog();
			finish();
		}
	}
}
