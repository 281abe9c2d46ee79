/*
 * Screen for changing the login password. onCreate reads the start type, a type key and a check
 * code from the launching intent, finds the old, new and confirm password fields and the submit
 * button, then sets up the action bar. It then attaches watchers to the new and confirm fields and
 * a click listener to the submit button. resetLoginPwd sends the account id and password through
 * ApiClient with a callback that holds this activity.
 */
package com.android.liduoduo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.util.AppLog;
import com.android.xiongmaojinfu.R;

public class LddChangeLoginPwdActivity extends LddBaseActivity {
    /**
     * inkeyEt is looked up but hidden on this screen by beforeInit.
     */
    EditText oldPwdEt, newPwdEt, confirmPwdEt, inkeyEt;
    Button submitButton;
    Context context;
    /**
     * Both start at -1, but onCreate overwrites them: a missing START_TYPE becomes 0 and a missing
     * type_key stays -1.
     */
    private int startType = -1;
    private int typeKey = -1;

    /**
     * Becomes null when the intent carries no check_code extra, because getStringExtra returns
     * null for a missing key.
     */
    String checkCode = "";
    Handler handler = new PwdHandler(this);

    private void resetLoginPwd(String accountId, String oldPwd) {
        ApiClient.getInstance(getContext()).resetLoginPwd(accountId, oldPwd, new ResetPwdCallback(this, this));
    }

    /**
     * Green and clickable when enabled, gray otherwise; only clickability and focus change, not
     * setEnabled, so the view itself stays enabled.
     */
    private void setSubmitEnabled(boolean isEnable) {
        if (isEnable) {
            submitButton.setBackgroundResource(R.drawable.ldd_green_btn_shape_style);
        } else {
            submitButton.setBackgroundResource(R.drawable.ldd_gray_btn_shape_style);
        }
        submitButton.setClickable(isEnable);
        submitButton.setFocusable(isEnable);
    }

    private void initViews() {
        oldPwdEt = (EditText) findViewById(R.id.old_login_pwd_et);
        newPwdEt = (EditText) findViewById(R.id.set_login_pwd_et);
        confirmPwdEt = (EditText) findViewById(R.id.set_login_pwd_re_et);
        inkeyEt = (EditText) findViewById(R.id.set_login_inkey_et);
        submitButton = (Button) findViewById(R.id.set_login_pwd_success_btn);
    }

    private void bindListeners() {
        newPwdEt.addTextChangedListener(new NewPwdWatcher(this));
        confirmPwdEt.addTextChangedListener(new ConfirmPwdWatcher(this));
        submitButton.setOnClickListener(new SubmitPwdClickListener(this));
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        actionBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("修改登录密码");
        inkeyEt.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(this);
        context = this;
        setContentView(R.layout.activity_change_login_pwd);

        startType = getIntent().getIntExtra("START_TYPE", 0);
        typeKey = getIntent().getIntExtra("type_key", -1);
        checkCode = getIntent().getStringExtra("check_code");
        AppLog.log("dev.log", "check..code received");
        // initViews must run before beforeInit, because beforeInit hides inkeyEt, which is null
        // until initViews finds it; setContentView must come before both.
        initViews();
        beforeInit();
        bindListeners();
    }
}
