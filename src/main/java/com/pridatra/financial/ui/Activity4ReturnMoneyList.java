/*
 * Two-tab list screen: a ViewPager holds a not-returned fragment and an already-returned fragment,
 * with a SimpleViewPagerIndicator above it. onCreate calls initViews, initDatas and initEvents in
 * that order. initViews looks up the views and makes a tab tap move the pager. initDatas fills the
 * titles, builds both fragments, installs the adapter and recolours the tab labels. initEvents
 * sends pager scroll progress back to the indicator, so the two stay in step whichever one the
 * user moves.
 */
package com.pridatra.financial.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.fragment.FragmentAlreadyReturn;
import com.pridatra.financial.fragment.FragmentNotReturn;
import com.pridatra.financial.views.SimpleViewPagerIndicator;

public class Activity4ReturnMoneyList extends BaseActivity {

    /**
     * 保存Fragment标题的String数组 mTitles,mFragments<br>
     */
    private String[] mTitles = new String[2];
    private SimpleViewPagerIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Sized from mTitles when the field is initialised, so both arrays have two slots and a
     * fragment's index matches its title's index.
     */
    private Fragment[] mFragments = new Fragment[mTitles.length];
    private FragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_money_detail);
        initViews();
        initDatas();
        initEvents();
    }

    /**
     * 设置监听器
     */
    private void initEvents() {
        // Only scroll progress is forwarded; selection and scroll-state changes are ignored.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Halfway from the first page to the second arrives as position 0 and offset 0.5,
                // letting the indicator follow the swipe continuously.
                mIndicator.scroll(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing
            }
        });
    }

    /**
     * 初始化数据填充到Viewpager
     */
    private void initDatas() {
        mTitles[0] = getString(R.string.activity_return_undone);
        mTitles[1] = getString(R.string.activity_return_done);
        mIndicator.setTitles(mTitles);

        mFragments[0] = FragmentNotReturn.newInstance(mTitles[0]);
        mFragments[1] = FragmentAlreadyReturn.newInstance(mTitles[1]);
        // 第一个标题字体变色
        mIndicator.post(new Runnable() {
            @Override
            public void run() {
                TextView titleOne = (TextView) mIndicator.getChildAt(0);
                TextView titleTwo = (TextView) mIndicator.getChildAt(1);
                titleOne.setTextColor(Color.parseColor("#fd4e4e"));
                titleTwo.setTextColor(Color.parseColor("#222222"));
            }
        });
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the pre-built instances, so the adapter never creates fragments itself;
                // position must be 0 or 1.
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }

        };
        mViewPager.setAdapter(mAdapter);
        // Starts on the first tab, which matches the first title being given the highlight colour
        // above.
        mViewPager.setCurrentItem(0);
    }


    // 初始化控件
    private void initViews() {
        actionBarTitle.setText("回款清单");
        //标题指示
        mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        //viewpage
        mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // 切换标题时切换页面
        mIndicator.setTabChangeListener(new SimpleViewPagerIndicator.ChaneTabListener() {
            @Override
            public void changeTab(int position) {
                // A tab tap moves the pager; the pager's scroll callback then moves the indicator
                // through the listener set in initEvents.
                mViewPager.setCurrentItem(position);
            }
        });
    }

}
