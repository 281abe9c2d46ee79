/*
 * Lets the user lend into one tender passed in the launching Intent. It checks the typed amount
 * and submits the order. onResume calls getAccountInfo, whose response reaches mHandler and then
 * updateView(account), which caches the account and shows the balance. The amount watcher and the
 * agreement checkbox together decide whether the buy button is enabled, and the red-bag picker
 * returns through onActivityResult to adjust the shown payment. Tapping buy either opens recharge
 * or calls goToBuyTender, whose POST result arrives in mHandler and leads to a payment page,
 * re-login, account opening or a toast.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.pridatra.financial.bean.Bean4Redbag;
import com.pridatra.financial.bean.Bean4Tender;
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

/**
 * 购买投标产品
 *
 */
public class Activity4BuyTender extends BaseActivity implements OnClickableSpanListener {

    private static final String TAG = Activity4BuyTender.class.getSimpleName();

    /**
     * Intent extra key under which the caller puts the Serializable Bean4Tender; onCreate closes
     * the screen when it is absent.
     */
    public static final String TENDER_DATA_FLAG = "Tender_data_flag";

    /**
     * Request code for the red-bag picker started from checked_redbag_layout; onActivityResult
     * does not compare it, so any returning result is handled the same way.
     */
    public static final int check_req = 99;
    /**
     * Message codes for mHandler: 0 and 1 carry the purchase request outcome, 2 and 3 the account
     * request outcome.
     */
    private static final int SUCC_code = 0;
    private static final int Code_SUCC_account = 2;
    private static final int Code_FAIL_account = 3;
    private static final int FAIL_code = 1;
    private LinearLayout mTender_message_header_lay;
    private TextView mTender_name;
    private TextView mProfit_per_year;
    private TextView mTime_limit;
    private TextView mMy_balance_text;
    private TextView tvRemainAccount;
    private TextView mMy_balance_num;
    private TextView mBuy_recharge_btn;
    private RelativeLayout checked_redbag_layout;
    private TextView mChoose_redbag_text;
    private TextView mRedbag_value;
    private ImageView mTo_choose_redbag_btn;
    private TextView mReal_payment;
    private Button mBuy_product_btn;
    private CheckBox mBuy_tender_agreement_checkbox;
    private TextView buy_tender_agreement;
    private EditText mPurchase_amount_edit;
    /**
     * Red bag returned by the picker, or null when none is chosen; its id is sent as "activity"
     * with the order and its amount lowers the shown payment.
     */
    private Bean4Redbag mRedbag;
    private TextView mPurchase_amount_text;

    private InputMethodManager mInputMethodManager;
    private SimplifySpanBuild mSimplifySpanBuild;
    private ScrollView mScrollview_buy_tender;
    private View viewRetryNetWork;

