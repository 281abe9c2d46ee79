/*
 * Shows a paged product list for category "2" under a banner header. onCreateView only inflates.
 * onActivityCreated then calls initViews, which builds the banner header, wires the list and
 * pull-to-refresh, and requests page 1. Every request goes through loadDataFromServer with a
 * ProductListLoadCallback handed this fragment, and each sets loadingMore, which makes onItemClick
 * ignore taps. pageNumber is the shared page cursor: onRefresh and a pending refresh mark seen in
 * onResume reset it to 1, and onLoadMore advances it only when loadedItems has entries.
 */
package com.android.liduoduo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.liduoduo.activity.ProductDetailActivity;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.model.ProductModel;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.UserPrefs;
import com.android.liduoduo.widgets.AdBannerSlider;
import com.android.liduoduo.widgets.BannerPageListener;
import com.android.liduoduo.widgets.LddViewPager;
import com.android.xiongmaojinfu.R;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductLddListFragment extends LddBaseFragment implements BannerPageListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    View rootView;
    private AdBannerSlider adBannerSlider;

    public ProductLddListFragment() {
    }

    private LddViewPager adViewPager;
    private LinearLayout adTextsLayout;
    int scrollOffset;
    boolean requesting;
    RelativeLayout emptyLayout;
    PullToRefreshLayout refreshLayout;
    LayoutInflater inflater;

    RelativeLayout headerAdLayout;

    ListView listView;
    ProductListAdapter adapter;
    List dataList;
    /**
     * onLoadMore reads this to choose between the next page and a retry of the current one; null
     * or empty means retry.
     */
    List loadedItems;
    /**
     * Pages are 1-based. pageNumber is reset to 1 by onRefresh() and by a pending refresh mark.
     */
    int pageNumber = 1;
    private String categoryId = "2";

    boolean loadingMore = false;

    Handler handler = new ProductListHandler(this);

    /**
     * The page is sent as a string, so page 3 goes out as "3"; the category is always "2".
     */
    private void loadDataFromServer() {
        loadingMore = true;

        AppLog.info("ProductList", "enter loadDataFromServer page is:" + pageNumber);
        ApiClient.getInstance(this.getActivity()).requestProductList(categoryId, "" + pageNumber,
                new ProductListLoadCallback(this, this.getActivity()));
    }

    private void initViews() {
        inflater = LayoutInflater.from(getActivity());

        // Inflated with no parent, because addHeaderView below is what places it.
        // LayoutInflater.from(getActivity()) needs the fragment to be attached already.
        headerAdLayout = (RelativeLayout) inflater.inflate(
                R.layout.home_ad_layout, null);
        adTextsLayout = (LinearLayout) headerAdLayout
                .findViewById(R.id.ll_home_ad_texts);
        adViewPager = (LddViewPager) headerAdLayout
                .findViewById(R.id.jx_zhagen_home_ad_viewpager);

        // The slider is handed the pager and the text strip, and this fragment is its page
        // listener; onBannerPageSelected does nothing with the position.
        adBannerSlider = new AdBannerSlider(adViewPager, adTextsLayout, getActivity());
        adBannerSlider.setPageListener(this);

        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) adViewPager
                .getLayoutParams();
        adViewPager.setLayoutParams(ll);

        adViewPager.setCurrentItem(0);

        refreshLayout = (PullToRefreshLayout) rootView
                .findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.in_notext);
        listView = (ListView) rootView.findViewById(R.id.fragment_product_list);
        // Added before any adapter is set, so the header counts toward every position that
        // onItemClick receives.
        listView.addHeaderView(headerAdLayout);
        adViewPager.setListView(listView);
        listView.setOnItemClickListener(this);
        dataList = new ArrayList();

        // This first load runs before onResume, so a refresh mark found there causes a second
        // page-1 request.
        loadDataFromServer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                         ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_product_list, container,
                false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // With earlier items, page 1 becomes 2 and that page is requested. With none, the same
        // page is requested again, which also covers an empty first load.
        if (loadedItems != null && loadedItems.size() > 0) {
            requesting = true;
            loadingMore = true;
            AppLog.info("PorductList", "onLoadingMore");
            pageNumber = pageNumber + 1;
            loadDataFromServer();

        } else {
            loadDataFromServer();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // This needs rootView, which is set by onCreateView, and so has to run here
        // rather than in the constructor.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("dev.log",
                "list.........BroadcastReceiver....:");
        // The mark is cleared before the reload, so one mark causes a single page-1 reload however
        // often the fragment resumes.
        if (!TextUtils.isEmpty(UserPrefs.getInstance(getActivity())
                .getRefreshMark())) {
            UserPrefs.getInstance(getActivity())
                    .setRefreshMark("");
            pageNumber = 1;
            loadDataFromServer();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // Clicks are dropped while a load is in flight, and on the ad header, which is no product.
        if (!loadingMore && position >= listView.getHeaderViewsCount()) {
            // getItemAtPosition goes through the list's header-aware adapter, so the header offset
            // needs no manual subtraction.
            ProductModel product = (ProductModel) parent
                    .getItemAtPosition(position);
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            AppLog.info("ProductList", "onItemClick -- moreMsg.getPace() is:"
                    + product.getPace());
            intent.putExtra("model_space", product.getPace());
            // Putting the model in the intent requires ProductModel to be Serializable or
            // Parcelable; the pace also travels on its own under "model_space".
            intent.putExtra("tenderModel",
                    product);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onBannerPageSelected(int position) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Always restarts from page 1, unlike onLoadMore, which depends on loadedItems.
        pageNumber = 1;
        requesting = true;
        loadDataFromServer();
    }
}
