/*
 * At process start, configures the shared ImageLoader with the app's default display options. It
 * also installs a CrashHandler for this package whose callbacks show a toast and then close every
 * activity.
 */
package com.pridatra.financial;

import android.app.Application;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridatra.financial.utils.CrashHandler;
import com.pridatra.financial.utils.GlobalActivityManageUtil;
import com.pridatra.financial.utils.UIUtils;

/**
 * 应用入口：初始化图片加载器，注册崩溃处理。
 */
public class FinancialApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up the ImageLoader before any screen asks it to display an image.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(UIUtils.getImageLogoConfigWithoutRound())
                .build());

        new CrashHandler(getPackageName()).init(3000, new CrashHandler.OnCrash() {
            @Override
            public void onPreTerminate(Thread thread, Throwable ex) {
                // 退出前提示用户
                Toast.makeText(getApplicationContext(), "很抱歉，程序出现异常，即将退出", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTerminate(Thread thread, Throwable ex) {
                // 关闭所有界面并结束进程
                GlobalActivityManageUtil.getInstance().exit();
            }
        });
    }
}
