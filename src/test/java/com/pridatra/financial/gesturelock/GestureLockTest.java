/*
 * Robolectric tests of the gesture lock: setting a pattern, locking after the home key and
 * unlocking, and replacing a forgotten or refused pattern after entering the login password. draw
 * turns pad point numbers 1-9 into touch events at the centres of a three-by-three grid on
 * gesture_container. Tests poll with peekNextStartedActivity, which leaves the intent queued, so
 * next can still open the screen that was started.
 */
package com.pridatra.financial.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.ui.Activity4AccountSetting;
import com.pridatra.financial.ui.Activity4MainEntrance;
import com.pridatra.financial.ui.BaseActivity;
import com.pridatra.financial.ui.SignInTestCase;
import com.pridatra.financial.ui.SplashActivity;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.utils.ACache;
import com.pridatra.financial.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class GestureLockTest extends SignInTestCase {

    @Test
    public void setGestureThenLockAfterHomeAndUnlockWithIt() {
        String mobile = newUser("abc123");
        ActivityController<Activity4MainEntrance> home = Robolectric.buildActivity(Activity4MainEntrance.class).setup();
        signIn(home.get(), mobile, "abc123");
        Activity4AccountSetting setting = Robolectric.buildActivity(Activity4AccountSetting.class).setup().get();
        // The gesture entry asks for the login password in a dialog. The edit screen is started
        // only after the password check returns.
        click(setting, R.id.rl_asmain_gesture_psd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("abc123");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor("password check", () -> shadowOf(setting).peekNextStartedActivity() != null);
        GestureEditActivity edit = next(setting, GestureEditActivity.class);

        // A three-point pattern is refused with 最少连接4个点. A four-point pattern asks for a second
        // drawing, and repeating 1-2-3-6 saves the code as those digits in order, "1236".
        draw(edit, 1, 2, 3);
        assertTrue(showsText(edit.getWindow().getDecorView(), "最少连接4个点"));
        draw(edit, 1, 2, 3, 6);
        assertTrue(showsText(edit.getWindow().getDecorView(), "请再次绘制解锁图案"));
        draw(edit, 1, 2, 3, 6);
        waitFor("gesture saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("1236", UIUtils.getGestureCode(edit));

        // Home key, then back after more than the lock time.
        home.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.pause().stop();
        ACache cache = ACache.get(home.get());
        long pressed = Long.parseLong(cache.getAsString(BaseActivity.LAST_HOME_PRESS_TIME));
        // Backdates the stored press time by 3 × 60 × 1000 = 180000 ms, so on restart the app sees
        // three minutes away without waiting.
        cache.put(BaseActivity.LAST_HOME_PRESS_TIME, "" + (pressed - 3 * 60 * 1000));
        home.restart().resume();
        // Restarting must start GestureVerifyActivity.
        GestureVerifyActivity verify = next(home.get(), GestureVerifyActivity.class);

        // A wrong pattern shows 密码错误 and keeps the screen open. passTime then lets delayed
        // messages run before the correct pattern is drawn.
        draw(verify, 1, 4, 7, 8);
        assertTrue(showsText(verify.getWindow().getDecorView(), "密码错误"));
        assertFalse(verify.isFinishing());
        passTime(1300);
        draw(verify, 1, 2, 3, 6);
        waitFor("unlocked", verify::isFinishing);
        assertEquals("解锁成功", lastToast());
        // Unlocking keeps the same signed-in user.
        assertEquals(mobile, UIUtils.getUserInfo(verify).mobile);
    }

    @Test
    public void forgottenPatternIsReplacedAfterTheLoginPassword() {
        String mobile = newUser("abc123");
        Bean4UserInfo user = signIn(RuntimeEnvironment.getApplication(), mobile, "abc123");
        // The server and the device both hold pattern 1236 before the splash screen starts.
        post("/user/setSignPass", "token", user.token, "sign_pass", "1236");
        UIUtils.setGestureCode(RuntimeEnvironment.getApplication(), "1236");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the splash's delayed messages; the splash must then have started
        // GestureVerifyActivity.
        passTime(5000);
        GestureVerifyActivity verify = next(splash, GestureVerifyActivity.class);

        click(verify, R.id.text_forget_gesture);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("abc123");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor("password check", () -> shadowOf(verify).peekNextStartedActivity() != null);
        // Peeked before next consumes it, so the same intent can carry the edit result back in
        // receiveResult.
        Intent toEdit = shadowOf(verify).peekNextStartedActivity();
        GestureEditActivity edit = next(verify, GestureEditActivity.class);
        draw(edit, 1, 4, 7, 8);
        draw(edit, 1, 4, 7, 8);
        waitFor("gesture saved", edit::isFinishing);
        assertEquals("1478", UIUtils.getGestureCode(edit));
        // Hands the verify screen an OK result for its request to the edit screen; after that it
        // must open Activity4MainEntrance.
        shadowOf(verify).receiveResult(toEdit, Activity.RESULT_OK, null);
        passTime(100);
        next(verify, Activity4MainEntrance.class);
        // err_code 0 from the server's check shows the new pattern 1478 reached the server.
        assertEquals(0, post("/user/verifySignPass", "uid", user.id, "sign_pass", "1478").get("err_code").getAsInt());
    }

    @Test
    public void patternTheServerRefusesCanStillBeReplacedAfterTheLoginPassword() {
        String mobile = newUser("abc123");
        Bean4UserInfo user = signIn(RuntimeEnvironment.getApplication(), mobile, "abc123");
        // The server holds 1478 while the device holds 1236, so drawing 1-2-3-6 gets the server's
        // refusal toast 手势密码错误.
        post("/user/setSignPass", "token", user.token, "sign_pass", "1478");
        UIUtils.setGestureCode(RuntimeEnvironment.getApplication(), "1236");
        GestureVerifyActivity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        draw(verify, 1, 2, 3, 6);
        waitFor("refusal", () -> "手势密码错误".equals(lastToast()));

        click(verify, R.id.text_forget_gesture);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("abc123");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor("password check", () -> shadowOf(verify).peekNextStartedActivity() != null);
        next(verify, GestureEditActivity.class);
        // After the replacement flow starts, the stored user info must hold no userPass.
        assertNull(UIUtils.getUserInfo(verify).userPass);
    }

    /** Draws through the points (1-9, row by row) of the pattern on the screen's gesture pad. */
    static void draw(Activity activity, int... points) {
        ViewGroup pad = (ViewGroup) activity.findViewById(R.id.gesture_container);
        // The cell size is three quarters of the screen width split into three, in integer steps:
        // 1080 px gives 3240 / 4 = 810, and 810 / 3 = 270.
        int block = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4 / 3;
        for (int i = 0; i < points.length; i++) {
            // The first point presses down and later points drag. A final up at the last point
            // ends the stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(pad, action, points[i], block);
        }
        touch(pad, MotionEvent.ACTION_UP, points[points.length - 1], block);
        // Idling lets anything the pad posted while handling the stroke run before the caller
        // checks the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void touch(ViewGroup pad, int action, int point, int block) {
        // Point 6 gives column (5 % 3) = 2 and row 5 / 3 = 1. With a 270 px cell that is x = 540 +
        // 135 = 675 and y = 270 + 135 = 405.
        float x = (point - 1) % 3 * block + block / 2f;
        float y = (point - 1) / 3 * block + block / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        pad.dispatchTouchEvent(e);
        // The event came from MotionEvent.obtain, so it is recycled once dispatch is done.
        e.recycle();
    }
}
