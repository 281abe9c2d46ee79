/*
 * Pager adapter over a list the caller owns, with one inflated page per Bean4Earn. instantiateItem
 * builds a page, fills in its title and amount, adds it to the container and returns the view as
 * the page's key object. destroyItem removes that same view, and isViewFromObject matches a page
 * to its key by identity.
 */
package com.pridatra.financial.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Earn;
import com.pridatra.financial.views.ChildViewPager;

import java.util.List;

/**
 * 首页资金轮播: one page per figure (title and amount).
 */
public class Adapter4EarnMoney extends PagerAdapter {
    private final Context mContext;
    private final List<Bean4Earn> mDatas;
    private final int mLayoutId;
    private final int mTitleId;
    private final int mMoneyId;

    public Adapter4EarnMoney(Context context, List<Bean4Earn> datas, ChildViewPager viewPager) {
        // The public constructor uses the fixed tab's layout and ids.
        this(context, datas, viewPager, R.layout.item_fix_tab_money_top, R.id.fix_tv_earn_title, R.id.fix_tv_ear_num);
    }

    /**
     * Subclasses pass a layout together with the ids of its title and amount TextViews.
     */
    protected Adapter4EarnMoney(Context context, List<Bean4Earn> datas, ChildViewPager viewPager,
                                int layoutId, int titleId, int moneyId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
        mTitleId = titleId;
        mMoneyId = moneyId;
    }

    @Override
    public int getCount() {
        // The count is read from the list on each call, so after changing the list the caller must
        // call notifyDataSetChanged.
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because addView below attaches the page. The container is still
        // passed so the page gets its layout params.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, container, false);
        Bean4Earn bean = mDatas.get(position);
        ((TextView) view.findViewById(mTitleId)).setText(bean.title);
        ((TextView) view.findViewById(mMoneyId)).setText(bean.money);
        container.addView(view);
        // The page view itself is returned as the key object that isViewFromObject and destroyItem
        // receive.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
