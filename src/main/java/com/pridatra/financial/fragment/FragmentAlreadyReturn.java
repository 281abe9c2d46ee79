package com.pridatra.financial.fragment;

/**
 * 已回款: the user's repaid orders (order status "2"), as listed by FragmentInvestDone.
 */
public class FragmentAlreadyReturn extends FragmentInvestDone {

    public static FragmentAlreadyReturn newInstance(String title) {
        return new FragmentAlreadyReturn();
    }
}
