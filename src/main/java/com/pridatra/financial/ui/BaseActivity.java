/*
 * Base class for the app's activities. It wraps each subclass layout in a shared frame below a
 * custom action bar and provides toasts and a loading dialog. super.onCreate must run before a
 * subclass calls setContentView, because the overrides add views to frame_content. Each activity
 * registers with GlobalActivityManageUtil and finishes when it receives an EXIT_FLAG_ACTION
 * broadcast. A home-key press stores a timestamp in ACache; the next onResume opens
 * GestureVerifyActivity when more than lock_time minutes have passed and the user has a gesture
 * password.
 */
package com.pridatra.financial.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.gesturelock.GestureVerifyActivity;
import com.pridatra.financial.utils.ACache;
import com.pridatra.financial.utils.GlobalActivityManageUtil;
import com.pridatra.financial.utils.GlobalListener;
import com.pridatra.financial.utils.HomeListener;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.views.LoadingDialog;

import java.util.Date;

/**
 * 应用中所有Activity的基类
 * 
 */
public class BaseActivity extends FragmentActivity implements GlobalListener {

    private Context mContext;
    /**
     * Any activity whose receiver was registered in onResume finishes when this action is
     * broadcast.
     */
    public static final String EXIT_FLAG_ACTION = "EXIT_FLAG_ACTION";

    /**
     * Used by showLoadingDialog and dismissLoadingDialog.
     */
    public LoadingDialog mProgressDialog;

    private FrameLayout frame_content;

    // actionBar 的内容
    public TextView actionBarTitle;
    public ImageButton actionBarLeftArrow;
    public View actionbarView;
    public TextView actionBarRightTitle;
    public View actionBarBottomLine;

    // 网络请求队列
    public RequestQueue mRequestQueue;
    /**
     * Registered in onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 销毁activity
            finish();
        }
    };
    private HomeListener mHomeWatcher;
    public static final String LAST_HOME_PRESS_TIME = "last_home_press_time";

    /**
     * The elapsed time is compared in whole minutes after integer division. Example: 119 s gives
     * 119000/1000/60 = 1, which is not > 1, so no lock; 120 s gives 2 and locks.
     */
    private static final int lock_time = 1; // 退出界面 延时锁屏时间 只能为整数 默认 1 单位分钟
    public LoadingDialog mLoadingDialog;
    public ACache mCache;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before content is set. super.setContentView
        // bypasses this class's override to install the base layout that holds frame_content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_base);

        // 加入全局Activity管理
        GlobalActivityManageUtil.getInstance().addActivity(this);
        mLoadingDialog = new LoadingDialog(this);
        mContext = this;
        mCache = ACache.get(mContext);
        mProgressDialog = new LoadingDialog(this);
        frame_content = (FrameLayout) findViewById(R.id.frame_content);

        actionBarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        actionBarLeftArrow = (ImageButton) findViewById(R.id.iv_actionbar_left_back);
        actionbarView = findViewById(R.id.view_actionbar);
        actionBarRightTitle = (TextView) findViewById(R.id.tv_actionbar_right_title);
        // The right title starts hidden; subclasses can show it.
        actionBarRightTitle.setVisibility(View.GONE);
        actionBarBottomLine = findViewById(R.id.title_line);
        actionBarLeftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        registerHomeListener();

    }

    @Override
    public void finish() {
        super.finish();

    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int StrId) {
        Toast.makeText(this, StrId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setContentView(int layoutResId) {
        // frame_content is still null when super.onCreate has not run yet.
        if (frame_content == null) {
            throw new RuntimeException("Please execute super.onCreate before anything in your onCreate!!");
        }

        LayoutInflater flater = LayoutInflater.from(this);
        // Inflated with a null parent, so the layout root's layout_ attributes are ignored and
        // FrameLayout's default params apply.
        View view = flater.inflate(layoutResId, null);
        frame_content.addView(view);
    }

    @Override
    public void setContentView(View view) {
        if (frame_content == null) {
            throw new RuntimeException("Please execute super.onCreate before anything in your onCreate!!");
        }
        frame_content.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (frame_content == null) {
            throw new RuntimeException("Please execute super.onCreate before anything in your onCreate!!");
        }
        frame_content.addView(view, params);
    }

    /**
     * 显示progressDialog
     */
    public void showLoadingDialog(int messageId) {
        // Does nothing while finishing or when the dialog is already showing, so repeated calls
        // show a single dialog.
        if (!isFinishing() && !mProgressDialog.isShowing()) {
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            if (!isFinishing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * 隐藏progressDialog
     */
    public void dismissLoadingDialog() {
        // Dismisses only a dialog that is showing on an activity that is not finishing.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            if (!isFinishing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 注册一个广播,用于销毁之前开启的所有的activity
        IntentFilter filter = new IntentFilter();
        filter.addAction(EXIT_FLAG_ACTION);
        registerReceiver(finishAppReceiver, filter);

        mHomeWatcher.startWatch();

        // The lock check needs a stored home-press time and a cached user with a non-empty
        // sign_pass.
        String lastTimeStr = mCache.getAsString(LAST_HOME_PRESS_TIME);
        Bean4UserInfo bean = UIUtils.getUserInfo(this);
        if (!TextUtils.isEmpty(lastTimeStr) && bean != null && !TextUtils.isEmpty(bean.sign_pass)) {

            long time = Long.parseLong(lastTimeStr);
            Date now = new Date();
            if ((now.getTime() - time) / 1000 / 60 > lock_time) {
                Intent intent = new Intent(this, GestureVerifyActivity.class);
                startActivity(intent);
            }
        }
        // The timestamp is cleared after each check so it counts only once.
        mCache.remove(LAST_HOME_PRESS_TIME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startWatch in onResume, so only the visible activity reacts to the home key.
        mHomeWatcher.stopWatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishAppReceiver);

        GlobalActivityManageUtil.getInstance().remove(this);

        // Only subclasses create the queue. Stopping it halts its dispatchers when the activity is
        // destroyed.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
    }

    @Override
    public void onRefreshUserInfo() {
        // 各个子类去具体实现
    }

    /**
     * 监听home键
     */
    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        // The press time is saved only for a logged-in user. Otherwise any old timestamp is
        // cleared, so onResume will not lock.
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Log.i("xsl", "0000000000000"); // 短按home键
                Bean4UserInfo user = UIUtils.getUserInfo(BaseActivity.this);
                if (user != null) {
                    Date now = new Date();
                    mCache.put(LAST_HOME_PRESS_TIME, "" + now.getTime());
                } else {
                    mCache.remove(LAST_HOME_PRESS_TIME);
                }
            }

            @Override
            public void onHomeLongPressed() {
                Log.i("xsl", "0000000000000"); // 长按home键

            }
        });
    }

}
