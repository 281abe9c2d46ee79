/*
 * A pull-to-refresh list of invested products, loaded page by page from the server through Volley.
 * Requests start from four places: onViewCreated, setUserVisibleHint, the two pull gestures and
 * the retry view, and each goes through getDataFromNet. getDataFromNet builds the URL and
 * parameters, and both Volley listeners hand the reply to mHandler. mHandler clears the loading
 * and pull states, then passes good replies to updateView, which replaces or appends rows.
 * pageIndex, isRefreshFlag and mDatas are shared across these calls, and no request goes out
 * unless isVisible2UserFlag is true.
 */
package com.pridatra.financial.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.adapter.CommonAdapter;
import com.pridatra.financial.adapter.ViewHolder;
import com.pridatra.financial.bean.Bean4product;
import com.pridatra.financial.response.Response4Product;
import com.pridatra.financial.ui.Activity4Login;
import com.pridatra.financial.utils.Enum4DataFrom;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FragmentInvesting extends BaseFragment {

    private static final String TAG = FragmentInvesting.class.getSimpleName();
    /**
     * Starts in BOTH mode, where pull down refreshes and pull up loads the next page; updateView
     * narrows it to PULL_FROM_START after a short page.
     */
    private PullToRefreshListView mListView;
    private View view4Loading;
    /**
     * The page the next request asks for. A refresh resets it to 1, and only a reply with err_code
     * 0 advances it.
     */
    private int pageIndex = 1;
    /**
     * updateView clears this once a refresh's rows are in, so any later fetch that is not a pull
     * down appends instead of replacing.
     */
    private boolean isRefreshFlag = true;// 当前属于刷新操作还是加载下一页
    /**
     * The same list instance is the adapter's backing data, so it is changed in place and followed
     * by notifyDataSetChanged.
     */
    private List<Bean4product> mDatas = new ArrayList<Bean4product>();
    private CommonAdapter<Bean4product> mAdapter;
    private RequestQueue mRequestQueue;
    private LinearLayout error_lay;
    private View viewRetryNetWork;
    private LinearLayout no_data_lay;
    /**
     * 当Fragment是可见状态时，其值为true，否则为false
     */
    private boolean isVisible2UserFlag = false;
    private static final int CODE_SUCC = 0;
    private static final int CODE_FAIL = 1;
    /**
     * Read from the arguments that newInstance sets, so each instance keeps its own and a
     * recreated one gets it back; null or empty selects the user's own order list.
     */
    private String tenderId = "";
    private static final String ARG_TEXT = "text";

    private SimplifySpanBuild mSimplifySpanBuild;

    /**
     * An empty or null tenderIdParams makes getDataFromNet use the user orders URL.
     */
    public static FragmentInvesting newInstance(String tenderIdParams) {
        FragmentInvesting f = new FragmentInvesting();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, tenderIdParams);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Expects the arguments bundle that newInstance sets.
        tenderId = getArguments().getString(ARG_TEXT);
        View v = inflater.inflate(R.layout.fragment_money_manage, container, false);
        System.out.println("onCreateView");
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRequestQueue = Volley.newRequestQueue(getActivity());
        System.out.println("onViewCreated");
        // Fetches only when no rows are held yet. getDataFromNet still does nothing until the
        // fragment is visible.
        if (mDatas == null || mDatas.size() == 0) {
            getDataFromNet();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue made in onViewCreated goes with the view.
        mRequestQueue.stop();
    }

    private void initView(View view) {
        view4Loading = view.findViewById(R.id.ll_loading);
        viewRetryNetWork = view.findViewById(R.id.viewRetryNetWork);

        error_lay = (LinearLayout) view.findViewById(R.id.error_lay);
        no_data_lay = (LinearLayout) view.findViewById(R.id.no_data_lay);
        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_data);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The loading view stays up and the list stays hidden until mHandler gets the first reply.
        view4Loading.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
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
        mAdapter = new CommonAdapter<Bean4product>(getActivity(), mDatas, R.layout.item_my_product) {
            @Override
            public void convert(ViewHolder viewHolder, Bean4product t) {
                // A new span builder is made for each row, so the orange interest amount followed
                // by the unit does not carry over from a recycled row.
                mSimplifySpanBuild = new SimplifySpanBuild(getActivity(),
                        (TextView) viewHolder.getView(R.id.product_profit_num));
                mSimplifySpanBuild
                        .appendSpecialUnit(
                                new SpecialTextUnit(changeMoneyShowType(t.interest)
                                , Color.parseColor("#ff7533")))
                        .appendNormalText("元");

                viewHolder.setText(R.id.product_name, t.product_name);
                viewHolder.setText(R.id.tv_money_title, "预期收益");
                viewHolder.setText(R.id.product_profit_num, mSimplifySpanBuild.build());
                viewHolder.setText(R.id.tv_title_time, "投标时间");
                viewHolder.setText(R.id.pay_value_and_time, changeMoneyShowType(t.amount) + "元/"
                        + t.month + "个月");
                viewHolder.setText(R.id.investment_time,t.create_time);
            }

        };
        mListView.setAdapter(mAdapter);

        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtils.isNetworkAvailable(getActivity())) {
                    getDataFromNet();
                }
            }
        });

    }

    /**
     * Empty or null gives "0.00". Otherwise the value is parsed and formatted with Chinese-locale
     * grouping, at least two decimals and the default cap of three: "12345.5" gives "12,345.50"
     * and "1.23456" gives "1.235". A non-numeric string throws NumberFormatException.
     */
    private String changeMoneyShowType(String num) {
        String s = null;
        if (TextUtils.isEmpty(num)) {
            s = "0.00";
        } else {
            Double numDouble = Double.parseDouble(num);
            NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
            format.setMinimumFractionDigits(2);
            s = format.format(numDouble);
        }
        return s;
    }

    private void getDataFromNet() {
        if (isVisible2UserFlag) {
            if (UIUtils.isNetworkAvailable(getActivity())) {
                viewRetryNetWork.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // A refresh starts again from page 1, while a next-page load keeps the advanced
                // pageIndex.
                if (isRefreshFlag) {
                    pageIndex = 1;
                }

                Map<String, String> params = UIUtils
                        .generateParams(getActivity());
                UIUtils.getUserInfo(getActivity());
                String url;
                // An empty tenderId asks for the user's own orders with status 0. Otherwise the
                // tender id is appended to the product-orders URL and status 1 is sent.
                if (TextUtils.isEmpty(tenderId)) {
                    url = Urls.ORDERS_RECORD_LIST_URL;
                    params.put("status", "0");
                    params.put("page", "" + pageIndex);
                } else {
                    url = Urls.produce_orders_URL + tenderId;
                    params.put("status", "1");
                    params.put("page", "" + pageIndex);
                }

                // Both listeners only post to mHandler, so every view change runs in handleMessage
                // behind its isAdded check.
                GsonRequest<Response4Product> request = new GsonRequest<Response4Product>(
                        url, params, Response4Product.class,
                        new Response.Listener<Response4Product>() {

                            @Override
                            public void onResponse(Response4Product response) {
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

            } else {
                // When offline, only the retry view is shown, and tapping it calls getDataFromNet
                // again.
                showToast(getActivity(), R.string.net_work_bad);
                viewRetryNetWork.setVisibility(View.VISIBLE);
                error_lay.setVisibility(View.GONE);
                no_data_lay.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            // Every reply, failures included, ends a pull and the first-load view.
            view4Loading.setVisibility(View.GONE);
            mListView.onRefreshComplete();
            switch (msg.what) {
                case CODE_SUCC:
                    mListView.setVisibility(View.VISIBLE);
                    error_lay.setVisibility(View.GONE);
                    Response4Product bean = (Response4Product) msg.obj;
                    // pageIndex is incremented before updateView, so the next pull up asks for the
                    // following page; a failed or rejected reply leaves it unchanged, and a retry
                    // asks for the same page.
                    if (bean.err_code == 0) {
                        pageIndex++;
                        updateView(Enum4DataFrom.SERVER, bean);
                    } else {
                        // bean.err_code==1004代表没有登录，登录状态出现异常
                        if (bean.err_code == 1004) {
                            // Tapping OK on the dialog opens the login screen.
                            Dialog4LoginAgain dialog = new Dialog4LoginAgain(getActivity());
                            dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                                @Override
                                public void onclick() {
                                    Intent i = new Intent(getActivity(), Activity4Login.class);
                                    startActivity(i);
                                }
                            });
                            dialog.show();
                        } else{
                            showToast(getActivity(), bean.msg);
                        }
                    }
                    break;
                case CODE_FAIL:
                    // A transport failure swaps the list for the error layout. The no-data view is
                    // left as it was.
                    mListView.setVisibility(View.GONE);
                    error_lay.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles a reply for either kind of load, using isRefreshFlag to decide between replacing and
     * appending. Returns without changes once the fragment is detached and only logs when the
     * reply has no list.
     */
    public void updateView(Enum4DataFrom fromFlag, Response4Product bean) {
        if (!isDetached()) {
            view4Loading.setVisibility(View.GONE);
            if (bean != null && bean.data != null && bean.data.list != null) {
                // Only an empty first page hides the list, and it drops the rows of an earlier
                // load. An empty later page appends nothing.
                if (bean.data.list.size() == 0 && isRefreshFlag) {
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    if (isRefreshFlag) {
                        // A successful refresh stamps the pull header with the current time and
                        // drops the old rows. It also restores BOTH mode, since an earlier short
                        // page may have turned pull up off.
                        String label = DateUtils.formatDateTime(getActivity(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        mDatas.clear();
                        isRefreshFlag = false;
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    mDatas.addAll(bean.data.list);
                    mAdapter.notifyDataSetChanged();
                }
                // Whatever the branch above did, an empty backing list ends with the no-data view
                // in place of the list.
                if (mDatas == null || mDatas.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    no_data_lay.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    no_data_lay.setVisibility(View.GONE);

                }

                mListView.onRefreshComplete();

                // A page with fewer than 10 rows is taken as the last one. For example, 7 rows
                // switch to PULL_FROM_START, which disables pull up until the next refresh sets
                // BOTH again.
                int resultSize = bean.data.list.size();
                if (resultSize < 10) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

            } else {
                LogF.d(TAG, "投资中理财数据返回为null Investing bean is null");
            }
        }
    }

    /**
     * This can run before onCreateView, while no_data_lay is still null, and in that case
     * onViewCreated makes the first fetch. Later calls fetch on every change of visibility, and
     * becoming hidden returns at once. After a first load has cleared isRefreshFlag, becoming
     * visible again asks for the next page and appends it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("setUserVisibleHint");
        isVisible2UserFlag = isVisibleToUser;
        if (no_data_lay != null) {
            // 视图已经初始化后再去请求网络
            getDataFromNet();
        }
    }
}
