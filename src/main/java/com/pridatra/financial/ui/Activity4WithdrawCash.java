/*
 * Lets a logged-in user request a cash withdrawal. On each resume it queues two Volley requests,
 * one for the account balance and one for the bound bank card; the withdraw button checks the
 * typed amount and posts it to the withdraw endpoint. Every network callback only posts a Message
 * with a result code to mHandler, which hides the loading dialog, updates views or the UIUtils
 * caches, or opens another screen based on the server error code. updateView caches the account,
 * and onClick later reads that cached account to reject amounts above the balance. When the
 * network is unavailable, the form is hidden and a retry view re-issues both fetches.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.response.Response4BindBankInfo;
import com.pridatra.financial.response.Response4WithdrawCash;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.CommonDialog4CallPhone;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

/**
 * 提现
 *
 */
public class Activity4WithdrawCash extends BaseActivity implements View.OnClickListener, OnClickableSpanListener {

    /**
     * Tag for LogF debug output of successful responses.
     */
    private static final String TAG = Activity4WithdrawCash.class.getSimpleName();

    private EditText withdraw_cash_edit;
    private Button withdraw_cash_button;
    private TextView tvAvailable;
    private TextView tvBankInfo;
    // 可提现金额
    private float withdraw_cash_num;
    /**
     * Shown in place of withdraw_cash_root while the network is unavailable; tapping it retries
     * both fetches.
     */
    private View viewRetryNetWork;
    // 重新联网后需要加载的view
    private ScrollView withdraw_cash_root;

    // 客服电话
    private TextView tvCallPhone;
    /**
     * Filled from a string resource in initView and used both as the clickable span text and in
     * the tel: URI.
     */
    private String phoneNumber = "";

    /**
     * Message codes come in pairs: 0/1 for withdraw, 2/3 for the account fetch and 4/5 for the
     * bank card fetch. Success codes carry the parsed response in msg.obj; failure codes carry no
     * object.
     */
    private static final int Code_SUCC = 0;
    private static final int Code_FAIL = 1;

    private static final int Code_SUCC_account = 2;
    private static final int Code_FAIL_account = 3;

    private static final int Code_SUCC_bank = 4;
    private static final int Code_FAIL_bank = 5;

