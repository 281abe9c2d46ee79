/*
 * Login screen for a returning user. It shows the stored phone number masked, a password field, a
 * login button that starts disabled, and an underlined forgot-password link. The same click
 * listener serves both the login button and the left "cancel" action in the action bar. After
 * login, proceedAfterLogin routes to card binding, trade-password setup or the tender screen,
 * depending on what the preferences still lack, and passes on the tenderModel extra.
 */
package com.android.liduoduo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.model.Chooseyouhui;
import com.android.liduoduo.util.UserPrefs;
import com.android.xiongmaojinfu.R;

public class LddLoginAndRegistActivity extends LddBaseActivity {
    TextView phoneText, forgetText;
    EditText pwdEt;
    Button loginButton;
    Context context;
    Chooseyouhui youhui;

    /**
     * Built at field initialization so that beforeInit, which runs before bindListeners, can
     * already hand it to showLeftAction.
     */
    private android.view.View.OnClickListener loginClickListener = new LoginClickListener(this);

    Handler handler = new LoginHandler(this);

    /**
     * Unlike the password screen's helper, this also calls setEnabled, so a disabled button
     * ignores clicks and is drawn in its disabled state.
     */
    private void setLoginEnabled(boolean isEnable) {
        if (isEnable) {
            loginButton.setBackgroundResource(R.drawable.ldd_green_btn_shape_style);
        } else {
            loginButton.setBackgroundResource(R.drawable.ldd_gray_btn_shape_style);
        }
        loginButton.setClickable(isEnable);
        loginButton.setEnabled(isEnable);
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.logined_user_phone);
        pwdEt = (EditText) findViewById(R.id.login_pwd_et);
        loginButton = (Button) findViewById(R.id.wright_login_pwd_success_btn);
        // Starts disabled: gray, not clickable and not enabled.
        setLoginEnabled(false);
        forgetText = (TextView) findViewById(R.id.activity_login_forget_txt);
        forgetText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetText.setOnClickListener(new ForgetClickListener(this));
        // Both the raw phone and its masked form come from UserPrefs; maskPhone decides which
        // characters are hidden.
        phoneText.setText(UserPrefs.getInstance(getContext()).maskPhone(
                UserPrefs.getInstance(getContext()).getPhone()));
    }

    private void bindListeners() {
        loginButton.setOnClickListener(loginClickListener);
        pwdEt.addTextChangedListener(new PwdWatcher(this));
    }

    /**
     * Same three-way routing as the custody-account screen: empty real name first, then empty
     * trade password, then the tender screen.
     */
    final void proceedAfterLogin() {
        if (UserPrefs.getInstance(getContext()).getRealName().equals("")) {
            Intent intent = new Intent(getContext(), LddBangdingyinhangkaActivity.class);
            intent.putExtra("tend_check", true);
            intent.putExtra("tenderModel", (Parcelable) getIntent().getParcelableExtra("tenderModel"));
            startActivity(intent);
        } else {
            if (UserPrefs.getInstance(getContext()).getTradePassword().equals("")) {
                Intent intent = new Intent(getContext(), LddSetJiaoyiPwdActivity.class);
                intent.putExtra("tend_check", true);
                intent.putExtra("tenderModel", (Parcelable) getIntent().getParcelableExtra("tenderModel"));
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), LddTenderActivity.class);
                intent.putExtra("tenderModel", (Parcelable) getIntent().getParcelableExtra("tenderModel"));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        actionBar.setVisibility(View.VISIBLE);
        // The left text replaces the back image and reuses loginClickListener.
        showLeftAction("取消", loginClickListener);
        titleView.setText("登录");
    }

    @Override
    protected void goBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.activities.add(this);
        context = this;
        setContentView(R.layout.activity_login_and_register);
        youhui = Chooseyouhui.getInstance();
        // Here beforeInit runs before initViews; this works because this beforeInit touches only
        // action bar views, and the listener it passes already exists from field initialization.
        beforeInit();
        initViews();
        bindListeners();
    }

    /**
     * super.onKeyDown runs the base handler, which calls goBack() and so finish() a second time.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        if ((action == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
