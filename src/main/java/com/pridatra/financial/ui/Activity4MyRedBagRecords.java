/*
 * Shows the user's red bags in three pager tabs, each a FragmentRedPaperRecord created with its
 * own status string "0", "1" or "2", under a SimpleViewPagerIndicator. onCreate must call
 * initViews before initDatas and initEvents, because both use the indicator and pager found there.
 * A tab tap moves the pager, and the pager's scrolling and page selection in turn drive the
 * indicator's movement and title colours, keeping the two in step. The rules link takes its URL
 * from the stored account data, not from a request made here.
 */
package com.pridatra.financial.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.fragment.FragmentRedPaperRecord;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.views.SimpleViewPagerIndicator;

public class Activity4MyRedBagRecords extends BaseActivity {
    /**
     * Intent extra key whose value onCreate reads into tenderId.
     */
    public static final String TENDER_DETAIL_ID_FLAG = "IS_TENDER_DETAIL_FLAG";
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;

    private String[] mTitles = new String[3];
    /**
     * Sized from mTitles so the fragment slots match the adapter's count, three of each.
     */
    private Fragment[] mFragments = new Fragment[mTitles.length];
    private FragmentPagerAdapter mAdapter;

    private String tenderId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mony_manage_detail);
        tenderId = getIntent().getStringExtra(TENDER_DETAIL_ID_FLAG);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // These casts rely on setTitles having given the indicator one TextView child per
                // title. The selected title turns #3399ff and the other two #222222.
                TextView titleOne = (TextView) mIndicator.getChildAt(0);
                TextView titleTwo = (TextView) mIndicator.getChildAt(1);
                TextView titleThree = (TextView) mIndicator.getChildAt(2);

                if (0 == position) {
                    titleOne.setTextColor(Color.parseColor("#3399ff"));
                    titleTwo.setTextColor(Color.parseColor("#222222"));
                    titleThree.setTextColor(Color.parseColor("#222222"));
                } else if (1 == position) {
                    titleOne.setTextColor(Color.parseColor("#222222"));
                    titleTwo.setTextColor(Color.parseColor("#3399ff"));
                    titleThree.setTextColor(Color.parseColor("#222222"));
                } else if (2 == position) {
                    titleOne.setTextColor(Color.parseColor("#222222"));
                    titleTwo.setTextColor(Color.parseColor("#222222"));
                    titleThree.setTextColor(Color.parseColor("#3399ff"));
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwards each scroll position and offset to the indicator while the swipe is in
                // progress, not only when a page is selected.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void initDatas() {
        mTitles[0] = getString(R.string.activity_redpaper_unusing);
        mTitles[1] = getString(R.string.activity_redpaper_used);
        mTitles[2] = getString(R.string.activity_redpaper_deprecated);

        // Titles must be set before the post below, which reads the title views.
        mIndicator.setTitles(mTitles);
        actionBarTitle.setText("我的红包");

        mFragments[0] = FragmentRedPaperRecord.newInstance("0");
        mFragments[1] = FragmentRedPaperRecord.newInstance("1");
        mFragments[2] = FragmentRedPaperRecord.newInstance("2");

        // Runs later from the indicator's message queue and colours the first title as selected
        // and the second as unselected, matching page 0, which setCurrentItem selects below.
        mIndicator.post(new Runnable() {
            @Override
            public void run() {
                TextView titleOne = (TextView) mIndicator.getChildAt(0);
                TextView titleTwo = (TextView) mIndicator.getChildAt(1);

                titleOne.setTextColor(Color.parseColor("#3399ff"));
                titleTwo.setTextColor(Color.parseColor("#222222"));
            }
        });

        // getItem returns the instances built above rather than new ones; FragmentPagerAdapter
        // calls it only when the fragment manager has no fragment for that position yet.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }
        };

        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
    }

    private void initViews() {
        actionBarRightTitle.setVisibility(View.VISIBLE);
		actionBarRightTitle.setText("使用规则");
		actionBarRightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the saved account through UIUtils. Nothing opens when there is no account
				// or its use_rule is empty.
				Bean4Account bean = UIUtils
						.getUserMoneyAccount(Activity4MyRedBagRecords.this);
				if(null != bean){
					String mUrl4Rule = bean.use_rule;
					if (!TextUtils.isEmpty(mUrl4Rule)) {
						Intent intent = new Intent(
								Activity4MyRedBagRecords.this,
								Activity4Webview.class);
						intent.putExtra("Title_PARAMS", "红包使用规则");
						intent.putExtra("URL_PARAMS", mUrl4Rule);
						startActivity(intent);
					}
				}
			}
		});
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // A tab tap only moves the pager; the colour change then comes from onPageSelected.
        mIndicator.setTabChangeListener(new SimpleViewPagerIndicator.ChaneTabListener() {
            @Override
            public void changeTab(int position) {
                mViewPager.setCurrentItem(position);
            }
        });
    }
}
