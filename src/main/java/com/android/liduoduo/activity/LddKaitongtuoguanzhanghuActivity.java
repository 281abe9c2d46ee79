/*
 * Real-name verification screen for opening the custody account. The user enters a real name and
 * an ID card number and presses submit, which the listener set in bindListeners handles; a handler
 * bound to this activity is kept alongside. proceedAfterLogin chooses the next screen from user
 * preferences and forwards the tenderModel extra this screen was launched with. Back ends the flow
 * through ActivityStack.finishAll, first reopening the main screen when this screen was started
 * with START_TYPE 1.
 */
package com.android.liduoduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.liduoduo.manager.ActivityStack;
import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.UserPrefs;
import com.android.xiongmaojinfu.R;

public class LddKaitongtuoguanzhanghuActivity extends LddBaseActivity {
    EditText realNameEt, idCardEt;
    Button submitButton;
    /**
     * Read from the type_key extra; false when the extra is missing.
     */
    boolean typeKeyFlag = false;

    int startType = -1;

    Handler handler = new RealNameHandler(this);

    private void initViews() {
        realNameEt = (EditText) findViewById(R.id.zhenshixingming_et);
        idCardEt = (EditText) findViewById(R.id.shenfenxinxi_et);
        submitButton = (Button) findViewById(R.id.shimingrenzheng_submit_btn);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new RealNameSubmitListener(this));
    }

    /**
     * Decision order: an empty real name leads to card binding, otherwise an empty trade password
     * leads to setting one, otherwise the tender screen opens. The first two also pass
     * tend_check=true, and the same tenderModel Parcelable is forwarded unchanged in every branch.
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
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("开通托管账户");
    }

    @Override
    public void goBack() {
        // Main is opened with START_TYPE 1, which LddMainActivity uses as its starting tab, the
        // "my" tab.
        if (startType == 1) {
            AppLog.log("dev.log", "LddSetPwdActivity..back.....");
            Intent intent = new Intent(this, LddMainActivity.class);
            intent.putExtra("START_TYPE", 1);
            startActivity(intent);
        }

        // Called whether or not the main screen was started above.
        ActivityStack.finishAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityStack.flowActivities.add(this);
        ActivityStack.activities.add(this);

        setContentView(R.layout.activity_shimingrenzheng);

        typeKeyFlag = getIntent().getBooleanExtra("type_key", false);
        startType = getIntent().getIntExtra("START_TYPE", 0);
        beforeInit();
        initViews();
        bindListeners();
    }
}
