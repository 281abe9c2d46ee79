package com.pridatra.financial.fragment;

/**
 * 未回款: the user's orders still being repaid (order status "1"), as listed by
 * FragmentInvestBacking.
 */
public class FragmentNotReturn extends FragmentInvestBacking {

    public static FragmentNotReturn newInstance(String title) {
        return new FragmentNotReturn();
    }
}