    private Bean4Tender mBean4Tender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_tender);
        // The tender must arrive in the Intent; returning before any view is bound lets every
        // later method assume mBean4Tender is non-null.
        mBean4Tender = (Bean4Tender) getIntent().getSerializableExtra(TENDER_DATA_FLAG);
        if (mBean4Tender == null) {
            finish();
            return;
        }

        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // initView has to run first because updateView writes into the TextViews that initView
        // looks up.
        initView();
        updateView();
        actionBarLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard(mBuy_product_btn);
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after the recharge screen, so the
        // shown balance and the cached account pick up a top-up.
        getAccountInfo();
    }

    private void updateView() {
        mTender_name.setText(mBean4Tender.name);
        mProfit_per_year.setText("年化收益"+mBean4Tender.rate+"%");
        mTime_limit.setText("出借期限"+mBean4Tender.month+"个月");
        // remain_amount is in units of ten thousand yuan; the amount checks multiply it by 10000f
        // to compare with yuan input, so "1.5" allows up to 15000.
        tvRemainAccount.setText("剩余可出借金额"+mBean4Tender.remain_amount+"万元");

    }

    private void initView() {
        actionBarTitle.setText("出借");

        viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
        tvRemainAccount = (TextView)findViewById(R.id.tv_tender_remain_account);

        mScrollview_buy_tender = (ScrollView) findViewById(R.id.scrollview_buy_tender);
        mTender_message_header_lay = (LinearLayout) findViewById(R.id.tender_message_header_lay);
        mTender_name = (TextView) findViewById(R.id.tender_name);
        mProfit_per_year = (TextView) findViewById(R.id.profit_per_year);
        mTime_limit = (TextView) findViewById(R.id.time_limit);
        mMy_balance_text = (TextView) findViewById(R.id.my_balance_text);
        mMy_balance_num = (TextView) findViewById(R.id.my_balance_num);
        mBuy_recharge_btn = (TextView) findViewById(R.id.buy_recharge_btn);
        mPurchase_amount_text = (TextView) findViewById(R.id.purchase_amount_text);
        mPurchase_amount_edit = (EditText) findViewById(R.id.purchase_amount_edit);
        mChoose_redbag_text = (TextView) findViewById(R.id.choose_redbag_text);
        mTo_choose_redbag_btn = (ImageView) findViewById(R.id.to_choose_redbag_btn);
        mRedbag_value = (TextView) findViewById(R.id.redbag_value);
        mReal_payment = (TextView) findViewById(R.id.real_payment);
        mBuy_product_btn = (Button) findViewById(R.id.buy_product_btn);
        mBuy_tender_agreement_checkbox = (CheckBox) findViewById(R.id.buy_tender_agreement_checkbox);
        // Starting checked means the button depends only on the amount until the user unchecks the
        // agreement.
        mBuy_tender_agreement_checkbox.setChecked(true);
        mBuy_tender_agreement_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String inputMoney = mPurchase_amount_edit.getText().toString();
                // Unchecking always disables the button. Checking re-enables it only for an amount
                // of at least initial, at most 50000, the remaining amount and the per-purchase
                // limit (0 = none), and a multiple of 100.
                if (isChecked && inputMoney.length() > 0) {
                    int money = Integer.parseInt(inputMoney);
                    // Converts the remaining amount to yuan and truncates: "0.3" gives 3000.
                    int canBuy = (int) (Float.parseFloat(mBean4Tender.remain_amount) * 10000f);
                    int limit = (int) Float.parseFloat(mBean4Tender.limit_amount);
                    // Example with initial "100", limit "0", remain "1": 2300 enables the button,
                    // 2350 fails the multiple-of-100 rule, 60000 fails the 50000 cap. A failing
                    // amount leaves the button as it was instead of disabling it.
                    if (money >= Integer.parseInt(mBean4Tender.initial) && money <= 50000 && money <= canBuy
                            && (money <= limit || limit == 0) && money % 100 == 0) {
                        mBuy_product_btn.setEnabled(true);
                    }
                } else {
                    mBuy_product_btn.setEnabled(false);
                }
            }
        });

        mPurchase_amount_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rules are tried in order and the first failing one sets its own error, disables
                // the button and resets the shown payment to zero; empty text just disables and
                // resets.
                if (s.toString().length() > 0) {
                    int inputMoney = Integer.parseInt(s.toString());
                    float minMoney = Float.parseFloat(mBean4Tender.initial);
                    // Remainder modulo 100; zero means the amount is whole hundreds.
                    int money = Integer.parseInt(s.toString()) % 100;
                    int canBuy = (int) (Float.parseFloat(mBean4Tender.remain_amount) * 10000f);

                    int limit_amount = (int) Float.parseFloat(mBean4Tender.limit_amount);
                    // Example with initial "100", remain "0.5" (5000 yuan), limit "2000": 50 is
                    // below the minimum, 6000 exceeds the remaining amount, 3000 exceeds the
                    // limit, 1550 gets the hundreds error, and 1500 passes and shows "1,500.00".
                    if (inputMoney < minMoney) {
                        mPurchase_amount_edit.setError("出借金额不能低于" + minMoney);
                        mBuy_product_btn.setEnabled(false);
                        mReal_payment.setText("实际支付金额0.00元");
                    } else if (inputMoney > canBuy) {
                        mPurchase_amount_edit.setError("超出出借金额");
                        mBuy_product_btn.setEnabled(false);
                        mReal_payment.setText("实际支付金额0.00元");
                    } else if (inputMoney > limit_amount && limit_amount != 0) {
                        mPurchase_amount_edit.setError("购买金额不能大于" + limit_amount + "元");
                        mBuy_product_btn.setEnabled(false);
                        mReal_payment.setText("实际支付金额0.00元");
                    } else if (money == 0) {
                        // Enables only while the agreement is checked; later toggling is handled
                        // by the checkbox listener.
                        if (mBuy_tender_agreement_checkbox.isChecked()) {
                            mBuy_product_btn.setEnabled(true);
                        }
                        // This payment figure ignores any chosen red bag; the bag is subtracted
                        // only in onActivityResult after the picker returns.
                        mReal_payment.setText("实际支付金额" + changeMoneyShowType(s.toString()) + "元");
                    } else {
                        mReal_payment.setText("实际支付金额0.00元");
                        mBuy_product_btn.setEnabled(false);
                        mPurchase_amount_edit.setError("请输入100元的整数值");
                    }
                } else {
                    mBuy_product_btn.setEnabled(false);
                    mReal_payment.setText("实际支付金额0.00元");

                }
            }
        });

        mBuy_recharge_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity4BuyTender.this, Activity4Recharge.class);
                startActivity(intent);
            }
        });
        checked_redbag_layout = (RelativeLayout) findViewById(R.id.checked_redbag_layout);
        checked_redbag_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker needs an amount, so an empty field shows an error instead. It
                // receives the tender month, the amount string and the current selection.
                String mPurchaseAmount = mPurchase_amount_edit.getText().toString();
                if (mPurchaseAmount != null && !mPurchaseAmount.equals("")) {
                    hideSoftKeyBoard(mBuy_product_btn);
                    Intent i = new Intent(Activity4BuyTender.this, Activity4RedbagChecked.class);
                    i.putExtra("time_limit", mBean4Tender.month);
                    i.putExtra("purchase_amount", mPurchaseAmount);
                    i.putExtra("check_redbag", mRedbag);
                    startActivityForResult(i, check_req);
                } else {
                    mPurchase_amount_edit.setError("请输入出借金额");
                }

            }
        });

        mBuy_product_btn.setEnabled(false);
        mBuy_product_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Compares against the balance cached by updateView(account). An amount above it
                // goes to recharge instead of placing the order. With no account cached yet the
                // server checks the balance.
                float buyNum = Float.parseFloat(mPurchase_amount_edit.getText().toString());
                Bean4Account account = UIUtils.getUserMoneyAccount(Activity4BuyTender.this);
                // available is parsed from the cached account string. Example: available "1000.00"
                // and an amount of 1500 opens recharge and sends no order.
                if (account != null && buyNum > Float.parseFloat(account.available)) {
                    Intent intent = new Intent(Activity4BuyTender.this, Activity4Recharge.class);
                    startActivity(intent);
                } else {
                    // An empty id means no red bag; getParams then omits the "activity" parameter.
                    String red_id = "";
                    if(mRedbag != null){
                        red_id = mRedbag.id;
                    }
                    // Blocks repeat taps while the order is in flight; both the success and
                    // failure branches of mHandler (and goToBuyTender when offline) make the
                    // button clickable again.
                    mBuy_product_btn.setClickable(false);
                    goToBuyTender(mBean4Tender.id, mPurchase_amount_edit.getText().toString(), red_id);
                }

            }
        });

        buy_tender_agreement = (TextView) findViewById(R.id.buy_tender_agreement);
        mSimplifySpanBuild = new SimplifySpanBuild(this, buy_tender_agreement);
        // The agreement title becomes a clickable span whose taps come back to this activity's
        // onClick(TextView, String), since the activity is passed as the listener.
        mSimplifySpanBuild.appendSpecialUnit(new SpecialTextUnit("《鼎元出借服务协议》")
                .setSpecialClickableUnit(new SpecialClickableUnit(this))
                .setSpecialTextColor(Color.parseColor("#ff7533")));
        buy_tender_agreement.setText(mSimplifySpanBuild.build());

        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping retry does nothing while still offline; once online, getAccountInfo
                // swaps the retry view back for the form.
                if (UIUtils.isNetworkAvailable(Activity4BuyTender.this)) {
                    getAccountInfo();
                }
            }
        });
    }

    /**
     * 购买产品
     *
     * @param tenderId
     * @param money
     */
    protected void goToBuyTender(String tenderId, String money, String redId) {
        // When offline, no request is made, so the button is made clickable again here.
        if (!UIUtils.isNetworkAvailable(this)) {
            showToast("网络连接不可用，请检查您的网络！");
            mBuy_product_btn.setClickable(true);
        } else {
            // The queue is created lazily and shared with getAccountInfo; whichever runs first
            // creates it.
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
            }
            String url = Urls.TENDER_URL;
            // Volley delivers the success and error callbacks, which only forward to mHandler, so
            // all UI reaction happens in handleMessage.
            GsonRequest<Response4HtmlStr> request = new GsonRequest<Response4HtmlStr>(Request.Method.POST,
                    url, Response4HtmlStr.class, new Response.Listener<Response4HtmlStr>() {
                @Override
                public void onResponse(Response4HtmlStr response) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = SUCC_code;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mHandler.sendEmptyMessage(FAIL_code);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Parameters are built when Volley encodes the POST body: the base set from
                    // UIUtils.generateParams, plus the tender id, the amount as typed in yuan and
                    // the optional red-bag id.
                    Map<String, String> params = UIUtils.generateParams(Activity4BuyTender.this);
                    params.put("id", tenderId);
                    params.put("amount", money);
                    if(!TextUtils.isEmpty(redId)){
                        params.put("activity",redId);
                    }
                    return params;
                }
            };
            mRequestQueue.add(request);
        }
    }

    @Override
    public void onClick(TextView tv, String clickText) {
        // Uses the protocol URL from the cached account; before the first account response is
        // cached, or when the URL is empty, a tap does nothing.
        Bean4Account account = UIUtils.getUserMoneyAccount(this);
        if(account != null && !TextUtils.isEmpty(account.user_protocol_url)) {
            Intent intent = new Intent(this, Activity4Webview.class);
            intent.putExtra("Title_PARAMS", "鼎元投资协议");
            intent.putExtra("URL_PARAMS", account.user_protocol_url);
            startActivity(intent);
        }
    }

    /**
     * Handles both request outcomes. Each message first dismisses the loading dialog, even for
     * purchase results, since goToBuyTender shows none.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what) {
                case SUCC_code: {
                    mBuy_product_btn.setClickable(true);
                    Response4HtmlStr bean = (Response4HtmlStr) msg.obj;
                    // On success the returned HTML, if any, is handed to the payment page, and
                    // this screen finishes so Back does not return to the filled form.
                    if (bean.err_code == 0) {
                        LogF.d(TAG, bean.toString());
                        Intent intent = new Intent(Activity4BuyTender.this, Activity4WebviewHtml.class);
                        intent.putExtra("Title_PARAMS", "付款");
                        if (bean.data != null) {
                            intent.putExtra("Html_PARAMS", bean.data.html);
                        }
                        startActivity(intent);
                        finish();
                    } else if (bean.err_code == 1004) {
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4BuyTender.this);
                        dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                            @Override
                            public void onclick() {
                                UIUtils.restartApp(Activity4BuyTender.this);
                            }
                        });
                        dialog.show();
                    } else if (bean.err_code == 1007) {
                        Intent i = new Intent(Activity4BuyTender.this, Activity4OpenAccount.class);
                        startActivity(i);
                    } else {
                        showToast(bean.msg);
                    }
                }
                break;

                case FAIL_code:
                    mBuy_product_btn.setClickable(true);
                    showToast("服务器繁忙");
                    break;
                case Code_SUCC_account: {
                    Response4Account account = (Response4Account) msg.obj;
                    if (account.err_code == 0) {
                        LogF.d(TAG, account.toString());
                        updateView(account);
                    } else if (account.err_code == 1004) {
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4BuyTender.this);
                        dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                            @Override
                            public void onclick() {
                                Intent i = new Intent(Activity4BuyTender.this, Activity4Login.class);
                                startActivity(i);
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(account.msg);
                    }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a plain cancel, keeps the previous selection. Data
        // without a bag clears the selection and restores the full amount as the payment.
        if (data != null) {
            if (data.getSerializableExtra("checked_redbag") != null) {
                mRedbag = (Bean4Redbag) data.getSerializableExtra("checked_redbag");
                mRedbag_value.setText(mRedbag.amount + "元红包");
                // Example: amount 1000 and a bag of "20.00" show "980.00"; the bag amount is
                // truncated to whole yuan, so "20.5" counts as 20.
                int buy_num = Integer.parseInt(mPurchase_amount_edit.getText().toString());
                int red_num = (int) Float.parseFloat(mRedbag.amount);
                mReal_payment.setText("实际支付金额" + changeMoneyShowType(buy_num - red_num + "") + "元");
            } else {
                mRedbag = null;
                mRedbag_value.setText("");
                mReal_payment.setText("实际支付金额" + changeMoneyShowType(mPurchase_amount_edit.getText().toString()) + "元");
            }

        }
    }

    protected void updateView(Response4Account account) {
        if (account.data != null) {
            // toggleSoftInput flips the keyboard state, so each successful account response with
            // data shows it if hidden and hides it if shown.
            showSoftKeyBoard();
            // This cache is what the buy button and the agreement link read back through
            // getUserMoneyAccount.
            UIUtils.setUserMoneyAccount(this, account.data);
            mMy_balance_num.setText(changeMoneyShowType(UIUtils.getUserMoneyAccount(this).available));
        }

    }

    private String changeMoneyShowType(String num) {
        Double numDouble = Double.parseDouble(num);
        // Locale.CHINA grouping with at least two decimals: "1500" becomes "1,500.00" and "980.5"
        // becomes "980.50".
        NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
        format.setMinimumFractionDigits(2);
        String numString = format.format(numDouble);
        return numString;
    }

    public void getAccountInfo() {
        // Online shows the form and hides the retry view; offline does the reverse and sends
        // nothing.
        if (UIUtils.isNetworkAvailable(this)) {
            mScrollview_buy_tender.setVisibility(View.VISIBLE);
            viewRetryNetWork.setVisibility(View.GONE);
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(this);
            }
            // No request is sent, and no loading dialog shown, without stored user info.
            Bean4UserInfo bean = UIUtils.getUserInfo(this);
            if (bean != null) {
                showLoadingDialog(R.string.loading);
                String url = Urls.ACCOUNT_URL;
                Map<String, String> params = UIUtils.generateParams(this);
                // The response and error are forwarded as Code_SUCC_account and Code_FAIL_account,
                // so the loading dialog shown above is dismissed in mHandler.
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
            mScrollview_buy_tender.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideSoftKeyBoard(mBuy_product_btn);
    }

    /**
     * 隐藏键盘
     *
     * @param view
     */
    protected void hideSoftKeyBoard(View view) {
        // The window token comes from the given view; a null view is skipped.
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    protected void showSoftKeyBoard() {
        // SHOW_FORCED with HIDE_IMPLICIT_ONLY toggles rather than only shows, so the result
        // depends on the current keyboard state.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
