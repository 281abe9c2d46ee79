/*
 * Walks the forgot-password flow from the login screen: the phone number is entered, the SMS code
 * the test server recorded for it is typed in, and a new password is set twice. The first login
 * screen then logs in with it. All three steps happen on one Activity4ForgetPassword, which moves
 * on through its step buttons.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.xiongmaojinfu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class Activity4ForgetPasswordTest extends SignInTestCase {

    @Test
    public void newPasswordBySmsCodeThenLogsIn() {
        String mobile = newUser("abc123");
        Activity4Login login = Robolectric.buildActivity(Activity4Login.class).setup().get();
        click(login, R.id.logon_btn_forget_psd);
        Activity4ForgetPassword forget = next(login, Activity4ForgetPassword.class);

        type(forget, R.id.et_forget_phone_number, mobile);
        click(forget, R.id.tv_forget_one_btn);
        // The code field must be shown right after the first step, before any SMS code has been
        // recorded.
        assertTrue(forget.findViewById(R.id.et_forget_verify_code).isShown());
        // The code is read from the server's record for this mobile, so the test waits until one
        // exists.
        waitFor("SMS code", () -> server.lastSmsCode(mobile) != null);
        type(forget, R.id.et_forget_verify_code, server.lastSmsCode(mobile));
        click(forget, R.id.tv_forget_step_second);
        type(forget, R.id.et_forget_set_new_password, "new456");
        type(forget, R.id.et_forget_set_new_password_again, "new456");
        click(forget, R.id.tv_forget_three_btn);
        waitFor("reset", forget::isFinishing);
        assertEquals("修改密码成功", lastToast());

        // The original login screen is reused once the forgot screen has finished.
        type(login, R.id.id_tv_input_phone_num, mobile);
        type(login, R.id.id_tv_input_password, "new456");
        click(login, R.id.id_login_btn);
        waitFor("login", login::isFinishing);
        assertEquals("登录成功", lastToast());
    }
}
