/*
 * Drives the account-setting screens end to end under Robolectric for a user created and signed in
 * on the device. A nickname change must reach both the personal-info row and the about-me tab. A
 * login-password change must first refuse a wrong original password and then let the new one log
 * in. The trade-password row must send a user without an opened account to account opening, and
 * afterwards to the web page for changing it, while a destroyed about screen must take no later
 * update answer.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AccountSettingTest extends SignInTestCase {

    @Test
    public void newNicknameShowsOnPersonalInfoAndAboutMe() {
        String mobile = newUser("abc123");
        signIn(RuntimeEnvironment.getApplication(), mobile, "abc123");
        // The setting screen is built only after signIn, so it opens for the user already stored
        // on the device.
        Activity4AccountSetting setting = Robolectric.buildActivity(Activity4AccountSetting.class).setup().get();
        click(setting, R.id.rl_asmain_personal_info);
        Activity4SettingPerInfo info = next(setting, Activity4SettingPerInfo.class);
        click(info, R.id.rl_asperinfo_nickname);
        Activity4ModifyNickname modify = next(info, Activity4ModifyNickname.class);
        type(modify, R.id.et_nickname, "小熊");
        click(modify, R.id.tv_actionbar_right_title);
        // The save is judged by the modify screen finishing rather than by a fixed delay, and the
        // toast is read only after that.
        waitFor("saved", modify::isFinishing);
        assertEquals("修改成功", lastToast());

        // A fresh personal-info screen is built instead of reusing info, so the nickname has to
        // come from what the app kept, not from the view that was just edited.
        Activity4SettingPerInfo again = Robolectric.buildActivity(Activity4SettingPerInfo.class).setup().get();
        assertTrue(showsText(again.findViewById(R.id.tv_asperinfo_nickname), "小熊"));
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_aboutme);
        waitFor("about me", () -> showsText(main.findViewById(R.id.tv_username), "小熊"));
    }

    @Test
    public void newLoginPasswordLogsIn() {
        String mobile = newUser("abc123");
        signIn(RuntimeEnvironment.getApplication(), mobile, "abc123");
        Activity4AccountSetting setting = Robolectric.buildActivity(Activity4AccountSetting.class).setup().get();
        click(setting, R.id.rl_asmain_login_psd);
        Activity4ResetPassword reset = next(setting, Activity4ResetPassword.class);
        type(reset, R.id.et_original_password, "wrong1");
        type(reset, R.id.et_forget_set_new_password, "xyz789");
        type(reset, R.id.et_forget_set_new_password_again, "xyz789");
        click(reset, R.id.tv_forget_step_second);
        // With the wrong original password the screen must stay open, which lets the same fields
        // be reused: only the original password is retyped, and the two new-password fields keep
        // xyz789.
        waitFor("refusal", () -> "原密码错误".equals(lastToast()));
        assertFalse(reset.isFinishing());
        type(reset, R.id.et_original_password, "abc123");
        click(reset, R.id.tv_forget_step_second);
        waitFor("changed", reset::isFinishing);
        assertEquals("重置密码成功", lastToast());

        // Logging in with the new password on a new login screen shows the change reached the
        // server, not only the local state.
        Activity4Login login = Robolectric.buildActivity(Activity4Login.class).setup().get();
        type(login, R.id.id_tv_input_phone_num, mobile);
        type(login, R.id.id_tv_input_password, "xyz789");
        click(login, R.id.id_login_btn);
        waitFor("login", login::isFinishing);
        assertEquals("登录成功", lastToast());
    }

    @Test
    public void tradePasswordOpensTheAccountFirstThenItsPage() {
        String mobile = newUser("abc123");
        String token = signIn(RuntimeEnvironment.getApplication(), mobile, "abc123").token;
        Activity4AccountSetting setting = Robolectric.buildActivity(Activity4AccountSetting.class).setup().get();
        click(setting, R.id.rl_asmain_trade_psd);
        // The test waits until some activity has been started before asserting that it is account
        // opening.
        waitFor("account opening", () -> shadowOf(setting).peekNextStartedActivity() != null);
        next(setting, Activity4OpenAccount.class);
        // The row must stay enabled after the first tap so it can be tapped again below.
        assertTrue(setting.findViewById(R.id.rl_asmain_trade_psd).isEnabled());

        // The account is opened directly on the server; the card number is 6 digits, the 11-digit
        // mobile and a final X, 18 characters in all.
        post("/register", "token", token, "name", "张三", "card_no", "110101" + mobile.substring(0, 11) + "X");
        click(setting, R.id.rl_asmain_trade_psd);
        waitFor("trade password page", () -> shadowOf(setting).peekNextStartedActivity() != null);
        Intent page = next(setting, Activity4WebviewHtml.class).getIntent();
        assertEquals("修改交易密码", page.getStringExtra("Title_PARAMS"));
        assertTrue(page.getStringExtra("Html_PARAMS").contains("设置交易密码"));
    }

    @Test
    public void closedAboutScreenTakesNoLaterUpdateAnswer() {
        // The controller is kept so the screen can be taken through pause, stop and destroy later.
        ActivityController<Activity4AboutApp> about = Robolectric.buildActivity(Activity4AboutApp.class).setup();
        TextView tips = (TextView) about.get().findViewById(R.id.tv_asabout_version_code_prompt);
        waitFor("update answer", () -> tips.getText().toString().startsWith("已是最新版本"));
        about.pause().stop().destroy();
        // Clearing the text makes any later write visible: if an update answer still reached this
        // destroyed screen's view after passTime(100), the text would no longer be empty.
        tips.setText("");
        Robolectric.buildActivity(Activity4MainEntrance.class).setup(); // checks for updates on resume
        passTime(100);
        assertEquals("", tips.getText().toString());
    }
}
