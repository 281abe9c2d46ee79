/*
 * Reuses all of Adapter4EarnMoney's paging and only swaps in the current tab's layout and its two
 * TextView ids.
 */
package com.pridatra.financial.adapter;

import android.content.Context;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4Earn;
import com.pridatra.financial.views.ChildViewPager;

import java.util.List;

/**
 * 活期收益轮播: the current-deposit figures, in the current tab's page layout.
 */
public class Adapter4CurrentEarnMoney extends Adapter4EarnMoney {

    public Adapter4CurrentEarnMoney(Context context, List<Bean4Earn> datas, ChildViewPager viewPager) {
        // Both ids must exist in this layout, or findViewById returns null in instantiateItem.
        super(context, datas, viewPager, R.layout.item_current_tab_money_top, R.id.curr_tv_earn_title,
                R.id.curr_tv_ear_num);
    }
}
