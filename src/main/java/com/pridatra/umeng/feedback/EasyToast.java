/*
 * Shows the given text as a short toast on the given context.
 */
package com.pridatra.umeng.feedback;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示一条短Toast
 */
public class EasyToast {

    public static void makeText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
