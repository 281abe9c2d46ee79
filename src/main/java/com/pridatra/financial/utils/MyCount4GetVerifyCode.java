/*
 * Counts down on a TextView, typically a get-code button: each tick shows the whole seconds left,
 * and finishing restores the label and re-enables the view.
 */
package com.pridatra.financial.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 网络获取验证码的计时器
 */
public class MyCount4GetVerifyCode extends CountDownTimer {
    private long totalMills;
    private TextView tv;

    public MyCount4GetVerifyCode(TextView tv, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.totalMills = millisInFuture;
        this.tv=tv;
        System.out.println("你好");
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        tv.setText("获取验证码");
        tv.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished){// 计时过程显示

        Date  date = new Date(millisUntilFinished);
        SimpleDateFormat sdf= new SimpleDateFormat("hh:mm:ss");
        final String str = sdf.format(date);
        System.out.println(str);
        // Integer division truncates, so 59,400 ms left shows 59.
        tv.setText("("+ millisUntilFinished / 1000+")秒后重新获取");
    }
}