    /**
     * All request callbacks end here, so view updates happen in one place. The loading dialog is
     * hidden first for every code, including the bank card codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what) {
            case Code_SUCC_account:
                Response4Account account = (Response4Account) msg.obj;
                // err_code 0 means the account data is valid; any other value shows the server's
                // msg.
                if (account.err_code == 0) {
                    LogF.d(TAG, account.toString());
                    updateView(account);
                }
                else {
                    showToast(account.msg);
                }
                break;
            case Code_SUCC:
                // onClick disabled the button before sending, so both Code_SUCC and Code_FAIL
                // re-enable it to allow another attempt.
                withdraw_cash_button.setEnabled(true);

                Response4WithdrawCash bean = (Response4WithdrawCash) msg.obj;
                if (bean.err_code == 0) {
                    LogF.d(TAG, bean.toString());
                    // The server returns an HTML page in data.html, which Activity4WebviewHtml
                    // displays. finish() closes this form so Back does not return to it. When data
                    // is null, the Html extra is simply left out.
                    Intent intent = new Intent(Activity4WithdrawCash.this, Activity4WebviewHtml.class);
                    intent.putExtra("Title_PARAMS", "提现");
                    if (bean.data != null) {
                        intent.putExtra("Html_PARAMS", bean.data.html);
                    }
                    startActivity(intent);
                    finish();
                }else if(bean.err_code == 1008){
                    // 请先绑定银行卡
                    Intent i = new Intent(Activity4WithdrawCash.this, Activity4ToBankCard.class);
                    startActivity(i);
                }else if(bean.err_code == 1004 ){
                    // 登陆过期
                    Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4WithdrawCash.this);
                    dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

                        @Override
                        public void onclick() {
                            Intent i = new Intent(Activity4WithdrawCash.this, Activity4Login.class);
                            startActivity(i);
                        }
                    });
                    dialog.show();
                }
                else if(bean.err_code == 1007){
                    // 没有开户
                    Intent i = new Intent(Activity4WithdrawCash.this, Activity4OpenAccount.class);
                    startActivity(i);
                }
                else {
                    showToast(bean.msg);
                }
                break;
            // Volley reported a network or parse error for the withdraw request.
            case Code_FAIL:
                withdraw_cash_button.setEnabled(true);
                showToast("服务器繁忙");
                break;
            case Code_FAIL_account:
                showToast("服务器繁忙");
                break;

            case Code_SUCC_bank:
                Response4BindBankInfo card = (Response4BindBankInfo) msg.obj;
                // Any non-zero err_code is shown as no bound card, and no bank info is cached.
                if (card.err_code == 0) {
                    updateBankCardInfo(card);
                } else {
                	tvBankInfo.setText("未绑定银行卡");
                }
                break;
            case Code_FAIL_bank:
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
        // BaseActivity's override inflates this layout into its frame, so super.onCreate must run
        // first; actionBarTitle also comes from the base class.
        setContentView(R.layout.activity_withdraw_cash);
        actionBarTitle.setText("提现");

        // Each screen has its own queue, and BaseActivity.onDestroy stops it.
        mRequestQueue = Volley.newRequestQueue(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fetches run again on every return to this screen, for example after binding a card
        // in Activity4ToBankCard, so the balance and card label stay current.
        getAccountInfo();
        goToGetBindBankCardInfo();
    }

    /**
     * 初始化View
     */
    private void initView() {

        phoneNumber = getString(R.string.servie_phone_num);

        tvCallPhone = (TextView) findViewById(R.id.tv_call_phone);
        withdraw_cash_root = (ScrollView) findViewById(R.id.withdraw_cash_root);

        viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
        tvBankInfo = (TextView) findViewById(R.id.which_card);
        tvAvailable = (TextView) findViewById(R.id.withdraw_cash_balance_num);
        withdraw_cash_button = (Button) findViewById(R.id.withdraw_cash_button);
        withdraw_cash_edit = (EditText) findViewById(R.id.withdraw_cash_edit);

        withdraw_cash_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 小数点后最多保留两位
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // No dot (-1), or a leading dot as in ".5" (0), skips truncation.
                if (posDot <= 0)
                    return;
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
        });
        withdraw_cash_button.setOnClickListener(this);
        // The retry tap does nothing while still offline.
        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UIUtils.isNetworkAvailable(Activity4WithdrawCash.this)) {
                    getAccountInfo();
                    goToGetBindBankCardInfo();
                }
            }
        });
        
        // Builds the notice text with a clickable phone number. SpecialClickableUnit got this as
        // its listener, so a tap goes to onClick(TextView, String).
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(this, tvCallPhone);
		simplifySpanBuild
				.appendNormalText("4、解绑银行卡请拨打客服电话:")
				.appendSpecialUnit(new SpecialTextUnit(phoneNumber).setSpecialClickableUnit(new SpecialClickableUnit(this).setPressBgColor(Color.BLUE)
				.setPressTextColor(Color.WHITE)).setSpecialTextColor(0XFF3399FF));
        
        tvCallPhone.setText(simplifySpanBuild.build());
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.withdraw_cash_button:
            // Checks run in this order: network, empty input, minimum amount, balance. The first
            // one that fails shows its error and stops the request.
            if (!UIUtils.isNetworkAvailable(this)) {
                showToast("网络连接不可用，请检查您的网络！");
                return;
            }
            String cash = withdraw_cash_edit.getText().toString();
            // A lone "." is rejected here because Float.parseFloat(".") would throw
            // NumberFormatException.
            if (TextUtils.isEmpty(cash) || ".".equals(cash)) {
                withdraw_cash_edit.setError("请输入提现金额");
                return;
            }
            // For example, "0.5" fails with the minimum-amount error.
            if (Float.parseFloat(cash) < 1) {
                withdraw_cash_edit.setError("提现金额不少于1元");
                return;
            }
            Bean4Account bean = UIUtils.getUserMoneyAccount(this);
            // The balance comes from the account cached by updateView. If nothing is cached, this
            // check is skipped and the server decides. Example: available "100.00" and cash
            // "100.01" is rejected.
            if (bean != null && Float.parseFloat(cash) > Float.parseFloat(bean.available)) {
                withdraw_cash_edit.setError("提现金额不能大于账户余额");
                return;
            }
            showLoadingDialog(R.string.loading);

            // The button stays disabled until mHandler receives Code_SUCC or Code_FAIL, which
            // blocks duplicate submissions.
            withdraw_cash_button.setEnabled(false);
            String url = Urls.WITHDRAW_URL;
            // A POST request; its form body comes from the getParams override below.
            GsonRequest<Response4WithdrawCash> request = new GsonRequest<Response4WithdrawCash>(Request.Method.POST, url,
                    Response4WithdrawCash.class, new Response.Listener<Response4WithdrawCash>() {

                        @Override
                        public void onResponse(Response4WithdrawCash response) {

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
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Common params from UIUtils, plus the cached user's id and the amount exactly
                    // as typed.
                    Map<String, String> params = UIUtils.generateParams(Activity4WithdrawCash.this);
                    params.put("uid", UIUtils.getUserInfo(Activity4WithdrawCash.this).id);
                    params.put("amount", cash);
                    return params;
                }

            };

            mRequestQueue.add(request);
            break;
        default:
            break;
        }
    }

    /**
     * Caches the card through UIUtils.setBankInfo and shows the bank name with card_no in
     * parentheses. A null data leaves the label unchanged.
     */
    protected void updateBankCardInfo(Response4BindBankInfo card) {
        if (card.data != null) {
        	UIUtils.setBankInfo(this, card.data);
        	tvBankInfo.setText(card.data.bank_name + "尾号(" + card.data.card_no + ")");
        }
    }

    protected void updateView(Response4Account account) {
        if (account.data != null) {
            UIUtils.setUserMoneyAccount(this, account.data);
            // The shown balance is read back from the UIUtils cache just written, so the screen
            // matches what onClick will check.
            tvAvailable.setText(changeMoneyShowType(UIUtils.getUserMoneyAccount(this).available));
        }
    }

    /**
     * 将金钱的显示改为800.00;
     */
    private String changeMoneyShowType(String num) {
        // Example: "800" becomes "800.00" and "12345.6" becomes "12,345.60" with Locale.CHINA
        // grouping. Input that is not a number throws NumberFormatException.
        Double numDouble = Double.parseDouble(num);
        NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
        format.setMinimumFractionDigits(2);
        String numString = format.format(numDouble);
        return numString;
    }

    /**
     * 获取账户信息,更新可提现余额
     */
    public void getAccountInfo() {
        if (UIUtils.isNetworkAvailable(this)) {
            withdraw_cash_root.setVisibility(View.VISIBLE);
            viewRetryNetWork.setVisibility(View.GONE);
            showLoadingDialog(R.string.loading);
            // 检查本地是否有用户信息
            Bean4UserInfo bean = UIUtils.getUserInfo(this);
            // The account request is sent only when user info is cached locally.
            if (bean != null) {
                String url = Urls.ACCOUNT_URL;
                Map<String, String> params = UIUtils.generateParams(this);
                GsonRequest<Response4Account> request = new GsonRequest<Response4Account>(url, params,
                        Response4Account.class, new Response.Listener<Response4Account>() {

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
        } else {
            showToast(R.string.net_work_bad);
            viewRetryNetWork.setVisibility(View.VISIBLE);
            withdraw_cash_root.setVisibility(View.GONE);
        }
    }
    
    /**
	 * 获取绑定的银行卡信息
	 */
	public void goToGetBindBankCardInfo() {
		// Same visibility switching as getAccountInfo, but with no toast or loading dialog. Since
		// both run together from onResume, going offline shows one toast.
		if (UIUtils.isNetworkAvailable(this)) {
		    withdraw_cash_root.setVisibility(View.VISIBLE);
            viewRetryNetWork.setVisibility(View.GONE);
			String url = Urls.USER_CARDINFO_URL;
			Map<String, String> params = UIUtils.generateParams(this);
			GsonRequest<Response4BindBankInfo> request = new GsonRequest<Response4BindBankInfo>(url, params,
					Response4BindBankInfo.class, new Response.Listener<Response4BindBankInfo>() {

						@Override
						public void onResponse(Response4BindBankInfo response) {
							Message msg = mHandler.obtainMessage();
							msg.what = Code_SUCC_bank;
							msg.obj = response;
							mHandler.sendMessage(msg);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mHandler.sendEmptyMessage(Code_FAIL_bank);
						}
					});
			mRequestQueue.add(request);
		} else {
		    viewRetryNetWork.setVisibility(View.VISIBLE);
            withdraw_cash_root.setVisibility(View.GONE);
		}
	}

    @Override
    public void onClick(TextView tv, String clickText) {
        CommonDialog4CallPhone dialog = new CommonDialog4CallPhone(this);
		dialog.setListener(new CommonDialog4CallPhone.OnDialogBtnListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		});
		dialog.show();
    }
}
