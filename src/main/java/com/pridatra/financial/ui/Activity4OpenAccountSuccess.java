/*
 * Shows the fixed account-opened screen: it sets its layout and action bar title, and does nothing
 * else.
 */
package com.pridatra.financial.ui;

import android.os.Bundle;

import com.android.xiongmaojinfu.R;

public class Activity4OpenAccountSuccess extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account_success);
        actionBarTitle.setText("开户成功");
    }
}
