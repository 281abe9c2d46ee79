/*
 * Builds a tab strip over a ViewPager whose pages come from TabPagerAdapter. onCreate and
 * onCreateView set context and rootView, then onActivityCreated calls initTabs. initTabs reads the
 * tab titles from the temp_product_list_menu array, splits the screen width evenly among them, and
 * adds one clickable TextView per title to the TabWidget. Tab clicks and page changes go to
 * TabClickListener and TabPageChangeListener, both given this fragment. slideIndicator moves the
 * underline image from its last recorded left edge to the chosen tab's left edge.
 */
package com.android.liduoduo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.liduoduo.util.AppLog;
import com.android.xiongmaojinfu.R;

public class ProductListFragment extends LddBaseFragment {

	String[] menuTitles = { "1"};

	ViewPager viewPager;
	/**
	 * Sized when the field is initialised, from the one-entry menuTitles default, before initTabs
	 * replaces menuTitles. initTabs writes one slot per resource entry, so a resource array with
	 * more than one entry throws ArrayIndexOutOfBoundsException.
	 */
	TextView[] tabViews = new TextView[menuTitles.length];
	TabWidget tabWidget;
	private PagerAdapter pagerAdapter;
	private ImageView indicatorImage;
	/**
	 * Left edge where the indicator last stopped; each slideIndicator animation starts here and
	 * then overwrites it.
	 */
	private int indicatorOffset = 0;
	/**
	 * Screen width divided by the tab count: 1080 px over 3 titles gives 360 px each. Integer
	 * division drops the remainder, so 1080 over 7 gives 154, leaving 2 px uncovered.
	 */
	private int tabWidth = 0;// 计算的tab宽度

	private View rootView;
	private Context context;

	private View.OnClickListener tabClickListener = new TabClickListener(this);

	private OnPageChangeListener pageChangeListener = new TabPageChangeListener(
			this);

	LddBaseFragment currentFragment;

	public ProductListFragment() {
		currentFragment = null;
	}

	private void initTabs() {
		indicatorImage = (ImageView)rootView.findViewById(R.id.tab_pager_nav_indicator);
		menuTitles = getResources().getStringArray(
				R.array.temp_product_list_menu);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// An empty menu array makes this divide by zero and throw ArithmeticException.
		tabWidth = dm.widthPixels / menuTitles.length;
		ViewGroup.LayoutParams cursor_Params = indicatorImage
				.getLayoutParams();// 获取图片参数
		cursor_Params.width = tabWidth;// 图片宽度
		indicatorImage.setLayoutParams(cursor_Params);// 设置图片参数

		AppLog.info("viewpager",
				"addresses.length is:" + menuTitles.length);
		tabWidget = (TabWidget)rootView.findViewById(R.id.tabWidget1);

		// 不显示两边的tab分界线
		tabWidget.setStripEnabled(false);
		for (int i = 0; i < menuTitles.length; i++) {
			// context is assigned in onCreateView and onCreate, which must have run before this.
			tabViews[i] = new TextView(context);
			tabViews[i].setFocusable(true);
			tabViews[i].setText(menuTitles[i]);
			tabViews[i].setTextSize(20);
			tabViews[i].setGravity(Gravity.CENTER);
		 	tabViews[i]
					.setTextColor(getResources().getColorStateList(
							R.drawable.ldd_product_list_blue_bg));
			tabWidget.addView(tabViews[i]);
			tabViews[i].setOnClickListener(tabClickListener);
		}

		viewPager = (ViewPager)rootView.findViewById(R.id.viewPager1);
		// Uses the activity's support FragmentManager, not a child manager of this fragment.
		pagerAdapter = new TabPagerAdapter(this, getActivity()
				.getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(pageChangeListener);
 
		// Selects the first tab, matching the pager's starting page and the indicator offset of 0.
		tabWidget.setCurrentTab(0);
	}

	private void slideIndicator(View v) {

		// 动画效果
		TranslateAnimation animation = new TranslateAnimation(indicatorOffset,
				v.getLeft(), 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(100);
		animation.setFillAfter(true);
		indicatorImage.setAnimation(animation);
		indicatorImage.startAnimation(animation);

		indicatorOffset = v.getLeft();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		rootView = inflater.inflate(R.layout.frag_home_list,
				container, false);
		return rootView;
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Tabs are built here because initTabs needs rootView from onCreateView.
		initTabs();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
