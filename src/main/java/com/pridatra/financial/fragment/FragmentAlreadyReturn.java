package com.pridatra.financial.fragment;

import android.os.Bundle;

/**
 * 已回款: the user's repaid orders (order status "2"), as listed by FragmentInvestDone.
 */
public class FragmentAlreadyReturn extends FragmentInvestDone {

    public static FragmentAlreadyReturn newInstance(String title) {
        FragmentAlreadyReturn f = new FragmentAlreadyReturn();
        // No tender id: the user-wide order list.
        f.setArguments(new Bundle());
        return f;
    }
}
