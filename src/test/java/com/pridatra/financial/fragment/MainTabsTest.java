/*
 * Robolectric tests of the main screen's tabs against the shared backend: tender and plan lists,
 * check-in, discovery web page, account figures and retry. The offline cases make
 * ConnectivityManager report no active network. The last test checks that Volley network threads
 * end when the screen is destroyed. The sign-in helper at the bottom creates a fresh user each
 * time, so tests do not share account state.
 */
package com.pridatra.financial.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pridatra.financial.ui.Activity4MainEntrance;
import com.pridatra.financial.ui.Activity4PlanDetail;
import com.pridatra.financial.ui.Activity4TenderDetail;
import com.pridatra.financial.ui.Activity4TotalAsset;
import com.pridatra.financial.ui.Activity4TotalProfit;
import com.pridatra.financial.ui.Activity4Webview;
import com.pridatra.financial.ui.SignInTestCase;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.views.Dialog4MoreCoins;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainTabsTest extends SignInTestCase {

    @Test
    public void homeShowsTendersAndOpensOne() {
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        View list = main.findViewById(R.id.plans_more_content);
        // waitFor idles the main looper, where network answers arrive, until the tender title
        // appears.
        waitFor("tender list", () -> showsText(list, "稳盈宝 3月期 A01"));
        // Rows are found by their tags. The one tagged 1005 must show a disabled buy button
        // reading 已满额.
        TextView full = (TextView) list.findViewWithTag("1005").findViewById(R.id.id_btn_buy_tender);
        assertEquals("已满额", full.getText().toString());
        assertFalse(full.isEnabled());
        list.findViewWithTag("1002").findViewById(R.id.rl_content_area).performClick();
        // next fails the test unless clicking the row tagged 1002 started Activity4TenderDetail.
        next(main, Activity4TenderDetail.class);
    }

    @Test
    public void checkInTwiceOnOneDayIsRefused() {
        signIn(false);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        waitFor("account", () -> showsText(main.findViewById(R.id.id_vp_earn_show), "账户余额"));
        // The first tap shows Dialog4MoreCoins. The pull refreshes the page so the label reads
        // 今日已签到, and a second tap must be refused with a toast.
        click(main, R.id.ll_btn_signature);
        waitFor("coins dialog", () -> ShadowDialog.getLatestDialog() instanceof Dialog4MoreCoins);
        pull(main.findViewById(R.id.floorScrollView));
        waitFor("signed label", () -> showsText(main.findViewById(R.id.ll_btn_signature), "今日已签到"));
        click(main, R.id.ll_btn_signature);
        waitFor("refusal", () -> "今天已经签到过了".equals(lastToast()));
    }

    @Test
    public void pullWhileOfflineEnds() {
        signIn(false);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        waitFor("account", () -> showsText(main.findViewById(R.id.id_vp_earn_show), "账户余额"));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        PullToRefreshScrollView ptr = (PullToRefreshScrollView) main.findViewById(R.id.floorScrollView);
        pull(ptr);
        // No waitFor here: the offline toast and the end of refreshing must already hold right
        // after the pull.
        assertEquals(main.getString(R.string.net_work_bad), lastToast());
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void moreChoiceListsPlansAndOpensOne() {
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_more_choice);
        ListView list = (ListView) main.findViewById(R.id.id_more_plans);
        // The backend is expected to return exactly three plans.
        waitFor("plans", () -> list.getAdapter().getCount() == 3);
        // Row 0 is clicked through a view freshly built by the adapter. The detail screen must
        // then show 短期宝.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity4PlanDetail detail = next(main, Activity4PlanDetail.class);
        assertTrue(showsText(detail.getWindow().getDecorView(), "短期宝"));
    }

    @Test
    public void discoveryLoadsItsPageAndOpensDetails() {
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_discovery);
        BridgeWebView web = (BridgeWebView) main.findViewById(R.id.webview_discovery);
        // The expected URL comes from app.url.prefix, which AppTestCase points at the backend's
        // base URL.
        assertEquals(server.baseUrl() + "/html/found", shadowOf(web).getLastLoadedUrl());
        // Calls the goToDetail bridge handler as the page would, with a title and a link. The
        // title must appear on the Activity4Webview that opens.
        web.dispatch("goToDetail", "{\"title\":\"理财课堂\",\"link\":\"" + server.baseUrl() + "/page/class\"}", null);
        Activity4Webview page = next(main, Activity4Webview.class);
        assertTrue(showsText(page.getWindow().getDecorView(), "理财课堂"));
    }

    @Test
    public void aboutMeShowsBalanceAndTotalsOpenCharts() {
        signIn(true);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_aboutme);
        // signIn(true) recharged 2345.67, which the screen must show with a grouping comma.
        waitFor("balance", () -> showsText(main.findViewById(R.id.tv_available_num), "2,345.67"));
        assertTrue(showsText(main.findViewById(R.id.tv_username), UIUtils.getUserInfo(main).nickname));
        click(main, R.id.total_assets_num_ScrollTextView);
        // next consumes the started intent, so the following check sees only the start caused by
        // the second tap.
        next(main, Activity4TotalAsset.class);
        click(main, R.id.total_earnings_num_ScrollTextView);
        next(main, Activity4TotalProfit.class);
    }

    @Test
    public void plansThatFailToLoadOfferARetry() {
        // While the server is down the plan load fails and the retry view appears. After the
        // server is back, tapping that view must load all three plans.
        server.setDown(true);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_more_choice);
        waitFor("retry offered", () -> main.findViewById(R.id.viewRetryNetWork).isShown());
        server.setDown(false);
        click(main, R.id.viewRetryNetWork);
        ListView list = (ListView) main.findViewById(R.id.id_more_plans);
        waitFor("plans", () -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void discoveryProgressAfterTheScreenClosedIsIgnored() {
        ActivityController<Activity4MainEntrance> main = Robolectric.buildActivity(Activity4MainEntrance.class).setup();
        click(main.get(), R.id.rb_tab_discovery);
        BridgeWebView web = (BridgeWebView) main.get().findViewById(R.id.webview_discovery);
        // The activity is destroyed before progress 100 reaches the WebChromeClient. The test
        // passes as long as that late callback throws nothing.
        main.pause().stop().destroy();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    @Test
    public void moneyTapsOfflineBeforeTheAccountCameOpenNothing() {
        String mobile = newUser("123456");
        String token = signIn(RuntimeEnvironment.getApplication(), mobile, "123456").token;
        // The card number is a fixed prefix plus the mobile's characters from index 7 on, so each
        // fresh user gets a different one.
        post("/register", "token", token, "name", "张三", "card_no", "11010519491231" + mobile.substring(7));
        // Signs in again after registering, before going offline.
        signIn(RuntimeEnvironment.getApplication(), mobile, "123456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is set on the application's ConnectivityManager before the activity is built, so
        // the screen starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_aboutme);
        for (int id : new int[] {R.id.tv_withdraw_money, R.id.total_assets_num_ScrollTextView,
                R.id.total_earnings_num_ScrollTextView, R.id.rl_my_bank}) {
            click(main, id);
            // Each of the four taps must start no activity while offline.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void leavingTheMainScreenStopsItsRequestThreads() {
        signIn(false);
        // Threads already alive are counted first, so threads that other tests or shared objects
        // keep running do not count.
        long before = requestThreads();
        ActivityController<Activity4MainEntrance> main = Robolectric.buildActivity(Activity4MainEntrance.class).setup();
        click(main.get(), R.id.rb_tab_more_choice);
        click(main.get(), R.id.rb_tab_aboutme);
        // Repeated pause and resume cycles before destroying check that going through them leaves
        // no extra threads.
        main.pause().resume().pause().resume();
        main.pause().stop().destroy();
        // Polls until the live count falls back to the starting figure.
        waitFor("request threads stopped", () -> requestThreads() == before);
    }


    /** Signs a fresh user in (its account opened and 2345.67 yuan recharged, if asked). */
    private static void signIn(boolean funded) {
        // Every call creates a new user with password 123456.
        String mobile = newUser("123456");
        String token = signIn(RuntimeEnvironment.getApplication(), mobile, "123456").token;
        if (funded) {
            // Opening the account needs a name and a card number; the recharge of 2345.67 is the
            // balance the about-me test expects.
            post("/register", "token", token, "name", "张三", "card_no", "11010519491231" + mobile.substring(7));
            post("/recharge", "token", token, "amount", "2345.67");
        }
    }
}
