/*
 * Checks the red bag and points screens for a freshly registered user, including how they load,
 * refresh and recover from failures. Each test signs in through the inherited signIn and uses post
 * to change the server's data directly: it opens an account, recharges, tenders with a bag, checks
 * in or logs out. Then it checks what the screen's tabs or list show. server.setDown makes loads
 * fail, and the tests check that an error layout replaces the spinner and that a pull stops
 * refreshing.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.views.Dialog4LoginAgain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RedBagAndPointsTest extends SignInTestCase {

    @Test
    public void newUsersRedBagIsListedAndItsHeaderTellsHowToGetMore() {
        signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123");
        Activity4MyRedBagRecords bags = Robolectric.buildActivity(Activity4MyRedBagRecords.class).setup().get();
        View page = bags.findViewById(R.id.id_stickynavlayout_viewpager);
        // A new user starts with one red bag, which appears in the unused tab.
        waitFor("red bag", () -> showsText(page, "1000元可用"));
        page.findViewById(R.id.redbag_header_text).performClick();
        // Tapping the header opens the generic web view with this title extra.
        assertEquals("如何获得红包", next(bags, Activity4Webview.class).getIntent().getStringExtra("Title_PARAMS"));
    }

    @Test
    public void redBagsThatFailToLoadLeaveNoSpinner() {
        signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123");
        server.setDown(true);
        View unused = tab(Robolectric.buildActivity(Activity4MyRedBagRecords.class).setup().get(), 0);
        waitFor("error layout", () -> unused.findViewById(R.id.my_redbag_error_lay).isShown());
        assertFalse(unused.findViewById(R.id.ll_loading).isShown());
    }

    @Test
    public void usedRedBagLeavesTheListOnRefresh() {
        String mobile = newUser("abc123");
        String token = signIn(RuntimeEnvironment.getApplication(), mobile, "abc123").token;
        // The bag can only be spent on a tender, so the user first opens an account and recharges
        // 1000.
        post("/register", "token", token, "name", "王五", "card_no", "3101011990" + mobile.substring(3));
        post("/recharge", "token", token, "amount", "1000");
        View unused = tab(Robolectric.buildActivity(Activity4MyRedBagRecords.class).setup().get(), 0);
        waitFor("red bag", () -> showsText(unused, "1000元可用"));
        // Takes the id of the first bag the server lists, which is the new user's only one, so the
        // tender below can spend it.
        String bag = post("/activityRecords", "token", token).getAsJsonObject("data").getAsJsonArray("list")
                .get(0).getAsJsonObject().get("id").getAsString();
        post("/tender", "token", token, "id", "1003", "amount", "1000", "activity", bag);
        // After the tender spends the bag, a pull must reload the unused tab and show its no-data
        // layout.
        pull(unused.findViewById(R.id.lv_my_redbag));
        waitFor("no red bags", () -> unused.findViewById(R.id.my_redbag_no_data_lay).isShown());
    }

    @Test
    public void recreatedRedBagTabsKeepTheirStatus() {
        signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123");
        ActivityController<Activity4MyRedBagRecords> bags = Robolectric.buildActivity(Activity4MyRedBagRecords.class).setup();
        waitFor("red bag", () -> showsText(tab(bags.get(), 0), "1000元可用"));
        // After recreation, the used tab must load its own status; it may show no data, but never
        // the unused bag.
        bags.recreate();
        ((ViewPager) bags.get().findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(1);
        View used = tab(bags.get(), 1);
        waitFor("used tab", () -> used.findViewById(R.id.my_redbag_no_data_lay).isShown() || showsText(used, "1000元可用"));
        assertFalse(showsText(used, "1000元可用"));
    }

    @Test
    public void pointsShowTheirTotalAndHistory() {
        signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123");
        Activity4MyIntegral points = Robolectric.buildActivity(Activity4MyIntegral.class).setup().get();
        waitFor("points", () -> showsText(points.findViewById(R.id.lv_my_integral), "注册奖励"));
        // Registration earns 100 points, shown as the total.
        assertEquals("100", ((android.widget.TextView) points.findViewById(R.id.all_integral_num)).getText().toString());
    }

    @Test
    public void pointsReloadOnComingBackAndEndAFailedPull() {
        String token = signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123").token;
        ActivityController<Activity4MyIntegral> points = Robolectric.buildActivity(Activity4MyIntegral.class).setup();
        PullToRefreshListView list = (PullToRefreshListView) points.get().findViewById(R.id.lv_my_integral);
        waitFor("points", () -> showsText(list, "注册奖励"));
        post("/user/punch", "token", token);
        // Checking in adds a points entry, and resuming the screen must reload the list to show
        // it.
        points.pause().resume();
        waitFor("check-in points", () -> showsText(list, "每日签到"));

        server.setDown(true);
        pull(list);
        assertTrue(list.isRefreshing());
        waitFor("the failure", () -> !list.isShown());
        assertFalse(list.isRefreshing());
    }

    @Test
    public void myRedBagPullWithAnExpiredLoginEnds() {
        String token = signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123").token;
        Activity4MyRedBag bags = Robolectric.buildActivity(Activity4MyRedBag.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) bags.findViewById(R.id.lv_my_redbag);
        waitFor("red bag", () -> showsText(list, "1000元可用"));
        post("/auth/logout", "token", token);
        pull(list);
        // The logged-out token makes the pull answer with the log-in-again dialog, and the refresh
        // must stop.
        waitFor("log in again", () -> ShadowDialog.getLatestDialog() instanceof Dialog4LoginAgain);
        assertFalse(list.isRefreshing());
    }

    /** The view of the red bag screen's tab (0 unused, 1 used, 2 expired). */
    private static View tab(Activity4MyRedBagRecords bags, int tab) {
        // Same pager tag scheme as FragmentPagerAdapter; null if that tab has not been created.
        return bags.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_stickynavlayout_viewpager + ":" + tab).getView();
    }
}
