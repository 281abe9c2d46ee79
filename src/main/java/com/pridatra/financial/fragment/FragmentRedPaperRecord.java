/*
 * Shows the red-packet records for one status as a paged pull-to-refresh list, filled by a Volley
 * request. getDataFromNet sends the status and the page index. The Volley listeners turn each
 * reply into a message for mHandler, which ends the pull, checks err_code and passes good data to
 * updateView. The page index and isRefreshFlag are shared across these steps: a pull down sets the
 * flag, so the request asks for page 1 and the reply replaces the rows, while a pull up appends
 * the next page. Loading only happens while the fragment is marked visible to the user and the
 * network is up.
 */
package com.pridatra.financial.fragment;

import android.content.Intent;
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
import com.pridatra.financial.bean.Bean4Redbag;
import com.pridatra.financial.response.Response4Redbag;
import com.pridatra.financial.ui.Activity4Webview;
import com.pridatra.financial.utils.Enum4DataFrom;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentRedPaperRecord extends BaseFragment implements View.OnClickListener {
    private static final String TAG = FragmentRedPaperRecord.class.getSimpleName();
    /**
     * Message codes that the Volley listeners post to mHandler.
     */
    private static final int CODE_FAIL = 1;
    private static final int CODE_SUCC = 0;
    private static final String ARG_STATUS = "status";
    private View viewRetryNetWork;
    private PullToRefreshListView mListView;
    private View view4Loading;
    private RequestQueue mRequestQueue;
    /**
     * Next page to request, counted from 1. It is reset to 1 on a refresh and advanced by one
     * after each reply with err_code 0, so it reads 2 once the first page has arrived.
     */
    private int pageIndex = 1;
    /**
     * True means the next reply replaces the list instead of appending to it. It starts true, so
     * the first load begins at page 1 and clears the list; updateView sets it false once a refresh
     * reply is applied.
     */
    private boolean isRefreshFlag = true;
    private String status = "0";
    private CommonAdapter<Bean4Redbag> mAdapter;
    private List<Bean4Redbag> mDatas = new ArrayList<Bean4Redbag>();
    private TextView redbag_value, redbag_header_text, redbag_footer_text;
    private static String statusId = "";
    private SimplifySpanBuild mSimplifySpanBuild;
    private String mUrl4Rule;
    private String mUrl4GetRedPaper;
    /**
     * Set by setUserVisibleHint; getDataFromNet does nothing while it is false.
     */
    private boolean isVisible2UserFlag = false;

    private LinearLayout my_redbag_no_data_lay, my_redbag_error_lay;

    /**
     * An empty or null argument falls back to status "0". The value is sent unchanged as the
     * "status" request parameter. It is kept in the arguments, so a recreated fragment gets it back.
     */
    public static FragmentRedPaperRecord newInstance(String tenderIdParams) {
        FragmentRedPaperRecord f = new FragmentRedPaperRecord();
        Bundle args = new Bundle();
        if (TextUtils.isEmpty(tenderIdParams)) {
            args.putString(ARG_STATUS, "0");
        } else {
            args.putString(ARG_STATUS, tenderIdParams);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.activity_my_redbag, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the status that newInstance put in the arguments.
        status = getArguments().getString(ARG_STATUS);
        mRequestQueue = Volley.newRequestQueue(getActivity());
        initView(view);
        // mDatas lives as long as the fragment instance, so rows already held are not fetched
        // again when only the view is rebuilt.
        if (mDatas == null || mDatas.size() == 0) {
            getDataFromNet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue made in onViewCreated goes with the view.
        mRequestQueue.stop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("setUserVisibleHint");
        isVisible2UserFlag = isVisibleToUser;
        // A non-null no-data layout shows that initView has run, so the view fields that
        // getDataFromNet touches are set; before that, nothing is requested here. Becoming visible
        // with rows already loaded sends no request.
        if (my_redbag_no_data_lay != null && (mDatas == null || mDatas.size() < 1)) {
            getDataFromNet();
        }
    }

    private void initView(View view) {
        view4Loading = view.findViewById(R.id.ll_loading);
        viewRetryNetWork = view.findViewById(R.id.viewRetryNetWork);
        my_redbag_no_data_lay = (LinearLayout) view.findViewById(R.id.my_redbag_no_data_lay);
        my_redbag_error_lay = (LinearLayout) view.findViewById(R.id.my_redbag_error_lay);

        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_my_redbag);
        // BOTH allows pull down to refresh and pull up to load the next page; updateView narrows
        // it to pull down once a short page arrives.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Rows kept from an earlier view are shown at once instead of the loading view.
        if (mDatas.size() > 0) {
            view4Loading.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            view4Loading.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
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

        // The header is a list row of its own, so its text is looked up on the header view and its
        // clicks go to onClick.
        View header = View.inflate(getActivity(), R.layout.activity_redbag_header_layout, null);
        mListView.getRefreshableView().addHeaderView(header);
        header.findViewById(R.id.redbag_header_text).setOnClickListener(this);
        redbag_value = (TextView) view.findViewById(R.id.redbag_value);
        mAdapter = new CommonAdapter<Bean4Redbag>(getActivity(),
                mDatas, R.layout.item_my_redbag) {

            @Override
            public void convert(ViewHolder holder, Bean4Redbag t) {
                String value = "￥" + t.amount + "元";
                mSimplifySpanBuild = new SimplifySpanBuild(getActivity(), redbag_value, value, new SpecialTextUnit(t.amount).setTextSize(23));
                holder.setText(R.id.redbag_value, mSimplifySpanBuild.build());
                holder.setText(R.id.price_condition, t.limit + "元可用");
                if (t.product_period.equals("0")) {
                    holder.setText(R.id.time_condition, "产品期限无限制");
                } else {
                    holder.setText(R.id.time_condition, "出借期限>" + t.product_period + "个月");
                }
                if (t.expire_date.equals("0000-00-00")) {
                    holder.setText(R.id.period_of_validity, "长期有效");
                } else {
                    holder.setText(R.id.period_of_validity, "有效期至" + t.expire_date);
                }
            }
        };
        mListView.setAdapter(mAdapter);

        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry tap is ignored while the network is still down.
                if (UIUtils.isNetworkAvailable(getActivity())) {
                    getDataFromNet();
                }
            }
        });
    }

    /**
     * Builds the request from the shared params and sends it; mHandler handles the reply later.
     * With no network it shows the retry view and hides the list, error and empty views.
     */
    private void getDataFromNet() {
        if (isVisible2UserFlag) {
            boolean available = UIUtils.isNetworkAvailable(getActivity());
            if (available) {
                viewRetryNetWork.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // Example: after pages 1 and 2 have loaded, pageIndex is 3. A pull down resets it
                // to 1, so page=1 is sent, while a pull up sends page=3.
                if (isRefreshFlag) {
                    pageIndex = 1;
                }
                String url = Urls.USER_REDBAG_URL;
                Map<String, String> params = UIUtils.generateParams(getActivity());
                UIUtils.getUserInfo(getActivity());
                params.put("status", status + "");
                params.put("page", pageIndex + "");
                // Both listeners only post a message, so every result, success or failure, goes
                // through mHandler.
                GsonRequest<Response4Redbag> request = new GsonRequest<Response4Redbag>(url, params, Response4Redbag.class, new Response.Listener<Response4Redbag>() {


                    @Override
                    public void onResponse(Response4Redbag response) {
                        LogF.d(TAG, response.toString());
                        Message msg = mHandler.obtainMessage();
                        msg.what = CODE_SUCC;
                        msg.obj = response;
                        mHandler.sendMessage(msg);
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mHandler.sendEmptyMessage(CODE_FAIL);
                            }
                        });
                mRequestQueue.add(request);
            } else {
                showToast(getActivity(), R.string.net_work_bad);
                viewRetryNetWork.setVisibility(View.VISIBLE);
                my_redbag_error_lay.setVisibility(View.GONE);
                my_redbag_no_data_lay.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Replies arrive here as CODE_SUCC with the parsed response in obj, or as CODE_FAIL with no
     * object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A reply that comes after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            // Every reply, failures included, ends a pull and the first-load view.
            view4Loading.setVisibility(View.GONE);
            mListView.onRefreshComplete();
            switch (msg.what) {
                case CODE_FAIL:
                    mListView.setVisibility(View.GONE);
                    my_redbag_error_lay.setVisibility(View.VISIBLE);
                    break;
                case CODE_SUCC:
                    mListView.setVisibility(View.VISIBLE);
                    my_redbag_error_lay.setVisibility(View.GONE);
                    Response4Redbag bean = (Response4Redbag) msg.obj;
                    // Only err_code 0 advances the page. Code 1004 asks the user to log in again
                    // and restarts the app on OK. Any other code shows the server's msg and leaves
                    // the rows unchanged.
                    if (bean.err_code == 0) {
                        pageIndex = pageIndex + 1;
                        updateView(Enum4DataFrom.SERVER, bean);
                    } else if (bean.err_code == 1004) {
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(getActivity());
                        dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {

                            @Override
                            public void onclick() {
                                UIUtils.restartApp(getActivity());
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(getActivity(), bean.msg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies a reply's rows to the list. It runs after pageIndex has been advanced, so a
     * first-page reply sees pageIndex 2. It also keeps the help URL that the header link opens.
     */
    public void updateView(Enum4DataFrom fromFlag, Response4Redbag bean) {
        if (isDetached()) {
            return;
        }
        view4Loading.setVisibility(View.GONE);
        if (bean != null && bean.data != null && bean.data.list != null) {
            mUrl4Rule = bean.data.use_rule;
            mUrl4GetRedPaper = bean.data.help_url;
            // An empty first page hides the list and drops the rows of an earlier load. An empty
            // later page keeps the rows already loaded.
            if (bean.data.list.size() == 0 && pageIndex == 2) {
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                // On a refresh, it stamps the pull header's last-updated time, drops the old rows
                // and turns pull up back on, so a full first page allows loading more.
                if (isRefreshFlag) {
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    mDatas.clear();
                    isRefreshFlag = false;
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                mDatas.addAll(bean.data.list);
                mAdapter.notifyDataSetChanged();

            }
            // Shows the empty view when no rows are held after the merge, and the list otherwise.
            if (mDatas == null || mDatas.size() == 0) {
                mListView.setVisibility(View.GONE);
                my_redbag_no_data_lay.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                my_redbag_no_data_lay.setVisibility(View.GONE);
            }
            mListView.onRefreshComplete();
            // A page of fewer than 10 rows is taken as the last one, so pull up stays off until a
            // refresh reply with rows sets BOTH again. Example: a page of 10 rows keeps BOTH,
            // while a page of 7 rows leaves pull down only.
            if (bean.data.list.size() < 10) {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            LogF.d(TAG, "红包数据返回为null" + " redbag  bean is null");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redbag_header_text:
                // The URL comes from the last reply; before any reply it is unset and the click
                // does nothing.
                if (!TextUtils.isEmpty(mUrl4GetRedPaper)) {
                    Intent intent = new Intent(getActivity(), Activity4Webview.class);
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
