/*
 * Home screen whose bottom grid has three tabs (home, my, discover) and swaps fragments into
 * R.id.content. Two fields track the selection: choicePosition is the requested tab and
 * currentChoice the one last shown. showCurrentTab acts only when they differ, except for -2,
 * which checks login and then either queries the account or opens registration. The START_TYPE
 * extra picks the first tab, and the LOGIN_RESTART extra forces the -2 check instead. Back from
 * any other tab returns to home; from home or -2 it shows the exit dialog.
 */
package com.android.liduoduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.liduoduo.fragment.MoreFragment;
import com.android.liduoduo.fragment.MyFragment;
import com.android.liduoduo.fragment.ProductListFragment;
import com.android.liduoduo.listener.OrderIdListener;
import com.android.liduoduo.net.ApiClient;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.StatusBarHelper;
import com.android.liduoduo.util.UserPrefs;
import com.android.liduoduo.widgets.GrapeGridview;
import com.android.xiongmaojinfu.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LddMainActivity extends LddBaseActivity implements AdapterView.OnItemClickListener, OrderIdListener {
    private GrapeGridview navigationBar;
    private NavAdapter navAdapter;
    private FrameLayout contentFrame;
    private android.support.v4.app.FragmentManager fragmentManager;
    private final int tabCount = 2;

    /**
     * Set from the LOGIN_RESTART extra; when true, applyStartType replaces the start tab with -2.
     */
    private boolean restartFromLogin = false;

    private TextView lastLeftView;

    private void hideView(TextView view) {
        view.setVisibility(View.GONE);
    }

    /**
     * With START_TYPE 1 and no restart flag, choicePosition becomes 1 and the "my" tab is shown;
     * with the restart flag it becomes -2 after the adapter is notified.
     */
    private void applyStartType() {
        choicePosition = getIntent().getIntExtra("START_TYPE", 0);
        navAdapter.notifyDataSetChanged();
        if (restartFromLogin) {
            choicePosition = -2;
        }
        showCurrentTab();
    }

    private void findViews() {
        contentFrame = (FrameLayout) findViewById(R.id.content);
        navigationBar = (GrapeGridview) findViewById(R.id.navigationBar);
        fragmentManager = getSupportFragmentManager();
    }

    private void bindListeners() {
        navigationBar.setOnItemClickListener(this);
    }

    private void setupNavigation() {
        // The three arrays are parallel: index 0 is home, 1 is my and 2 is more, matching the
        // positions handled in showCurrentTab.
        Integer[] mTextId = {R.string.home_tab_home_str, R.string.home_tab_my_str, R.string.home_tab_more_str};
        Integer[] mNormalIconId = {R.drawable.home_tab_home_normal, R.drawable.home_tab_my_normal, R.drawable.home_tab_more_normal};
        Integer[] mPressedIconId = {R.drawable.home_tab_home_press, R.drawable.home_tab_my_press, R.drawable.home_tab_more_press};

        navAdapter = new NavAdapter(this, this, new ArrayList<Integer>(
                Arrays.asList(mTextId)), new ArrayList<Integer>(
                Arrays.asList(mNormalIconId)), new ArrayList<Integer>(
                Arrays.asList(mPressedIconId)));
        navigationBar.setAdapter(navAdapter);
        StatusBarHelper.setLightMode(this, false);
    }

    private void showCurrentTab() {
        // if not changed, simply return (the login check at -2 always runs)
        AppLog.log("dev.log", "currentChoicePossion..:" + currentChoice + "..choicePossion:" + choicePosition);
        if (currentChoice != choicePosition) {
            currentChoice = choicePosition;
        } else if (choicePosition != -2) {
            return;
        }
        // Cleared on every real switch; only tab 1 turns it back on.
        hideRightAction();

        Fragment myFragment;
        switch (choicePosition) {
            case -2:
                // -2 never draws a fragment: a logged-in user triggers an account query whose
                // callback holds this activity; otherwise registration opens.
                if (UserPrefs.getInstance(LddMainActivity.this).isLoggedIn()) {
                    ApiClient.getInstance(getContext()).queryAccount(UserPrefs.getInstance(getContext()).getAccountId(),
                            new AccountCallback(LddMainActivity.this, getContext()));
                } else {
                    AppLog.log("dev.log", "main to is not ..logined.....");
                    goRegister();
                }
                break;
            case 0:
                actionBar.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                titleView.setText("星辰理财");
                rightTextView.setVisibility(View.GONE);
                lastLeftView = leftTextView;
                hideView(leftTextView);
                switchFragment(new ProductListFragment());
                break;
            case 1:
                actionBar.setVisibility(View.VISIBLE);
                String phone = UserPrefs.getInstance(getContext()).getAccountId();
                // Masks the account id as its first three characters, four asterisks and its last
                // two; "12345678901" becomes "123****01". An id shorter than three characters
                // throws here.
                phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 2, phone.length());
                titleView.setText(phone);
                AppLog.log("dev.log", "re to main ...my.....");
                backButton.setVisibility(View.INVISIBLE);
                leftTextView.setVisibility(View.INVISIBLE);
                myFragment = new MyFragment(rightTextView);
                switchFragment(myFragment);
                rightTextView.setVisibility(View.VISIBLE);
                rightTextView.setText("充值");
                rightTextView.setTextColor(getResources().getColor(R.color.chongzhi_red));
                rightTextView.setOnClickListener(new RechargeClickListener(this));
                break;
            case 2:
                actionBar.setVisibility(View.VISIBLE);
                titleView.setText("发现");
                backButton.setVisibility(View.INVISIBLE);
                rightTextView.setVisibility(View.GONE);
                leftTextView.setVisibility(View.GONE);
                switchFragment(new MoreFragment(this));
                break;
            default:
                break;
        }
    }

    /**
     * goLogin and goRegister both pass START_TYPE 1 to the screen they open.
     */
    final void goLogin() {
        AppLog.log("dev.log", "main to is logined.....");
        Intent intent = new Intent(LddMainActivity.this, LddLoginAndRegistActivity.class);
        intent.putExtra("START_TYPE", 1);
        startActivity(intent);
    }

    final void goRegister() {
        Intent intent = new Intent(LddMainActivity.this, RegisterOnePhoneActivity.class);
        intent.putExtra("START_TYPE", 1);
        startActivity(intent);
    }

    /**
     * replace drops whatever fragment is in R.id.content, and every tab switch passes a new
     * instance, so no fragment state carries over between visits; commit is asynchronous, so the
     * swap happens when the transaction runs.
     */
    protected void switchFragment(Fragment fragmentNeedReplace) {
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, fragmentNeedReplace);
        transaction.commit();
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // Hidden here, but onCreate makes it visible again after the first tab has been shown.
        actionBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then exitApp.
        super.onBackPressed();
        exitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        beforeInit();

        // Must be read before applyStartType, which uses it.
        restartFromLogin = getIntent().getBooleanExtra("LOGIN_RESTART", false);

        findViews();
        bindListeners();
        setupNavigation();
        applyStartType();
        actionBar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        AppLog.log("dev.log", "LddMainActivity...onCreate....");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Without a session, tab 1 becomes -2 and the adapter is not notified, so the login check
        // runs instead of the "my" tab. This test uses hasSession, while the -2 branch decides
        // with isLoggedIn.
        if (position == 1
                && !UserPrefs.getInstance(LddMainActivity.this).hasSession()) {
            choicePosition = -2;
        } else {
            choicePosition = position;
            navAdapter.notifyDataSetChanged();
        }
        showCurrentTab();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        if ((action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // From tab 1 or 2, back returns to home; -2 counts like home, so the exit dialog
            // appears instead of the login check running again.
            if (choicePosition != 0 && choicePosition != -2) {
                choicePosition = 0;
                navAdapter.notifyDataSetChanged();
                showCurrentTab();
            } else {
                createExitDialog(getContext()).show();
            }
        }
        // Returns true for every key, so no key event reaches the base handler and its goBack is
        // never called from here.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.log("dev.log", "LddMainActivity...onResume....");

        // True for -1, -2, 0 and 1, so the left text is hidden unless tab 2 was the last one
        // shown.
        if (currentChoice < tabCount) {
            hideView(leftTextView);
        }
    }

    /**
     * Requested tab: 0 to 2 for the grid positions, or -2 for the login check.
     */
    int choicePosition = 0;
    /**
     * Last position showCurrentTab acted on; it starts at -1 so the first call always differs.
     */
    private int currentChoice = -1;
}
