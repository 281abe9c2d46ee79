/*
 * Both showToast overloads show a short toast. mCache stays null until a subclass assigns it, for
 * example with ACache.get.
 */
package com.pridatra.financial.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pridatra.financial.utils.ACache;

/**
 * 所有Fragment的基类: a toast helper and the local cache field.
 */
public class BaseFragment extends Fragment {
    protected ACache mCache;

    public void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
