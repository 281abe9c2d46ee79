/*
 * Shared base for the app's screens. It finds the action bar under R.id.actionbar and keeps
 * references to its back image, title and left and right text slots. It builds exit and confirm
 * dialogs, and it shows a cancelable progress dialog that afterInit later dismisses. Subclasses
 * must call setContentView before beforeInit, because beforeInit looks the action bar up in the
 * current layout, and the fields it sets are what showLeftAction, showRightAction and
 * hideRightAction use. A hardware back press goes from onKeyDown to goBack, which subclasses
 * override to change where back leads.
 */
package com.android.liduoduo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.liduoduo.util.AppLog;
import com.android.liduoduo.util.NetworkUtil;
import com.android.xiongmaojinfu.R;

import java.util.Timer;

public class LddBaseActivity extends LddTAActivity {
    protected ImageView backButton;
    protected TextView titleView;
    protected TextView leftTextView;
    protected TextView rightTextView;
    protected View actionBar;

    /**
     * Set by showProgress and read by afterInit; it stays null until the first showProgress call,
     * which is why afterInit checks it.
     */
    ProgressDialog progressDialog;
    int countdownSeconds = 10;
    /**
     * Replaced on each startTimer call.
     */
    Timer timer;

    /**
     * Builds the dialog but does not show it; callers such as LddMainActivity call show()
     * themselves. Both button listeners hold this activity.
     */
    public Dialog createExitDialog(Context ctx) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
        builder.setTitle("退出应用程序");
        builder.setMessage("确定要退出程序吗?");
        builder.setPositiveButton("确定", new ExitConfirmListener(this));
        builder.setNegativeButton("取消", new ExitCancelListener(this));
        AlertDialog mExitDialog = builder.create();
        return mExitDialog;
    }

    /**
     * Two-button dialog with fixed button labels; the title, message and both listeners come from
     * the caller, and a null listener makes that button just close the dialog.
     */
    public Dialog createConfirmDialog(Context ctx, String title, String msg,
                                      DialogInterface.OnClickListener okListener,
                                      DialogInterface.OnClickListener cancelListener) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", okListener);
        builder.setNegativeButton("取消", cancelListener);

        return builder.create();
    }

    /**
     * Puts a text label in place of the back image in the left slot; INVISIBLE keeps the back
     * image's space in the layout. beforeInit must have run first, or these fields are null.
     */
    protected void showLeftAction(String titleName, View.OnClickListener listener) {
        backButton.setVisibility(View.INVISIBLE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setText(titleName);
        leftTextView.setOnClickListener(listener);
    }

    /**
     * Replaces progressDialog on each call, so afterInit can reach only the latest dialog; tapping
     * outside or pressing back cancels it, and a countdown timer starts alongside.
     */
    public void showProgress(String title, String message) {
        progressDialog = ProgressDialog.show(this, title, message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

        startTimer();
    }

    // Runs the countdown task once per second
    private void startTimer() {
        timer = new Timer();
        // The first run comes one second after scheduling.
        timer.schedule(new CountdownTask(this), 1000, 1000);
    }

    protected void showRightAction(String titleName, View.OnClickListener listener) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(titleName);
        rightTextView.setOnClickListener(listener);
    }

    /**
     * The four child views are looked up inside the action bar view, so the layout must contain
     * R.id.actionbar; otherwise actionBar is null and the next line throws.
     */
    protected void beforeInit() {
        actionBar = findViewById(R.id.actionbar);
        backButton = (ImageView) actionBar.findViewById(R.id.actionbar_back);
        titleView = (TextView) actionBar.findViewById(R.id.actionbar_title);
        leftTextView = (TextView) actionBar.findViewById(R.id.actionbar_left_tv);
        rightTextView = (TextView) actionBar.findViewById(R.id.actionbar_right_tv);
        backButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * Any exception from dismiss is ignored, so callers can invoke this whether or not a dialog
     * was ever shown.
     */
    public void afterInit() {
        // dismiss progress dialog
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The default back action only finishes this screen; subclasses override it to route
     * elsewhere.
     */
    protected void goBack() {
        AppLog.log("dev.log", "LddBaseActivity..back.....");
        finish();
    }

    public Context getContext() {
        return this;
    }

    protected void hideRightAction() {
        rightTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a warning: the activity keeps loading when no network is available.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.net_not_avaliable), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        // goBack() runs on ACTION_DOWN and the key still reaches super, so the default back handling
        // also runs.
        if ((action == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.a.a.b.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.a.a.b.b(this);
    }
}
