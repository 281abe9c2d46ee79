/*
 * Lists the user's single transfer-in records page by page in a pull-to-refresh list.
 * getDataFromNet sends the uid and current page, and the Volley callbacks forward the result to
 * mHandler. There, a success advances pageIndex and calls updateView, which replaces the rows on a
 * refresh or appends them on a load-more. isRefreshFlag and pageIndex are shared across these
 * calls: onResume and pull-down set the flag so that paging restarts at 1, and pull-up clears it
 * to fetch the next page. A failed request swaps the list for the error layout.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4TransferInDetail;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4TransferInDetail;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单次转入查询 详情
 * 
 */
public class Activity4TransferInDetail extends BaseActivity {

    /**
     * The next page to request. A refresh resets it to 1, and only a successful answer advances
     * it, so a failed pull-up asks for the same page again.
     */
    private int pageIndex = 1;
    private static final String TAG = Activity4TransferInDetail.class.getSimpleName();

    /**
     * True means the next successful answer replaces the rows; false means it is appended.
     */
    private boolean isRefreshFlag = true;
    private List<Bean4TransferInDetail> mDatas = new ArrayList<Bean4TransferInDetail>();

    // 主界面ListView 刷新组件，自定义
    private PullToRefreshListView mListView;
    // ListView 适配器 通用
    private CommonAdapter<Bean4TransferInDetail> mAdapter;
    /**
     * Message codes that the Volley callbacks send to mHandler.
     */
    private static final int CODE_SUCC = 0;
    private static final int CODE_FAIL = 1;
    // 添加 无数据显示/错误 界面。
    private LinearLayout transfer_in_detail_no_data_lay;
    private LinearLayout transfer_in_detail_error_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_in_detail);
        actionBarTitle.setText("交易详情");
        mRequestQueue = Volley.newRequestQueue(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from the first page.
        isRefreshFlag = true;
        // 开始获取数据
        getDataFromNet();
    }

    private void initView() {
        transfer_in_detail_no_data_lay = (LinearLayout) findViewById(R.id.transfer_in_detail_no_data_lay);
        transfer_in_detail_error_lay = (LinearLayout) findViewById(R.id.transfer_in_detail_error_lay);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_transfer_in_detail);
        // BOTH allows pull-down refresh and pull-up load-more; updateView narrows this after a
        // short page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置拉动监听器
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                isRefreshFlag = true;
                getDataFromNet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                isRefreshFlag = false;
                getDataFromNet();
            }
        });

        // 设置 Listview 适配器
        mAdapter = new CommonAdapter<Bean4TransferInDetail>(this, mDatas,
                R.layout.item_fund_record) {

            @Override
            public void convert(ViewHolder holder, Bean4TransferInDetail t) {
                holder.setText(R.id.fund_record_type, "单次转入");
                holder.setText(R.id.fund_record_value, "+" + t.amount + "元");
                holder.setText(R.id.fund_record_time, t.create_time);
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromNet() {
        if (isRefreshFlag) {
            // 初始化第一页
            pageIndex = 1;
        }

        String url = Urls.CURRENT_TRANSFER_IN;
        Map<String, String> params = UIUtils.generateParams(this);
        Bean4UserInfo user = UIUtils.getUserInfo(this);
        // The uid is read straight from the saved user info, so a user must be stored; the page
        // number selects which slice the server returns.
        params.put("uid", user.id + "");
        params.put("page", pageIndex + "");
        GsonRequest<Response4TransferInDetail> request = 
                new GsonRequest<Response4TransferInDetail>(url, params,
                Response4TransferInDetail.class, new Response.Listener<Response4TransferInDetail>() {
                    @Override
                    public void onResponse(Response4TransferInDetail response) {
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
    }

    /**
     * 获取到数据后更新界面
     */
    private void updateView(Response4TransferInDetail bean) {
        if (bean != null) {
            // If data or its list is missing, the method returns without touching the rows or the
            // list's mode.
            if (null == bean.data || null == bean.data.list) {
                LogF.d(TAG, "数据返回为null bean is null");
                return;
            }

            // The handler has already incremented pageIndex, so 2 means this is the answer for
            // page 1. An empty first page shows the no-data layout, while an empty later page
            // takes the else branch and adds nothing.
            if (bean.data.list.size() == 0 && pageIndex == 2) {
                // 第一页无数据时，显示无数据布局
                mListView.setVisibility(View.GONE);
                transfer_in_detail_no_data_lay.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                transfer_in_detail_no_data_lay.setVisibility(View.GONE);
                // The first answer after a refresh clears the old rows, stamps the update time and
                // clears the flag so later pulls append. It also restores BOTH in case a short
                // page had turned off load-more.
                if (isRefreshFlag) {
                    // 设置刷新的时间
                    String label = DateUtils.formatDateTime(getApplicationContext(),
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    mDatas.clear();
                    isRefreshFlag = false;
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // 更新数据集
                mDatas.addAll(bean.data.list);
                // 更新适配器
                mAdapter.notifyDataSetChanged();
            }

            mListView.onRefreshComplete();
            // A page with fewer than 10 items is treated as the last one: 7 items, for example,
            // leave only pull-down until the next refresh sets BOTH again.
            if (bean.data.list.size() < 10) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            LogF.d(TAG, "数据返回为null bean is null");
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every answer ends a pull.
            mListView.onRefreshComplete();
            switch (msg.what) {
                case CODE_SUCC:
                    // 显示list
                    mListView.setVisibility(View.VISIBLE);
                    transfer_in_detail_error_lay.setVisibility(View.GONE);
                    Response4TransferInDetail bean = (Response4TransferInDetail) msg.obj;
                    // pageIndex is advanced only on err_code 0, so a server error leaves the same
                    // page to be requested again.
                    if (bean.err_code == 0) {
                        // 当前页加1
                        pageIndex++;
                        updateView(bean);
                    } else if (bean.err_code == 1004) {
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(
                                Activity4TransferInDetail.this);
                        dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                            @Override
                            public void onclick() {
                                UIUtils.restartApp(Activity4TransferInDetail.this);
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(bean.msg);

                    }
                    break;

                case CODE_FAIL:
                    // 隐藏 mListView, 显示错误信息
                    mListView.setVisibility(View.GONE);
                    transfer_in_detail_error_lay.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        };
    };

}
