/*
 * Covers registration from the login screen. A helper opens the register screen and gets an SMS
 * code sent to a fresh mobile. One test then follows the countdown on the code button and
 * registers through to gesture setup. The other sends a wrong code and leaves through a
 * confirmation dialog.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.gesturelock.GestureEditActivity;
import com.pridatra.financial.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class Activity4RegisterAccountTest extends SignInTestCase {

    /**
     * Shared first steps of both tests; it returns only after the code-sent toast, by which time
     * the tests read the code through lastSmsCode.
     */
    private Activity4RegisterAccount registerScreenWithCodeSentTo(String mobile) {
        Activity4Login login = Robolectric.buildActivity(Activity4Login.class).setup().get();
        click(login, R.id.logon_btn_register);
        Activity4RegisterAccount register = next(login, Activity4RegisterAccount.class);
        type(register, R.id.id_tv_input_phone_num, mobile);
        click(register, R.id.tv_get_verify_code);
        waitFor("code sent", () -> "发送验证码成功".equals(lastToast()));
        return register;
    }

    @Test
    public void registerWithSmsCodeCountsDownAndOpensGestureSetup() {
        String mobile = freshMobile();
        Activity4RegisterAccount register = registerScreenWithCodeSentTo(mobile);
        TextView getCode = (TextView) register.findViewById(R.id.tv_get_verify_code);
        // One second after sending, the label has counted from 60 to 59; another 60 seconds later
        // the countdown is over and the original label is back.
        passTime(1000);
        assertEquals("(59)秒后重新获取", getCode.getText().toString());
        passTime(60000);
        assertEquals("获取验证码", getCode.getText().toString());

        // The code is typed only after the countdown ended, so it must still be accepted then.
        type(register, R.id.id_tv_input_verify_code, server.lastSmsCode(mobile));
        type(register, R.id.id_tv_input_password, "abc123");
        click(register, R.id.id_register_btn);
        waitFor("registered", register::isFinishing);
        assertEquals("注册成功", lastToast());
        assertEquals(mobile, UIUtils.getUserInfo(register).mobile);
        // Registration must both store the user and start gesture-lock setup.
        next(register, GestureEditActivity.class);
    }

    @Test
    public void wrongSmsCodeIsRefusedAndLeavingAsksFirst() {
        String mobile = freshMobile();
        Activity4RegisterAccount register = registerScreenWithCodeSentTo(mobile);
        // Any code other than the sent one is wrong; if the sent code happens to be 000000, 111111
        // is used instead.
        String wrong = server.lastSmsCode(mobile).equals("000000") ? "111111" : "000000";
        type(register, R.id.id_tv_input_verify_code, wrong);
        type(register, R.id.id_tv_input_password, "abc123");
        click(register, R.id.id_register_btn);
        waitFor("answer", () -> "验证码错误或已失效".equals(lastToast()));
        assertFalse(register.isFinishing());

        // The exit icon must ask first; the screen finishes only after the dialog's OK, and then
        // the login screen is started.
        click(register, R.id.login_left_exit_pic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(register.isFinishing());
        next(register, Activity4Login.class);
    }
}
