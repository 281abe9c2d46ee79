/*
 * Checks the message list. Reading it must clear the dot on the home title, and a failed pull must
 * show the error view and end the refresh. A retry after a pull-up made offline must reload the
 * list without listing any message twice. pullUp drives that gesture with synthetic touch events
 * and then lets 1000 ms pass.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MessageTest extends SignInTestCase {

    @Test
    public void readingTheMessagesClearsTheHomeDot() {
        signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123");
        ActivityController<Activity4MainEntrance> main = Robolectric.buildActivity(Activity4MainEntrance.class).setup();
        View dot = main.get().findViewById(R.id.titleRightDotView);
        // A newly signed-in user already has a message, so the home dot shows.
        waitFor("message dot", dot::isShown);

        click(main.get(), R.id.rl_my_message_area);
        Activity4Message messages = next(main.get(), Activity4Message.class);
        waitFor("messages", () -> showsText(messages.findViewById(R.id.lv_message), "已为您发放10元新手红包"));

        // Cycling main through pause, stop, restart and resume is how the home screen comes back
        // after the message screen; it must reload and hide the dot.
        main.pause().stop().restart().resume();
        waitFor("home reloaded", () -> dot.getVisibility() == View.INVISIBLE);
        // A second later the dot must still be hidden, so no late answer shows it again.
        passTime(1000);
        assertFalse(dot.isShown());
    }

    @Test
    public void pullThatFailsEnds() {
        signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123");
        Activity4Message messages = Robolectric.buildActivity(Activity4Message.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.lv_message);
        waitFor("messages", () -> showsText(list, "已为您发放10元新手红包"));
        server.setDown(true);
        pull(list);
        waitFor("error view", () -> messages.findViewById(R.id.error_lay).isShown());
        assertFalse(list.isRefreshing());
    }

    @Test
    public void retryAfterAPullUpOfflineListsEachMessageOnce() {
        String mobile = newUser("123456");
        String token = signIn(RuntimeEnvironment.getApplication(), mobile, "123456").token;
        // Same 18-character card number as in InvestTest: 1101011990 plus the mobile's last 8
        // digits; 500 yuan covers the five buys of 100.
        post("/register", "token", token, "name", "张三", "card_no", "1101011990" + mobile.substring(3));
        post("/recharge", "token", token, "amount", "500");
        for (int i = 0; i < 5; i++) {
            post("/tender", "token", token, "id", "1002", "amount", "100"); // one message each: 10 in all
        }
        Activity4Message messages = Robolectric.buildActivity(Activity4Message.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) messages.findViewById(R.id.lv_message);
        ListView rows = list.getRefreshableView();
        // Header and footer views count as adapter rows, so they are subtracted to count messages.
        int extra = rows.getHeaderViewsCount() + rows.getFooterViewsCount();
        waitFor("first page", () -> rows.getAdapter().getCount() - extra == 10);

        ConnectivityManager cm = (ConnectivityManager) messages.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Scrolls in steps of 400 pixels until the last row is visible, so the pull-up starts from
        // the end of the list.
        while (rows.getLastVisiblePosition() < rows.getCount() - 1) {
            rows.scrollListBy(400); // to the bottom
        }
        pullUp(list);
        // Offline, the pull-up must show the retry view.
        assertTrue(messages.findViewById(R.id.viewRetryNetWork).isShown());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, retry must reload and still list exactly 10 messages, none added
        // twice.
        click(messages, R.id.viewRetryNetWork);
        waitFor("page 1 again", () -> !list.isRefreshing());
        assertEquals(10, rows.getAdapter().getCount() - extra);
    }

    /** A finger pushing the list up from near its bottom (a pull-up at its end). */
    private static void pullUp(View view) {
        // One timestamp t serves as both down time and event time for every event.
        long t = SystemClock.uptimeMillis();
        // Down 20 pixels above the bottom edge; moves then go up in 60-pixel steps from 80 above
        // the bottom to at most 400 above the top, e.g. for a height of 500 they run 420, 360, …,
        // -360, and the release lands at -400.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, view.getHeight() - 20, 0));
        for (int y = view.getHeight() - 80; y >= -400; y -= 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -400, 0));
        // The 1000 ms let the list react to the release before the caller checks it.
        passTime(1000);
    }
}
