/*
 * Shows the user's total, current and fixed interest as three labels and a two-slice pie chart,
 * first from the locally cached account and then from the server. onCreate reads the cache,
 * initView builds the chart from it, and updateView(null) fills the labels. Each onResume calls
 * getAccountInfo, whose Volley callbacks post messages to mHandler. A successful answer goes
 * through updateView, which saves the account back to the cache and redraws the chart. The two
 * promotion views open a web page whose URL is read from the cached account.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.request.GsonRequest;
import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.utils.LogF;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.utils.Urls;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.ArrayList;
import java.util.Map;

public class Activity4TotalProfit extends BaseActivity implements OnChartValueSelectedListener,
        View.OnClickListener {

    private PieChart mChart;
    /**
     * Slice labels, matched by position to the entries in setData: the first goes with current
     * interest at xIndex 0, the second with fixed interest at xIndex 1.
     */
    protected String[] mParties = new String[] {
            "活期收益", "定期收益"
    };
    // 收益view
    private LinearLayout total_profit_root;
    private View viewRetryNetWork;
    private TextView tvTotalInterest;
    private TextView tvCurrentInterest;
    private TextView tvFixInterest;
    private View view4GoToAssets;
    private View view4MoreInterest;
    private View view4MakeMoney;
    // 存储账户信息
    private Bean4Account mBean4Account;
    /**
     * Message codes that the Volley callbacks send to mHandler, which switches on them.
     */
    private static final int Code_SUCC_account = 2;
    private static final int Code_FAIL_account = 3;
    private static final String TAG = Activity4TotalProfit.class.getSimpleName();

    /**
     * Loaded in initView before setData runs, then applied to the slice value labels.
     */
    private Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_profit_layout);
        actionBarTitle.setText("总收益");
        // 尝试从本地读取上次服务器保存的配置
        mBean4Account = UIUtils.getUserMoneyAccount(this); 
        // initView must run before updateView, which writes to the TextViews it looks up; it also
        // draws the chart from the cached account, so the cache must already hold an account whose
        // interest strings parse as numbers.
        initView();    
        // A null response shows the cached values without writing the cache or redrawing the
        // chart.
        updateView(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every time the screen comes to the front, so values changed on other screens
        // show on return.
        getAccountInfo();
    }

    /**
     * With a response, its data replaces the field, is saved locally and the chart is rebuilt; in
     * both cases the three labels are then set from the field with a 元 suffix, so the field must
     * not be null here.
     */
    private void updateView(Response4Account account) {
        // 请求数据成功时才更新数据，默认为之前设置的值
        if (account != null) {
            mBean4Account = account.data;
            UIUtils.setUserMoneyAccount(this, mBean4Account);
            setData();
        }
        // 更新总收益
        tvTotalInterest.setText(mBean4Account.total_interest + "元");
        // 更新当前收益
        tvCurrentInterest.setText(mBean4Account.current_interest + "元");
        // 更新定期收益
        tvFixInterest.setText(mBean4Account.collect_interest + "元");
    }

    private void initView() {
        total_profit_root = (LinearLayout) findViewById(R.id.total_profit_root);
        viewRetryNetWork = findViewById(R.id.viewRetryNetWork);
        tvTotalInterest = (TextView) findViewById(R.id.id_chart_total);
        tvFixInterest = (TextView) findViewById(R.id.tv_fix_interest);
        tvCurrentInterest = (TextView) findViewById(R.id.tv_current_profit);
        view4GoToAssets = findViewById(R.id.iv_goto_assets);
        view4MoreInterest = findViewById(R.id.view_get_more_interest);
        view4MakeMoney = findViewById(R.id.view_with_friends_make_money);
        // 设置点击事件
        view4MoreInterest.setOnClickListener(this);
        view4MakeMoney.setOnClickListener(this);

        // 点击跳转到 总资产
        view4GoToAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转
                Intent intent = new Intent(Activity4TotalProfit.this, Activity4TotalAsset.class);
                // Finishing after the start means Back from the total-asset screen does not return
                // here.
                startActivity(intent);
                // 关闭当前页面
                Activity4TotalProfit.this.finish();
            }
        });

        mChart = (PieChart) findViewById(R.id.chart_total_asset);
        // Percent mode makes each slice show its share of the sum, not its raw amount: current 30
        // and fixed 70 are labelled 30 % and 70 %.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        tf = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");

        // The span is empty, so the hole in the middle stays blank.
        mChart.setCenterText(generateCenterSpannableText());

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(80);

        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(70f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        // disable rotation of the chart by touch
        mChart.setRotationEnabled(false);
        // Taps do not highlight slices, so touch never reaches the empty selection callbacks
        // below.
        mChart.setHighlightPerTapEnabled(false);

        // add a selection listener
        mChart.setOnChartValueSelectedListener(this);

        // The first draw uses the cached account; updateView redraws it once the server answers.
        setData();

        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // 为网络重连提供点击事件
        viewRetryNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only when the network is back; otherwise the tap does nothing
                // and the retry view stays.
                if (UIUtils.isNetworkAvailable(Activity4TotalProfit.this)) {
                    getAccountInfo();
                }
            }
        });
    }

    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString("");
        return s;
    }

    /**
     * Float.parseFloat throws on null or non-numeric text, so both interest fields must hold
     * numbers before this runs.
     */
    private void setData() {

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        float currentProfit = Float.parseFloat(mBean4Account.current_interest);
        float fixProfit = Float.parseFloat(mBean4Account.collect_interest);
        
        // IMPORTANT: In a PieChart, no values (Entry) should have the same
        // xIndex (even if from different DataSets), since no values can be
        // drawn above each other.
        yVals1.add(new Entry(currentProfit, 0));
        yVals1.add(new Entry(fixProfit, 1));

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < mParties.length; i++)
            xVals.add(mParties[i % mParties.length]);

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);

        // Colors are given to slices in entry order: the first to current interest, the second to
        // fixed interest.
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(ColorTemplate.getHoloBlue());
        colors.add(Color.rgb(255, 0, 0));
        colors.add(Color.rgb(0, 255, 0));

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }

    
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    public void getAccountInfo() {
        // Without a network, the retry view replaces the content and no request is made; with one,
        // the content is shown again.
        if (UIUtils.isNetworkAvailable(this)) {
            total_profit_root.setVisibility(View.VISIBLE);
            viewRetryNetWork.setVisibility(View.GONE);
        } else {
            showToast(R.string.net_work_bad);
            viewRetryNetWork.setVisibility(View.VISIBLE);
            total_profit_root.setVisibility(View.GONE);
            return;
        }

        // The queue is created on first use and kept for later resumes and retries.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        Bean4UserInfo bean = UIUtils.getUserInfo(this);
        // With no saved user, nothing is sent and the screen keeps its cached values.
        if (bean == null) {
            return;
        }
        String url = Urls.ACCOUNT_URL;
        Map<String, String> params = UIUtils.generateParams(this);
        GsonRequest<Response4Account> request = new GsonRequest<Response4Account>(url, params,
                Response4Account.class, new Response.Listener<Response4Account>() {

                    @Override
                    public void onResponse(Response4Account response) {
                        // The callbacks only forward the result as a message, and the UI is
                        // updated in handleMessage.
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

    // 主线程Handler
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Code_FAIL_account:
                    showToast("服务器繁忙");
                    break;
                case Code_SUCC_account:
                    Response4Account account = (Response4Account) msg.obj;
                    // 0 updates the screen; 1004 opens the re-login dialog, whose OK restarts the
                    // app; any other code shows the server's msg text.
                    if (account.err_code == 0) {
                        LogF.d(TAG, account.toString());
                        updateView(account);
                    } else if (account.err_code == 1004) {
                        Dialog4LoginAgain dialog = new Dialog4LoginAgain(Activity4TotalProfit.this);
                        dialog.setListener(new Dialog4LoginAgain.OnClickOkBtnListener() {
                            @Override
                            public void onclick() {
                                // 重新启动APP
                                UIUtils.restartApp(Activity4TotalProfit.this);
                            }
                        });
                        dialog.show();
                    } else {
                        showToast(account.msg);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 点击更多收益或者和朋友一起赚钱，跳转H5页面
     */
    @Override
    public void onClick(View v) {
        // The account is read again from local storage rather than the field; updateView keeps the
        // two equal after each successful fetch.
        Bean4Account account;
        switch (v.getId()) {
            case R.id.view_get_more_interest:
                account = UIUtils.getUserMoneyAccount(this);
                Intent intent = new Intent(this, Activity4Webview.class);
                intent.putExtra("Title_PARAMS", "如何获取更多收益");
                intent.putExtra("Share_flag_PARAMS", true);
                // The page URL comes from the account's more_interest value and is passed together
                // with a title and a share flag of true.
                intent.putExtra("URL_PARAMS", account.more_interest);
                startActivity(intent);
                break;

            case R.id.view_with_friends_make_money:
                account = UIUtils.getUserMoneyAccount(this);
                Intent intent2 = new Intent(this, Activity4Webview.class);
                intent2.putExtra("Title_PARAMS", "和朋友一起赚钱");
                intent2.putExtra("Share_flag_PARAMS", true);
                intent2.putExtra("URL_PARAMS", account.make_money);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
