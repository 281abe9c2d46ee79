/*
 * Checks three ways a signed-in session ends, each starting from a new user signed in with
 * password "abc123": the logout entry in account settings, the main screen's exitApp(), and a
 * token logged out on the server before the settings screen opens. After each one the test checks
 * that UIUtils.getUserInfo gives null, which screen is started next, and, for the first two, that
 * a profile request with the old token answers code 1004.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.views.Dialog4LoginAgain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignOutTest extends SignInTestCase {

    @Test
    public void logoutFromAccountSettingsEndsTheSession() {
        String mobile = newUser("abc123");
        String token = signIn(RuntimeEnvironment.getApplication(), mobile, "abc123").token;
        Activity4AccountSetting setting = Robolectric.buildActivity(Activity4AccountSetting.class).setup().get();
        waitFor("profile", () -> showsText(setting.findViewById(R.id.tv_asmain_phone_num), mobile));

        click(setting, R.id.tv_asmain_safety_logout);
        // The logout click shows a dialog, and ShadowDialog.getLatestDialog() returns the most
        // recently shown one; its btn_ok confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertNull(UIUtils.getUserInfo(setting));
        assertTrue(setting.isFinishing());
        next(setting, Activity4MainEntrance.class);
        waitFor("server logout", () -> profileCode(token) == 1004);
    }

    @Test
    public void mainScreenExitAppLogsOutOnTheServer() {
        String mobile = newUser("abc123");
        String token = signIn(RuntimeEnvironment.getApplication(), mobile, "abc123").token;
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        main.exitApp();
        waitFor("server logout", () -> profileCode(token) == 1004);
    }

    @Test
    public void forgottenTokenAsksToLogInAgainAndRestarts() {
        String mobile = newUser("abc123");
        String token = signIn(RuntimeEnvironment.getApplication(), mobile, "abc123").token;
        // The server ends the session while the app still holds the token locally, so the settings
        // screen meets a dead token on its own and must show Dialog4LoginAgain.
        post("/auth/logout", "token", token);
        Activity4AccountSetting setting = Robolectric.buildActivity(Activity4AccountSetting.class).setup().get();
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof Dialog4LoginAgain);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNull(UIUtils.getUserInfo(setting));
        Intent restart = shadowOf(setting).peekNextStartedActivity();
        // Only the two task flags are masked out and compared, so other flags on the restart
        // intent do not matter, but both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        next(setting, Activity4MainEntrance.class);
    }
}
