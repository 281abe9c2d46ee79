/*
 * Shows a paged list of the user's red bags from the server. The list supports pull to refresh,
 * the header links to a help page, and a footer link switches the list to expired red bags.
 * getDataFromNet builds a request from pageIndex and status, and both Volley listeners pass their
 * outcome to mHandler. mHandler hands successful data to updateView, which fills mDatas for the
 * adapter and sets the list mode and footer. A refresh resets pageIndex and status before the
 * request, and updateView clears the old items only while isRefreshFlag is still set. The rules
 * link and the help link use URLs that arrive only with a successful response.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4Redbag;
import com.pridatra.financial.response.Response4Redbag;
import com.pridatra.financial.utils.Enum4DataFrom;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 我的红包页面(废除)
 */
@Deprecated
public class Activity4MyRedBag extends BaseActivity implements OnClickableSpanListener, View.OnClickListener{
    private static final String TAG = Activity4MyRedBag.class.getSimpleName();
    private View viewRetryNetWork;//网络加载错误重试
    private PullToRefreshListView mListView;
    private View headerView;//listView的header
    private View footerView;//listView的footer
    private CommonAdapter<Bean4Redbag> mAdapter;
    private LinearLayout my_redbag_no_data_lay;//红包中心空界面
    private LinearLayout my_redbag_error_lay;//数据错误页面
    private SimplifySpanBuild mSimplifySpanBuild;//footer及红包额度的富文本构建
    private TextView redbag_header_text;
    private TextView redbag_footer_text;
    private TextView redbag_value;//红包的额度
    private String mUrl4Rule;//使用规则跳转URL
    private String mUrl4GetRedPaper;//如何获得红包跳转URL
    /**
     * Next page to ask for. getDataFromNet sends it, the handler adds one after each answer with
     * error code 0, and a refresh or the expired-list link sets it back to 1. After the first page
     * it is 2, which updateView uses to detect an empty first load.
     */
    private int pageIndex = 1;
    private boolean isRefreshFlag = true;//是否是下拉刷新
    /**
     * Sent as the "status" parameter. It is 0 for the default list and 2 after the expired-list
     * link is tapped; a refresh sets it back to 0.
     */
    private int status = 0;//默认显示可使用的类型
    private List<Bean4Redbag> mDatas = new ArrayList<Bean4Redbag>();
    /**
     * Message codes from the Volley listeners to mHandler. CODE_SUCC carries the parsed response
     * in obj, and CODE_FAIL carries nothing.
     */
    private static final int CODE_SUCC = 0;
    private static final int CODE_FAIL = 1;
    
