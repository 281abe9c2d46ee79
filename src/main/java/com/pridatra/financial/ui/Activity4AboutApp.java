/*
 * Shows the app name, a help line with a tappable service phone number, and rows for rating,
 * joining, feedback and version checking. onCreate loads the phone number before initView, which
 * builds the spanned help text from it, wires the rows and starts an update check. The check
 * reports to a global update listener: with auto popup off, status 0 opens the update dialog and
 * status 1 writes the installed version name. onDestroy clears that listener. Tapping the number
 * opens a confirm dialog whose button places the call.
 */
package com.pridatra.financial.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.android.volley.toolbox.Volley;
import com.android.xiongmaojinfu.R;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.views.CommonDialog4CallPhone;
import com.pridatra.umeng.feedback.UMengFeedbackActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于
 *
 */
public class Activity4AboutApp extends BaseActivity implements View.OnClickListener,
        OnClickableSpanListener {

    /**
     * Holds the activity itself so the anonymous update listener can reach the package manager and
     * show the dialog.
     */
    private Context mContext;

    private View view4GivePoint, view4InjoinUs, view4Update, view4Suggest;
    private TextView tvAppName, // 应用名称
            tvVersionTips, // 版本信息
            tvHelpWords; // 帮助提示信息

    /**
     * Filled from a string resource in onCreate before initView reads it for the help text and the
     * call URI.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_about_layout);
        mContext = this;
        actionBarTitle.setText("关于");
        mRequestQueue = Volley.newRequestQueue(this);
        // Must run before initView, or the help line and later call would use the empty initial
        // number.
        phoneNumber = getString(R.string.servie_phone_num);
        initView();
    }

    private void initView() {
        // 去评分
        view4GivePoint = findViewById(R.id.rl_asabout_to_score);
        // 加入我们
        view4InjoinUs = findViewById(R.id.rl_asabout_join_us);
        // 意见反馈
        view4Suggest = findViewById(R.id.rl_asabout_feedback);
        // 版本信息
        view4Update = findViewById(R.id.rl_asabout_version_release);

        tvAppName = (TextView) findViewById(R.id.tv_asabout_jdname_txt);
        tvAppName.setText(R.string.app_name);

        tvVersionTips = (TextView) findViewById(R.id.tv_asabout_version_code_prompt);

        tvHelpWords = (TextView) findViewById(R.id.tv_asabout_help_words);
        // The plain label is followed by the number as a clickable unit; passing this makes span
        // taps arrive in onClick(TextView, String).
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild(this,
                tvHelpWords);
        simplifySpanBuild
                .appendNormalText("示例理财客服热线:")
                .appendSpecialUnit(
                        new SpecialTextUnit(phoneNumber)
                                .setSpecialClickableUnit(
                                        new SpecialClickableUnit(this)
                                                .setPressBgColor(Color.BLUE)
                                                .setPressTextColor(Color.WHITE))
                                .setSpecialTextColor(0xff3399ff));
        tvHelpWords.setText(simplifySpanBuild.build());

        // All four rows share onClick(View), which dispatches on the view id.
        view4GivePoint.setOnClickListener(this);
        view4InjoinUs.setOnClickListener(this);
        view4Suggest.setOnClickListener(this);
        view4Update.setOnClickListener(this);

		tvAppName.setText(R.string.app_name);

        // Auto popup is off so the listener below decides what to show; statuses other than 0 and
        // 1 change nothing.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                        break;
                    case 1: // has no update
                        // Reads the version name of this app's own package for the up-to-date
                        // message.
                        PackageManager manager = mContext.getPackageManager();
                        PackageInfo info = null;
                        try {
                            info = manager.getPackageInfo(
                                    mContext.getPackageName(), 0);
                            String versionName = info.versionName + "";
                            tvVersionTips.setText("已是最新版本" + versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // First check on opening the screen; the result arrives later in the listener above.
        UmengUpdateAgent.update(this);

    }

    /** The update agent keeps its listener globally; a closed screen takes no more results. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UmengUpdateAgent.setUpdateListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_asabout_version_release:
                // Manual re-check; the same registered listener reports its result.
                UmengUpdateAgent.update(this);
                break;

            case R.id.rl_asabout_feedback:
                Intent intent = new Intent(this, UMengFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_asabout_to_score:
                // Opens the web page only when stored user info exists and has a non-empty
                // give_score URL; otherwise the tap does nothing.
                Bean4UserInfo userInfo = UIUtils.getUserInfo(this);
                if (userInfo != null && !TextUtils.isEmpty(userInfo.give_score)) {
                    Intent intent_score = new Intent(this,
                            Activity4Webview.class);
                    // Title and URL go in under the Title_PARAMS and URL_PARAMS extra keys.
                    intent_score.putExtra("Title_PARAMS",
                            "去评分");
                    intent_score.putExtra("URL_PARAMS",
                            userInfo.give_score);
                    startActivity(intent_score);
                }
                break;
            case R.id.rl_asabout_join_us:
                // Same rule as rating: needs stored user info with a non-empty join_us URL.
                Bean4UserInfo userInfo1 = UIUtils.getUserInfo(this);
                if (userInfo1 != null && !TextUtils.isEmpty(userInfo1.join_us)) {
                    Intent intent_join_us = new Intent(this,
                            Activity4Webview.class);
                    intent_join_us.putExtra("Title_PARAMS",
                            "加入我们");
                    intent_join_us.putExtra("URL_PARAMS",
                            userInfo1.join_us);
                    startActivity(intent_join_us);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(TextView tv, String clickText) {
        // The call starts only after the user confirms in the dialog.
        final CommonDialog4CallPhone dialog = new CommonDialog4CallPhone(this);
        dialog.setListener(new CommonDialog4CallPhone.OnDialogBtnListener() {
            @Override
            public void onClick() {
                // ACTION_CALL places the call directly instead of opening the dialer, which on
                // Android needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
            }
        });
        dialog.show();
    }
}
