/*
 * Shows the user's investment records one page at a time in a pull-to-refresh list. When tenderId
 * is empty it shows the user's whole list, otherwise the orders of that one tender. getDataFromNet
 * sends a Volley GsonRequest whose listeners only pass the reply or the failure to mHandler.
 * handleMessage updates the loading, error and list views, advances pageIndex on err_code 0 and
 * hands the data to updateView, which replaces or extends mDatas, the list mAdapter renders.
 * pageIndex, isRefreshFlag and mDatas are shared by the pull listeners, the handler and
 * updateView, and nothing is requested unless isVisible2UserFlag is true.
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

/**
 * 回款中理财项
 */
public class FragmentInvestBacking extends BaseFragment{

    private final static String TAG = FragmentInvestBacking.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the tender id and onCreateView reads it back.
     */
    private static final String ARG_TEXT = "text";
    /**
     * Read from the arguments that newInstance sets, so each instance keeps its own and a
     * recreated one gets it back. Null or empty selects the user-wide order list.
     */
    private String tenderId = "";
    private View viewRetryNetWork;
    private View view4Loading;
    private PullToRefreshListView mListView;
    /**
     * Next page to request: set back to 1 by a refresh, raised by one after each err_code 0 reply,
     * so it is always one past the page last shown.
     */
    private int pageIndex = 1;
    /**
     * True means the next reply replaces the rows, false means it appends. Trace: a pull down sets
     * it true and page 1 is requested; the reply makes pageIndex 2 and updateView sets this false;
     * a pull up then asks for page 2 and appends it.
     */
    private boolean isRefreshFlag = true;
    /**
     * The same list instance is handed to mAdapter, so updateView changes it in place and then
     * notifies the adapter.
     */
    private List<Bean4product> mDatas = new ArrayList<>();
    private CommonAdapter<Bean4product> mAdapter;
    private LinearLayout error_lay;
    private LinearLayout no_data_lay;
    /**
     * Replaced for every row that convert binds, so it holds the span of the last bound row only.
     */
    private SimplifySpanBuild mSimplifySpanBuild;

