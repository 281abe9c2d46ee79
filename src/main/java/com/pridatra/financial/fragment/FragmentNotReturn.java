package com.pridatra.financial.fragment;

import android.os.Bundle;

/**
 * 未回款: the user's orders still being repaid (order status "1"), as listed by
 * FragmentInvestBacking.
 */
public class FragmentNotReturn extends FragmentInvestBacking {

    public static FragmentNotReturn newInstance(String title) {
        FragmentNotReturn f = new FragmentNotReturn();
        // No tender id: the user-wide order list.
        f.setArguments(new Bundle());
        return f;
    }
}
