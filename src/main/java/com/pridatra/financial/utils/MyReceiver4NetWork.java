/*
 * Toasts a warning on each received broadcast when UIUtils finds no connected network.
 */
package com.pridatra.financial.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.xiongmaojinfu.R;

/**
 * 网络状态变化的广播接收者: shows a toast when the network is lost.
 */
public class MyReceiver4NetWork extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the live network state, not the intent, so any broadcast this receiver gets
        // triggers the check.
        if (!UIUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.net_work_bad, Toast.LENGTH_SHORT).show();
        }
    }
}
