/*
 * Shows the details of one tender handed over in the launching intent and lets the user open its
 * related pages or go on to buy it. On resume, until a detail response is stored, it requests the
 * tender detail, then copies the fresh amounts onto the tender bean and fills the views. The
 * status sets the bottom button's label and enabled state. Three rows fetch HTML bodies for a web
 * page, and two rows open other screens directly. Every Volley callback posts a Message to
 * mHandler, which hides the loading dialog and branches on msg.what. webTitle carries the page
 * title from the tapped row to that handler.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Tender;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4HtmlStr;
import com.pridatra.financial.response.Response4TenderDetail;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;
import com.pridatra.financial.views.Dialog4LoginAgain.OnClickOkBtnListener;
import com.pridatra.financial.views.NotifyingScrollView;
import com.pridatra.financial.views.PoppyViewHelper;

import java.text.DecimalFormat;
import java.util.Map;

public class Activity4TenderDetail extends BaseActivity implements OnClickListener {
    private static final String TAG = Activity4TenderDetail.class.getSimpleName();
    /**
     * Intent key under which onCreate expects a serialized Bean4Tender; without it the activity
     * finishes at once.
     */
    public static final String TENDER_DATA_FLAG = "tender_data_flag";

    private PoppyViewHelper mPoppyViewHelper;
    private NotifyingScrollView mContentView;
    private Bean4Tender mBean4Tender;
    /**
     * Stays null until a detail response arrives; onResume refetches while it is null, and the row
     * taps are ignored while it or its data is null.
     */
    private Response4TenderDetail mDetail;

    private TextView tvBtnTextView;
    private TextView tvTenderTitle;
    private TextView tvTenderMonth;
    private TextView tvTenderRate;
    private TextView tvTenderRemain;
    private TextView tvTenderTotal;
    private View view4TenderProtocal;
    private View view4Xiangmuxiangqing;
    private View view4Ziliaoshenhe;
    private View view4Goumaijilu;
    private View view4Baozhangjihua;
    private DecimalFormat df = new DecimalFormat(".##");
    private View poppyView;
    /**
     * Set by whichever HTML row was tapped last, just before its request is queued, and read by
     * mHandler when an HTML response arrives; if two such requests overlap, both pages get the
     * later title.
     */
    private String webTitle;
    private View viewRetryNetWork;

    /**
     * Message codes for mHandler: 0 and 1 report the outcome of the detail request, while 2 and 3
     * are shared by all three HTML requests.
     */
    private final static int success_code = 0;
    private final static int failure_code = 1;
    private final static int Code_SUCC_desc = 2;
    private final static int Code_FAIL_desc = 3;

    private final static int Code_SUCC_proc_plan = 4;
    private final static int Code_FAIL_proc_plan = 5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tender_main_layout);
        // Each instance creates its own queue here, and every request in this screen is added to
        // it.
        mRequestQueue = Volley.newRequestQueue(this);
        actionBarTitle.setText("详情");
        actionBarTitle.setTextColor(Color.WHITE);
        actionBarLeftArrow.setImageResource(R.drawable.common_title_back_white_p);
        actionbarView.setBackgroundColor(Color.parseColor("#4aa2fa"));
        tvTenderTitle = (TextView) findViewById(R.id.tv_tender_detail_title);
        actionBarBottomLine.setVisibility(View.GONE);
        mBean4Tender = (Bean4Tender) getIntent().getSerializableExtra(TENDER_DATA_FLAG);
        // Finishing inside onCreate skips onResume, so getDataFromNet never runs with a null
        // tender bean.
        if (mBean4Tender == null) {
            finish();
            return;
        }
        // The title comes from the passed bean, so it shows before any network reply.
        tvTenderTitle.setText(mBean4Tender.name);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and whenever an earlier fetch left no stored response; once a
        // response is stored, returning from the buy or other screens does not refresh the
        // figures.
        if (mDetail == null) {
            getDataFromNet();
        }
    }
    private void initView() {
        viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
        mContentView = (NotifyingScrollView) findViewById(R.id.scrollview_main);
        mPoppyViewHelper = new PoppyViewHelper(this, PoppyViewHelper.PoppyViewPosition.BOTTOM);
        // The bottom buy button is attached to the scroll view by the helper; its label and
        // enabled state are set later by updateView.
        poppyView = mPoppyViewHelper.createPoppyViewOnScrollView(R.id.scrollview_main, R.layout.item_tender_buy_btn);
         tvBtnTextView = (TextView) poppyView.findViewById(R.id.tvBuyTextView);
         poppyView.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent();
                 // Three outcomes: no stored user opens the login screen; a user whose is_id_card
                 // is "0" opens the account-opening screen; otherwise the buy screen gets the
                 // tender bean, which by then holds the amounts copied in updateView.
                 if (UIUtils.getUserInfo(Activity4TenderDetail.this) != null) {
                     Bean4UserInfo user = UIUtils.getUserInfo(Activity4TenderDetail.this);
                     if (user.is_id_card.equals("0")) {
                         intent = new Intent(Activity4TenderDetail.this, Activity4ToOpenAccount.class);
                         startActivity(intent);
                     } else {
                         intent.setClass(Activity4TenderDetail.this, Activity4BuyTender.class);
                         Bundle bundle = new Bundle();
                         bundle.putSerializable("Tender_data_flag", mBean4Tender);
                         intent.putExtras(bundle);
                         startActivity(intent);
                     }
                 } else {
                     Intent intent1 = new Intent(Activity4TenderDetail.this, Activity4Login.class);
                     startActivity(intent1);
                 }
             }
         });
        view4Baozhangjihua = findViewById(R.id.rl_tender_detail_baozhangjihua);
        view4Goumaijilu = findViewById(R.id.rl_tender_detail_goumaijilu);
        view4Xiangmuxiangqing = findViewById(R.id.rl_tender_detail_xiangmuxiangqing);
        view4Ziliaoshenhe = findViewById(R.id.rl_tender_detail_ziliaoshenghe);
        view4Baozhangjihua.setOnClickListener(this);
        view4Goumaijilu.setOnClickListener(this);
        view4Xiangmuxiangqing.setOnClickListener(this);
        view4Ziliaoshenhe.setOnClickListener(this);

        tvTenderMonth = (TextView) findViewById(R.id.tv_tender_month);
        tvTenderRate = (TextView) findViewById(R.id.tv_tender_rate);
        tvTenderRemain = (TextView) findViewById(R.id.tv_tender_remain_amount);
        tvTenderTotal = (TextView) findViewById(R.id.tv_tender_total);
        view4TenderProtocal = findViewById(R.id.rl_tender_protocal);
        view4TenderProtocal.setOnClickListener(this);
        // Retrying only happens when the network is up; otherwise the tap does nothing and the
        // retry view stays visible.
        viewRetryNetWork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtils.isNetworkAvailable(Activity4TenderDetail.this)) {
                    getDataFromNet();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The first three rows follow one pattern: check the network, require loaded detail, set
        // webTitle, show the loading dialog and queue a request whose URL is a base path plus the
        // tender id.
        switch (v.getId()) {
            case R.id.rl_tender_detail_xiangmuxiangqing:
                if (!UIUtils.isNetworkAvailable(this)) {
                    showToast("网络连接不可用，请检查您的网络！");
                } else {
                    // Without a loaded detail there is no id to build the URL from, so the tap is
                    // dropped silently.
                    if (mDetail == null || mDetail.data == null) {
                        return;
                    }
                    webTitle = "项目详情";
                    showLoadingDialog(R.string.loading);
                    String descUrl = Urls.PRODUCTS_DESC + mDetail.data.id;
                    GsonRequest<Response4HtmlStr> descRequest = new GsonRequest<Response4HtmlStr>(descUrl, Response4HtmlStr.class, new Listener<Response4HtmlStr>() {
                        @Override
                        public void onResponse(Response4HtmlStr response) {
                            // The result is handed to mHandler rather than handled here, so every
                            // outcome goes through the one place that dismisses the loading
                            // dialog.
                            Message msg = mHandler.obtainMessage();
                            msg.what = Code_SUCC_desc;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mHandler.sendEmptyMessage(Code_FAIL_desc);
                        }
                    }) {
                        // Supplies the common request parameters from UIUtils on each send; the
                        // detail request in getDataFromNet instead passes them to the constructor.
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = UIUtils.generateParams(Activity4TenderDetail.this);
                            return params;
                        }
                    };
                    mRequestQueue.add(descRequest);
                }
                break;
            case R.id.rl_tender_detail_baozhangjihua:
                if (!UIUtils.isNetworkAvailable(this)) {
                    showToast("网络连接不可用，请检查您的网络！");
                } else {
                    if (mDetail == null || mDetail.data == null) {
                        return;
                    }
                    webTitle = "保障计划";
                    showLoadingDialog(R.string.loading);
                    String protectionUrl = Urls.PRODUCTS_PROTECTION + mDetail.data.id;
                    GsonRequest<Response4HtmlStr> protectionRequest = new GsonRequest<Response4HtmlStr>(protectionUrl, Response4HtmlStr.class, new Listener<Response4HtmlStr>() {
                        @Override
                        public void onResponse(Response4HtmlStr response) {
                            Message msg = mHandler.obtainMessage();
                            // Reuses the description success code, so the handler treats this page
                            // the same way and tells it apart only by webTitle.
                            msg.what = Code_SUCC_desc;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mHandler.sendEmptyMessage(Code_FAIL_desc);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = UIUtils.generateParams(Activity4TenderDetail.this);
                            return params;
                        }
                    };
                    mRequestQueue.add(protectionRequest);
                }
                break;
            case R.id.rl_tender_detail_ziliaoshenghe:
                if (!UIUtils.isNetworkAvailable(this)) {
                    showToast("网络连接不可用，请检查您的网络！");
                } else {
                    if (mDetail == null || mDetail.data == null) {
                        return;
                    }
                    webTitle = "资料审核";
                    showLoadingDialog(R.string.loading);
                    String filesUrl = Urls.tender_check_files_URL + mDetail.data.id;
                    GsonRequest<Response4HtmlStr> filesRequest = new GsonRequest<Response4HtmlStr>(filesUrl, Response4HtmlStr.class, new Listener<Response4HtmlStr>() {
                        @Override
                        public void onResponse(Response4HtmlStr response) {
                            Message msg = mHandler.obtainMessage();
                            // Same shared success code as the other two HTML rows; the page title
                            // set just above is what labels the result.
                            msg.what = Code_SUCC_desc;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mHandler.sendEmptyMessage(Code_FAIL_desc);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = UIUtils.generateParams(Activity4TenderDetail.this);
                            return params;
                        }
                    };
                    mRequestQueue.add(filesRequest);
                }
                break;
            case R.id.rl_tender_detail_goumaijilu:
                // This row does not check the network; it only needs the loaded id, which the
                // records screen receives as id_param.
                if (mDetail == null || mDetail.data == null) {
                    return;
                }
                Intent intent = new Intent(this, Activity4TenderBuyRecords.class);
                intent.putExtra("title_param", "购买记录");
                intent.putExtra("id_param", mDetail.data.id);
                startActivity(intent);
                break;
            case R.id.rl_tender_protocal:
                if (mDetail == null || mDetail.data == null) {
                    return;
                }
                Intent intent1 = new Intent(this, Activity4Webview.class);
                intent1.putExtra("Title_PARAMS","服务协议范本");
                // The protocol address comes from the detail response, so the web screen loads it
                // itself and no request is made here.
                intent1.putExtra("URL_PARAMS", mDetail.data.protocol_url);
                startActivity(intent1);
                break;
        }
    }

    private void getDataFromNet() {
        // With the network up, the content is shown and the retry view hidden before the request
        // goes out; with it down, the reverse is shown and nothing is requested.
        if (UIUtils.isNetworkAvailable(this)) {
            mContentView.setVisibility(View.VISIBLE);
            viewRetryNetWork.setVisibility(View.GONE);
        } else {
            showToast(R.string.net_work_bad);
            viewRetryNetWork.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
            return;
        }
        showLoadingDialog(R.string.loading);
        Map<String, String> params = UIUtils.generateParams(Activity4TenderDetail.this);
        // The tender id from the intent bean is appended to the detail base URL; this needs
        // mBean4Tender to be non-null, which onCreate ensures.
        String url = Urls.PRODUCT_DETAIL_URL + mBean4Tender.id;
        GsonRequest<Response4TenderDetail> request = new GsonRequest<Response4TenderDetail>(url, params,
                Response4TenderDetail.class, new Listener<Response4TenderDetail>() {
            @Override
            public void onResponse(Response4TenderDetail response) {
                // Success goes through mHandler with code 0; any Volley error becomes code 1 with
                // no payload.
                Message msg = mHandler.obtainMessage();
                msg.what = success_code;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(failure_code);
            }
        });
        mRequestQueue.add(request);
    }

    private void updateView(Response4TenderDetail bean) {
        // The response is stored before its data is checked, so a reply with null data still
        // counts as loaded and stops onResume from refetching.
        mDetail = bean;
        if (mDetail == null || mDetail.data == null) {
            return;
        }
        // These fields are copied onto the intent bean so that the buy screen, which is given that
        // bean, sees the current limit, initial, remaining amount, rate and term, not the values
        // from the list.
        mBean4Tender.limit_amount = mDetail.data.limit_amount;
        mBean4Tender.initial = mDetail.data.initial;
        mBean4Tender.remain_amount = mDetail.data.remain_amount;
        mBean4Tender.rate = mDetail.data.rate;
        mBean4Tender.month = mDetail.data.month;
        tvTenderMonth.setText(bean.data.month);
        tvTenderRate.setText(bean.data.rate + "%");
        tvTenderRemain.setText(bean.data.remain_amount);
        tvTenderTotal.setText(bean.data.total);
        // Only status "0" enables the buy button; "1", "2" and "3" each set their own label, and
        // any other value disables the button but keeps whatever label it already had.
        if ("0".equals(bean.data.status)) {
            poppyView.setEnabled(true);
            tvBtnTextView.setText("立即出借");
        } else {
            if("1".equals(bean.data.status)) {
                tvBtnTextView.setText("回款中");
            }  else if("2".equals(bean.data.status)) {
                tvBtnTextView.setText("已结清");
            }  else if("3".equals(bean.data.status)) {
                tvBtnTextView.setText("已满额");
            }
            poppyView.setEnabled(false);
        }
    }

    // err_code 1004: login expired, 1007: account not opened
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Runs first for every message, so the loading dialog closes on success, on error and
            // on any err_code alike.
            dismissLoadingDialog();
            switch (msg.what) {
                case success_code:
                    Response4TenderDetail bean = (Response4TenderDetail) msg.obj;
                    // An err_code of 0 fills the screen; any other code leaves mDetail null, so
                    // the next onResume fetches again.
                    if (bean.err_code == 0) {
                        updateView(bean);
                    } else if (bean.err_code == 1004){
                        // Tapping OK in this dialog restarts the app through UIUtils instead of
                        // returning to this screen.
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4TenderDetail.this);
                        dialog.setListener(new OnClickOkBtnListener() {
                            @Override
                            public void onclick() {
                                UIUtils.restartApp(Activity4TenderDetail.this);
                            }
                        });
                        dialog.show();
                    } else {
                        // Other server codes just show the server's message text.
                        showToast(bean.msg);
                    }
                    break;
                case failure_code:
                    showToast("服务器繁忙");
                    break;
                case Code_SUCC_desc:
                        // Any of the three HTML rows ends up here; the page is opened with the
                        // title saved in webTitle when the request was sent.
                        Response4HtmlStr htmlBean = (Response4HtmlStr) msg.obj;
                        if (htmlBean.err_code == 0) {
                            LogF.d(TAG, htmlBean.toString());
                            Intent intent = new Intent(Activity4TenderDetail.this, Activity4WebviewHtml.class);
                            intent.putExtra("Title_PARAMS", webTitle);
                            // If data is null, the web screen still opens but gets only the title
                            // and no HTML extra.
                            if (htmlBean.data != null)
                            intent.putExtra("Html_PARAMS", htmlBean.data.html);
                            startActivity(intent);
                        } else if (htmlBean.err_code == 1004){
                            Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4TenderDetail.this);
                            dialog.setListener(new OnClickOkBtnListener() {
                                @Override
                                public void onclick() {
                                    UIUtils.restartApp(Activity4TenderDetail.this);
                                }
                            });
                            dialog.show();
                        } else if (htmlBean.err_code == 1007){
                            Intent intent2 = new Intent(Activity4TenderDetail.this, Activity4OpenAccount.class);
                            startActivity(intent2);
                        } else {
                            showToast(htmlBean.msg);
                        }
                    break;
                // One generic toast covers a failure from any of the three HTML requests, because
                // they share this code.
                case Code_FAIL_desc:
                    showToast("服务器繁忙");
                    break;
            }
        }
    };
}