    public static FragmentInvestBacking newInstance(String tenderIdParams) {
        FragmentInvestBacking f = new FragmentInvestBacking();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, tenderIdParams);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs the arguments bundle set by newInstance; a fragment built without it gets null
        // from getArguments() and fails here.
        tenderId = getArguments().getString(ARG_TEXT);
        View v = inflater.inflate(R.layout.fragment_money_manage, container, false);
        System.out.println("onCreateView");
        // The views are found here, before onViewCreated creates the request queue.
        initView(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("onViewCreated");
        mRequestQueue = Volley.newRequestQueue(getActivity());
        // Rows still held by this instance from an earlier view are shown again without a new
        // request.
        if(mDatas == null || mDatas.size() ==0) {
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
        // Pull down reloads from page 1 and pull up loads the next page; updateView narrows this
        // to pull-down only after a short page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The loading view stays up until the first reply, a failed one included, hides it.
        view4Loading.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isRefreshFlag = true;
                getDataFromNet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                isRefreshFlag = false;
                getDataFromNet();
            }
        });

        // Binds each entry of mDatas to an item_my_product row.
        mAdapter = new CommonAdapter<Bean4product>(getActivity(),mDatas, R.layout.item_my_product) {
            @Override
            public void convert(ViewHolder holder, Bean4product t) {
                mSimplifySpanBuild = new SimplifySpanBuild(getActivity(),((TextView) holder.getView(R.id.product_profit_num)));
                // The expected interest is shown in orange, followed by the plain yuan unit.
                mSimplifySpanBuild.appendSpecialUnit(
                        new SpecialTextUnit(changeMoneyShowType(t.interest), Color.parseColor("#ff7533"))).appendNormalText("元");
                holder.setText(R.id.product_name, t.product_name);
                holder.setText(R.id.tv_money_title,"预期收益");
                holder.setText(R.id.product_profit_num, mSimplifySpanBuild.build());
                // Amount and term, e.g. amount "5000" and month 6 give "5,000.00元/6个月".
                holder.setText(R.id.pay_value_and_time, changeMoneyShowType(t.amount)+"元/"+ t.month + "个月");
                holder.setText(R.id.tv_title_time,"起息时间");
                holder.setText(R.id.investment_time,t.interest_date);
            }
        };

        mListView.setAdapter(mAdapter);

        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap does nothing, and the retry view stays up.
                if(UIUtils.isNetworkAvailable(getActivity())){
                    getDataFromNet();
                }
            }
        });
    }

    /**
     * Parses the amount string and formats it with Chinese digit grouping and at least two
     * decimals, e.g. "12345.6" gives "12,345.60". A null string throws NullPointerException and a
     * non-numeric one throws NumberFormatException.
     */
    private String changeMoneyShowType(String num){
        Double numDouble = Double.parseDouble(num);
        NumberFormat format = NumberFormat.getNumberInstance(Locale.CHINA);
        format.setMinimumFractionDigits(2);
        String numString = format.format(numDouble);
        return numString;
    }

    /**
     * Message codes for a parsed reply and for a Volley error.
     */
    private static final int CODE_SUCC = 0;
    private static final int CODE_FAIL = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * view changes in handleMessage run there.
     */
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
                    Response4Product bean = (Response4Product)msg.obj;
                    // Only a successful reply advances the page, so a failed page is requested
                    // again by the next pull up.
                    if(bean.err_code ==0){
                        pageIndex ++;
                        updateView(Enum4DataFrom.SERVER, bean);
                    }else if(bean.err_code == 1004){
                        // This code leads to a re-login dialog, and its OK button opens the login
                        // screen.
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(getActivity());
                        dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                            @Override
                            public void onclick() {
                                Intent i = new Intent(getActivity(), Activity4Login.class);
                                startActivity(i);
                            }
                        });
                        dialog.show();
                    }else{
                        // Any other server code only shows the server's message, and the list
                        // keeps its rows.
                        showToast(getActivity(), bean.msg);
                    }
                    break;
                // Transport or parse failures hide the list and show the error panel, whatever
                // rows mDatas holds.
                case CODE_FAIL:
                    mListView.setVisibility(View.GONE);
                    error_lay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    private RequestQueue mRequestQueue;
    /**
     * Set by setUserVisibleHint; while false, getDataFromNet sends nothing.
     */
    private boolean isVisible2UserFlag = false;
    /**
     * Builds the request for the current pageIndex and queues it; the reply arrives later through
     * mHandler.
     */
    private void getDataFromNet(){
        if(isVisible2UserFlag){
            if(UIUtils.isNetworkAvailable(getActivity())){
                viewRetryNetWork.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // A refresh always asks for page 1, whatever pages were loaded before.
                if(isRefreshFlag){
                    pageIndex = 1;
                }
                Map<String,String> params = UIUtils.generateParams(getActivity());
                UIUtils.getUserInfo(getActivity());
                String url;
                // The empty-id branch and the tender branch use different URLs and different
                // status values; both send the same page parameter.
                if (TextUtils.isEmpty(tenderId)) {
                    url = Urls.ORDERS_RECORD_LIST_URL;
                    params.put("status","1");
                    params.put("page",""+pageIndex);
                }else {
                    url = Urls.produce_orders_URL + tenderId;
                    params.put("status","2");
                    params.put("page",""+pageIndex);
                }

                // Both listeners only post a message, so all view work stays in handleMessage.
                GsonRequest<Response4Product> request = new GsonRequest<>(url,params, Response4Product.class,
                        new Response.Listener<Response4Product>() {
                            @Override
                            public void onResponse(Response4Product response) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = CODE_SUCC;
                                msg.obj  = response;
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
                // Without a network no request is made, and the retry view replaces every other
                // panel.
                showToast(getActivity(), R.string.net_work_bad);
                viewRetryNetWork.setVisibility(View.VISIBLE);
                error_lay.setVisibility(View.GONE);
                no_data_lay.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * no_data_lay is set only in initView, so a hint that comes before the views exist only
     * records visibility. After that, each hint calls getDataFromNet, which does nothing when
     * hidden. Showing the page again after a first load has isRefreshFlag false, so it fetches and
     * appends the next page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("setUserVisibleHint");
        this.isVisible2UserFlag = isVisibleToUser;
        if(no_data_lay != null){// 视图已初始化后才请求数据
            getDataFromNet();
        }
    }

    /**
     * fromFlag is not read; only the reply body and isRefreshFlag decide what is shown.
     */
    public void updateView(Enum4DataFrom fromFlag, Response4Product bean) {
        if (isDetached()) {// 这种情况不刷新
            return;
        }
        view4Loading.setVisibility(View.GONE);
        if (bean != null && bean.data !=null && bean.data.list != null) {
            // An empty first page hides the list and drops the rows of an earlier load, while an
            // empty later page leaves the existing rows.
            if(bean.data.list.size()==0 && isRefreshFlag){
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.GONE);
            }else{
                mListView.setVisibility(View.VISIBLE);
                // A refresh clears the old rows only now that the new page has arrived, then
                // restores pull-up in case a short page had removed it.
                if(isRefreshFlag){
                    String updatedLabel = DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(updatedLabel);
                    mDatas.clear();
                    // From here, pulls up and later requests append until a pull down sets the
                    // flag again.
                    isRefreshFlag = false;
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                mDatas.addAll(bean.data.list);
                mAdapter.notifyDataSetChanged();
            }
            // The no-data panel follows what mDatas holds after the merge, not the size of this
            // page.
            if(mDatas == null || mDatas.size() ==0 ){
                mListView.setVisibility(View.GONE);
                no_data_lay.setVisibility(View.VISIBLE);
            }else{
                mListView.setVisibility(View.VISIBLE);
                no_data_lay.setVisibility(View.GONE);
            }
            mListView.onRefreshComplete();
            // A page with fewer than 10 rows is taken as the last one, e.g. 7 rows turn pull-up
            // off until a refresh turns it back on.
            if(bean.data.list.size()<10){
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

        }else{
            // A reply without data or list changes nothing beyond what handleMessage already did.
            LogF.d(TAG,"回款中理财数据返回为null backing bean is null");
        }
    }
}
