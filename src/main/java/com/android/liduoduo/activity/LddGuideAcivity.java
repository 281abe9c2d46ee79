/*
 * First-run guide. Three pages, each inflated from its own layout, are kept in the pages list and
 * shown through a lazy view pager whose adapter holds this activity, starting at page 0. The start
 * button lives on the third page. The guide is marked as shown in user preferences as soon as
 * listeners are bound, before the user reaches or taps the start button.
 */
package com.android.liduoduo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.liduoduo.util.UserPrefs;
import com.android.liduoduo.widgets.LazyViewPager;
import com.android.xiongmaojinfu.R;

import java.util.ArrayList;
import java.util.List;

public class LddGuideAcivity extends LddBaseActivity {
    LazyViewPager viewPager;
    List pages;
    private RelativeLayout startButton;
    android.support.v4.view.PagerAdapter pagerAdapter = new GuidePagerAdapter(this);

    private void initViews() {
        viewPager = (LazyViewPager) findViewById(R.id.viewPager);
        pages = new ArrayList();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View guide1 = inflater.inflate(R.layout.include_guide1, null);
        View guide2 = inflater.inflate(R.layout.include_guide2, null);
        View guide3 = inflater.inflate(R.layout.include_guide3, null);
        // Looked up inside the third page's inflated view rather than the activity layout, because
        // that page is not attached to the window yet.
        startButton = (RelativeLayout) guide3.findViewById(R.id.btn);

        pages.add(guide1);
        pages.add(guide2);
        pages.add(guide3);

        // The adapter is attached only after all three pages are in the list.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void bindListeners() {
        UserPrefs.getInstance(getContext()).markGuideShown();
        startButton.setOnClickListener(new StartClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        initViews();
        bindListeners();
    }
}