    /**
     * Both Volley listeners post here, so list and layout changes run on the looper this Handler
     * was bound to when the activity created it as a field.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every answer, a failure or an error code too, ends a pull.
            mListView.onRefreshComplete();
            switch (msg.what) {
            case CODE_SUCC:
                mListView.setVisibility(View.VISIBLE);
                my_redbag_error_lay.setVisibility(View.GONE);
                //获取数据成功后更新
                Response4Redbag bean = (Response4Redbag) msg.obj;
                if (bean.err_code == 0) {
                    // Counted before updateView runs, so updateView sees the number of the page
                    // after the one just shown; for example, the first page makes it 2.
                    pageIndex++;
                    //更新界面
                    updateView(Enum4DataFrom.SERVER, bean);
                } else if(bean.err_code == 1004){
                    /**
                     * token过期
                     */
                    final Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4MyRedBag.this);
                    // Error code 1004 is handled by asking the user to log in again, and pressing
                    // OK restarts the app through UIUtils.restartApp.
                    dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                        
                        @Override
                        public void onclick() {
                            UIUtils.restartApp(Activity4MyRedBag.this);
                            
                        }
                    });
                    dialog.show();
                } else {
                    // Any other code leaves the list and pageIndex unchanged and only shows the
                    // server's message.
                    showToast(bean.msg);
                }
                break;
            // A Volley error swaps the list for the error layout. pageIndex is not changed, so the
            // next request asks for the same page.
            case CODE_FAIL:
                //获取数据失败或异常
                mListView.setVisibility(View.GONE);
                my_redbag_error_lay.setVisibility(View.VISIBLE);
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_redbag);
        mRequestQueue =Volley.newRequestQueue(this);
        actionBarTitle.setText("我的红包");
        actionBarRightTitle.setVisibility(View.VISIBLE);
        actionBarRightTitle.setText("使用规则");
        // Opens the rules page only after a response has set mUrl4Rule; before that, a tap does
        // nothing.
        actionBarRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mUrl4Rule)) {
                    Intent intent = new Intent(Activity4MyRedBag.this,Activity4Webview.class);
                    intent.putExtra("Title_PARAMS", "红包使用规则");
                    intent.putExtra("URL_PARAMS", mUrl4Rule);
                    startActivity(intent);
                } 
            }
        });
        initView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 of the default list on every resume, as a pull down does.
        isRefreshFlag = true;
        getDataFromNet();
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
        viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
        
        my_redbag_no_data_lay = (LinearLayout) findViewById(R.id.my_redbag_no_data_lay);
        my_redbag_error_lay = (LinearLayout) findViewById(R.id.my_redbag_error_lay);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_my_redbag);
        // Pull down reloads page 1 and pull up loads the next page. updateView narrows this to
        // pull-down only once a short page arrives, and restores both directions on refresh; the
        // expired-list link restores them too.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshFlag = true;
                getDataFromNet();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefreshFlag = false;
                getDataFromNet();
            }
        });
        headerView = View.inflate(this, R.layout.activity_redbag_header_layout, null);
        footerView = View.inflate(this, R.layout.activity_redbag_footer_layout, null);
        // Only the header is added here. updateView attaches the footer when a short page arrives,
        // and getDataFromNet removes it again on refresh.
        mListView.getRefreshableView().addHeaderView(headerView);
        redbag_header_text = (TextView) headerView.findViewById(R.id.redbag_header_text);
        redbag_header_text.setOnClickListener(this);
        redbag_footer_text = (TextView) footerView.findViewById(R.id.redbag_footer_text);
        /**设置底部点击事件**/
        mSimplifySpanBuild = new SimplifySpanBuild(this, redbag_footer_text);
        // The clickable span calls this activity's onClick(TextView, String), which switches to
        // the expired list.
        mSimplifySpanBuild
        .appendNormalText("没有更多红包!")
        .appendSpecialUnit(new SpecialTextUnit("查看过期红包>>")
                .setSpecialClickableUnit(new SpecialClickableUnit(this))
                .setSpecialTextColor(Color.parseColor("#ff7533")));
        redbag_footer_text.setText(mSimplifySpanBuild.build());
        
        redbag_value = (TextView) findViewById(R.id.redbag_value);
        // The adapter reads mDatas directly, so updateView changes that list and then calls
        // notifyDataSetChanged.
        mAdapter = new CommonAdapter<Bean4Redbag>(Activity4MyRedBag.this, mDatas,R.layout.item_my_redbag) {

            @Override
            public void convert(ViewHolder holder, Bean4Redbag t) {
                // The builder is rebuilt for each row with the amount inside the full text
                // enlarged to size 23; for example, amount "50" gives "￥50元" with "50" larger.
                // This replaces the shared mSimplifySpanBuild field, but the footer text already
                // holds its built result.
                final String value = "￥" + t.amount + "元";
                /**设置红包UI**/
                mSimplifySpanBuild = new SimplifySpanBuild(Activity4MyRedBag.this, redbag_value, value,
                        new SpecialTextUnit(t.amount)
                                .setTextSize(23));
                holder.setText(R.id.redbag_value, mSimplifySpanBuild.build());
                holder.setText(R.id.price_condition, t.limit + "元可用");
                // A product_period of "0" shows the long-term label, and any other value is shown
                // as a lending period in months. equals is called on product_period itself, so the
                // field is expected to be non-null.
                if (t.product_period.equals("0")) {
                    holder.setText(R.id.time_condition, "长期有效");
                } else {
                    holder.setText(R.id.time_condition, "出借期限>" + t.product_period +"个月");
                }
                holder.setText(R.id.period_of_validity, "有效期至" + t.expire_date);
            }
        };
        mListView.setAdapter(mAdapter);
        
        // 网络重试
        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only sends when the network is available. Unlike a pull, it leaves isRefreshFlag
                // as it was, so the page and status from the last request are reused.
                if (UIUtils.isNetworkAvailable(Activity4MyRedBag.this)) {
                    getDataFromNet();
                }
            }
        });
    }
    
    
    /**
     * 请求红包列表数据
     */
    private void getDataFromNet() {
        // Without a network, no request is made and the retry view replaces the list and both
        // status layouts.
        if (UIUtils.isNetworkAvailable(Activity4MyRedBag.this)) {
            viewRetryNetWork.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            
            if (isRefreshFlag) {
                pageIndex = 1;
                status = 0;
                // The expired-list footer is removed before the reload so it does not show under a
                // fresh first page; updateView adds it back if that page is short.
                if (mListView.getRefreshableView().getFooterViewsCount() > 0) {
                    mListView.getRefreshableView().removeFooterView(footerView);
                }
            }
            String url = Urls.USER_REDBAG_URL;
            Map<String, String> params = UIUtils.generateParams(Activity4MyRedBag.this);//通用的参数
            UIUtils.getUserInfo(Activity4MyRedBag.this);
            params.put("status", status + "");
            params.put("page", pageIndex + "");
            // Both listeners only hand their outcome to mHandler, and the response travels in the
            // message to updateView.
            GsonRequest<Response4Redbag> request = new GsonRequest<Response4Redbag>(url, params, Response4Redbag.class,
                    new Response.Listener<Response4Redbag>() {
                        @Override
                        public void onResponse(Response4Redbag response) {
                            LogF.d(TAG, response.toString());
                            Message msg = mHandler.obtainMessage();
                            msg.what = CODE_SUCC;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mHandler.sendEmptyMessage(CODE_FAIL);
                            
                        }
                    });
            mRequestQueue.add(request);
        }else{
            showToast(R.string.net_work_bad);
            viewRetryNetWork.setVisibility(View.VISIBLE);
            my_redbag_error_lay.setVisibility(View.GONE);
            my_redbag_no_data_lay.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
            
    }
    
    /**
     * 刷新界面
     */
    public void updateView(Enum4DataFrom fromFlag, Response4Redbag bean) {
        // A response without data or list changes nothing, including the two link URLs.
        if (bean == null || bean.data == null || bean.data.list == null) {
            LogF.d(TAG, "红包数据返回为null redbag  bean is null");
            return;
        }

        // 刷新使用规则
        mUrl4Rule = bean.data.use_rule;
        // 刷新如何获得红包
        mUrl4GetRedPaper = bean.data.help_url;
        
        // With status 2 the expired-list footer is removed, and the status check before it is
        // re-added below keeps it off.
        if (status == 2 && mListView.getRefreshableView().getFooterViewsCount() > 0) {
            mListView.getRefreshableView().removeFooterView(footerView);
        }

        // The handler has already counted the page, so pageIndex 2 means the first page of the
        // default list came back empty. For example, page 1 is sent, an empty list returns,
        // pageIndex is now 2, and the empty layout is shown. An empty later page, or an empty
        // expired list, goes to the else branch and adds nothing.
        if (bean.data.list.size() == 0 && pageIndex == 2 && status == 0) {
            // 首次加载无数据的状态
            mListView.setVisibility(View.GONE);
            my_redbag_no_data_lay.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            my_redbag_no_data_lay.setVisibility(View.GONE);
            // 有数据的状态
            if (isRefreshFlag) {
                // 刷新显示刷新的时间label
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                mListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);

                // 下拉后才清除原先的数据
                mDatas.clear();
                // 下拉刷新后将该标志位置为false
                isRefreshFlag = false;
                // A refresh restores pull-up loading, which an earlier short page may have turned
                // off.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            mDatas.addAll(bean.data.list);
            mAdapter.notifyDataSetChanged();
        }
        
        mListView.onRefreshComplete();
        
        // 底部是否加载完全提示
        int loadCount = bean.data.list.size();
        // A page of fewer than 10 items is treated as the last one, so only pull-down stays
        // active; for example, 7 items turns off pull-up and 10 keeps it. With status 0 the
        // expired-list footer is added only when the list has exactly one footer view, so a second
        // short page does not add it twice.
        if (loadCount < 10) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            if (mListView.getRefreshableView().getFooterViewsCount() == 1 &&
                    status == 0) {
                mListView.getRefreshableView().addFooterView(footerView);
            }
        }
    }

    @Override
    public void onClick(TextView tv, String clickText) {
        // isRefreshFlag stays false so that getDataFromNet keeps status 2 and the loaded items
        // remain. Expired red bags are then appended below the current list, which can be pulled
        // up again for their next pages.
        status = 2;
        pageIndex = 1;
        isRefreshFlag = false;
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        getDataFromNet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.redbag_header_text:
            // The help page opens only after a response has set mUrl4GetRedPaper.
            if (!TextUtils.isEmpty(mUrl4GetRedPaper)) {
                Intent intent = new Intent(Activity4MyRedBag.this,Activity4Webview.class);
                intent.putExtra("Title_PARAMS", "如何获得红包");
                intent.putExtra("URL_PARAMS", mUrl4GetRedPaper);
                startActivity(intent);
            } 

            break;
        default:
            break;
        }
        
    }
}
