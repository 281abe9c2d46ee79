/*
 * Shows a user's lending records in three swipeable tabs (investing, awaiting repayment, repaid),
 * each a fragment in a ViewPager tied to a SimpleViewPagerIndicator. Tapping a tab moves the
 * pager, dragging the pager moves the indicator, and selecting a page recolors the three titles.
 * An optional tender id from the Intent is passed to each fragment factory; without it they get
 * null and the action-bar title becomes the full-record list. initViews must run before initDatas
 * and initEvents, since both use the views it finds.
 */
package com.pridatra.financial.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.fragment.FragmentInvestBacking;
import com.pridatra.financial.fragment.FragmentInvestDone;
import com.pridatra.financial.fragment.FragmentInvesting;
import com.pridatra.financial.views.SimpleViewPagerIndicator;

public class Activity4MyMoneyManage extends BaseActivity
{
    /**
     * Intent extra key for a tender id; without one the user's full record list is built, with one
     * that tender's records.
     */
    public static final String TENDER_DETAIL_ID_FLAG = "IS_TENDER_DETAIL_FLAG";
    private String[] mTitles = new String[3];
    /**
     * Sized from mTitles, so there are exactly three pages, and getItem indexes 0 to 2.
     */
    private Fragment[] mFragments = new Fragment[mTitles.length];

    private FragmentPagerAdapter mAdapter;

    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Stays null when the Intent carries no tender id.
     */
    private String tenderId = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mony_manage_detail);

        // getStringExtra yields null when the extra is absent, which the isEmpty check in
        // initDatas treats as the full-list case.
        tenderId = getIntent().getStringExtra(TENDER_DETAIL_ID_FLAG);
        initViews();// 2 加载视图
        initDatas();// 3 初始化数据
        initEvents();// 4 添加事件
    }

    private void initEvents()
    {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // 选中颜色变化
                TextView titleOne = (TextView) mIndicator.getChildAt(0);
                TextView titleTwo = (TextView) mIndicator.getChildAt(1);
                TextView titleThree = (TextView) mIndicator.getChildAt(2);
                if (position==0) // 投资中
                {
                    // The selected tab is blue (#3399ff) and the other two are dark gray
                    // (#222222).
                    titleOne.setTextColor(Color.parseColor("#3399ff"));
                	titleTwo.setTextColor(Color.parseColor("#222222"));
                	titleThree.setTextColor(Color.parseColor("#222222"));
                }else if (1==position) // 待回款
                {
                  	titleOne.setTextColor(Color.parseColor("#222222"));
                	titleTwo.setTextColor(Color.parseColor("#3399ff"));
                  	titleThree.setTextColor(Color.parseColor("#222222"));
                }else if (2==position) // 已回款
                {
                  	titleOne.setTextColor(Color.parseColor("#222222"));
                	titleTwo.setTextColor(Color.parseColor("#222222"));
                  	titleThree.setTextColor(Color.parseColor("#3399ff"));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels)
            {
                // The indicator follows the drag, so position 0 with offset 0.5 sits halfway
                // between the first two tabs.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

    }

    private void initDatas()
    {
        mTitles[0] = getString(R.string.activity_my_money_manager_investing);
        mTitles[1] = getString(R.string.activity_my_money_manager_backing);
        mTitles[2] = getString(R.string.activity_my_money_manager_done);

        mIndicator.setTitles(mTitles);
        // 未传入债权id时显示全部出借记录
        if (TextUtils.isEmpty(tenderId))
        {
            // The action-bar title is set only in this branch.
            actionBarTitle.setText("出借记录");
            mFragments[0] = FragmentInvesting.newInstance(null);
            mFragments[1] = FragmentInvestBacking.newInstance(null);
            mFragments[2] = FragmentInvestDone.newInstance(null);
        } else {
            mFragments[0] = FragmentInvesting.newInstance(tenderId);
            mFragments[1] = FragmentInvestBacking.newInstance(tenderId);
            mFragments[2] = FragmentInvestDone.newInstance(tenderId);
        }

        // Posted so it runs after the current message, once setTitles has supplied the tab views;
        // onPageSelected does not set these colors for the initial page 0.
        mIndicator.post(new Runnable()
        {
            @Override
            public void run()
            {
                TextView titleOne = (TextView) mIndicator.getChildAt(0);
                TextView titleTwo = (TextView) mIndicator.getChildAt(1);
                titleOne.setTextColor(Color.parseColor("#3399ff"));
                titleTwo.setTextColor(Color.parseColor("#222222"));
            }
        });

        // getItem hands back the prebuilt fragments in mFragments instead of creating new ones.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {

            @Override
            public int getCount()
            {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position)
            {
                return mFragments[position];
            }
        };

        mViewPager.setAdapter(mAdapter);
        // 设置当前哪一页
        mViewPager.setCurrentItem(0);
    }

    private void initViews()
    {
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        // A tap moves the pager, and when the page changes onPageSelected recolors the titles.
        mIndicator.setTabChangeListener(new SimpleViewPagerIndicator.ChaneTabListener()
        {
            @Override
            public void changeTab(int position)
            {
                mViewPager.setCurrentItem(position);
            }
        });
    }
}
