/*
 * Checks the login screen in three settings. Reached from the me tab while signed out, a login
 * must return RESULT_OK, after which the main screen shows that tab with the user's default name.
 * With bad input, the app's own messages must appear and the screen stays open. After a login, the
 * stored user must hold the mobile but no password.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Activity4LoginTest extends SignInTestCase {

    @Test
    public void meTabWhenSignedOutLogsInAndThenShowsAboutMe() {
        String mobile = newUser("abc123");
        ActivityController<Activity4MainEntrance> mainController =
                Robolectric.buildActivity(Activity4MainEntrance.class).setup();
        Activity4MainEntrance main = mainController.get();
        click(main, R.id.rb_tab_aboutme);
        // The main screen is paused as it would be when the login screen comes to the front, and
        // resumed only after the result is delivered.
        mainController.pause();
        // The start request is peeked, not taken, so next() can still open the login screen from
        // it, and its intent is kept to hand the result back later.
        Intent toLogin = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity4Login login = next(main, Activity4Login.class);

        type(login, R.id.id_tv_input_phone_num, mobile);
        type(login, R.id.id_tv_input_password, "abc123");
        click(login, R.id.id_login_btn);
        waitFor("login", login::isFinishing);
        assertEquals("登录成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(mobile, UIUtils.getUserInfo(main).mobile);

        // Robolectric does not route the login result by itself; receiveResult delivers it to main
        // with the intent that started the login.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        mainController.resume();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_aboutme)).isChecked());
        TextView name = (TextView) main.findViewById(R.id.tv_username);
        assertTrue(name.isShown());
        // The default name uses the last four digits: for a mobile 13812345678, substring(7) gives
        // 5678.
        assertEquals("用户" + mobile.substring(7), name.getText().toString());
    }

    @Test
    public void emptyPhoneAndWrongPasswordShowTheAppsMessages() {
        Activity4Login login = Robolectric.buildActivity(Activity4Login.class).setup().get();
        // Nothing is typed, and the message is asserted at once without waitFor, so it must be
        // shown synchronously on the tap.
        click(login, R.id.id_login_btn);
        assertEquals("请输入正确的手机号", lastToast());

        type(login, R.id.id_tv_input_phone_num, "13800000000");
        type(login, R.id.id_tv_input_password, "not-the-password");
        click(login, R.id.id_login_btn);
        waitFor("answer", () -> "用户名或密码错误".equals(lastToast()));
        // After the refusal the password field is expected to be cleared, and the screen stays
        // open for another try.
        assertEquals("", ((TextView) login.findViewById(R.id.id_tv_input_password)).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void theStoredUserKeepsNoPassword() {
        String mobile = newUser("abc123");
        Activity4Login login = Robolectric.buildActivity(Activity4Login.class).setup().get();
        type(login, R.id.id_tv_input_phone_num, mobile);
        type(login, R.id.id_tv_input_password, "abc123");
        click(login, R.id.id_login_btn);
        waitFor("login", login::isFinishing);
        assertEquals(mobile, UIUtils.getUserInfo(login).mobile);
        // The stored user must carry no userPass, even right after a successful login with one.
        assertNull(UIUtils.getUserInfo(login).userPass);
    }
}
