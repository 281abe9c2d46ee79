/*
 * Exercises investing end to end against the test server. A user made by investor() holds an
 * opened account and 5000 yuan, buy screens are reached from a tender's detail screen through
 * buyScreen, and the server's balance and the tender's remaining amount are checked around each
 * buy. Other tests cover the plan list and plan detail, the red-bag picker, buy records and failed
 * or offline pulls on these lists. The web screen's JavaScript bridge is driven by dispatching
 * handler names such as showShareButton or getUserInfo, and it must give the user only to pages
 * under the test server's base URL.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.bean.Bean4Plan;
import com.pridatra.financial.bean.Bean4Tender;
import com.pridatra.financial.utils.UIUtils;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class InvestTest extends SignInTestCase {

    @Test
    public void buyTenderFromHomeWithRedBagThenSeeOrderAndNewBalance() {
        String mobile = investor();
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        // The row is looked up by the tag 1003, the same id whose remaining amount is checked
        // below.
        waitFor("tender 1003 on the home tab", () -> root(main).findViewWithTag("1003") != null);
        root(main).findViewWithTag("1003").findViewById(R.id.rl_content_area).performClick();
        Activity4TenderDetail detail = next(main, Activity4TenderDetail.class);
        Activity4BuyTender buy = buyScreen(detail);
        type(buy, R.id.purchase_amount_edit, "1000");

        click(buy, R.id.checked_redbag_layout);
        // Taking the request removes it from the queue; its intent builds the picker and is used
        // again to route the picker's result back.
        Intent pick = shadowOf(buy).getNextStartedActivityForResult().intent;
        Activity4RedbagChecked bags = Robolectric.buildActivity(Activity4RedbagChecked.class, pick).setup().get();
        ListView list = ((PullToRefreshListView) bags.findViewById(R.id.lv_redbag_checked)).getRefreshableView();
        // List positions count header views, so the first red bag sits at index first, and the
        // wait needs at least one row beyond headers and footers.
        int first = list.getHeaderViewsCount();
        waitFor("red bags", () -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        // The picker's result is handed back by hand; 990.00 to pay on 1000 means the chosen bag
        // takes 10 off.
        shadowOf(buy).receiveResult(pick, shadowOf(bags).getResultCode(), shadowOf(bags).getResultIntent());
        assertTrue(showsText(root(buy), "实际支付金额990.00元"));

        // The remaining amount is read before the buy so its drop can be compared after it.
        BigDecimal remain = new BigDecimal(server.remainOf("1003"));
        click(buy, R.id.buy_product_btn);
        waitFor("the buy", () -> buy.isFinishing());
        Activity4WebviewHtml page = next(buy, Activity4WebviewHtml.class);
        assertTrue(page.getIntent().getStringExtra(Activity4WebviewHtml.Html_PARAMS).contains("出借成功"));
        // 5000 minus the 990 actually paid gives 4010.00, while the tender's remaining amount
        // drops by the full 1000, red bag included.
        assertEquals("4010.00", server.balanceOf(mobile));
        assertEquals(remain.subtract(new BigDecimal(1000)), new BigDecimal(server.remainOf("1003")));
        ((BridgeWebView) page.findViewById(R.id.webview_content)).dispatch("goHistory", "", null);
        // Dispatching goHistory from the page must close the result screen.
        assertTrue(page.isFinishing());

        Activity4MyMoneyManage manage = Robolectric.buildActivity(Activity4MyMoneyManage.class).setup().get();
        waitFor("the order", () -> showsText(root(manage), "稳盈宝 6月期 A02"));
        assertTrue(showsText(root(manage), "1,000.00元/6个月"));
        // A second buy screen built from the same intent must load the new balance, shown with a
        // thousands separator.
        Activity4BuyTender again = Robolectric.buildActivity(Activity4BuyTender.class, buy.getIntent()).setup().get();
        waitFor("new balance", () -> showsText(root(again), "4,010.00"));
    }

    @Test
    public void amountBelowTheMinimumOrAboveTheBalanceIsNotBought() {
        String mobile = investor();
        Bean4Tender tender = new Bean4Tender();
        tender.id = "1004"; // 起投 1000
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4TenderDetail.class)
                .putExtra(Activity4TenderDetail.TENDER_DATA_FLAG, tender);
        Activity4BuyTender buy = buyScreen(Robolectric.buildActivity(Activity4TenderDetail.class, intent).setup().get());
        String remain = server.remainOf("1004");

        type(buy, R.id.purchase_amount_edit, "500");
        // Typing 500 sets an error on the field and turns the buy button off, before any tap.
        assertEquals("出借金额不能低于1000.0", ((EditText) buy.findViewById(R.id.purchase_amount_edit)).getError().toString());
        assertFalse(buy.findViewById(R.id.buy_product_btn).isEnabled());

        // 6000 is above the 5000 balance, so the tap opens the recharge screen instead of buying,
        // and neither the balance nor the remaining amount changes.
        type(buy, R.id.purchase_amount_edit, "6000");
        click(buy, R.id.buy_product_btn);
        assertEquals(Activity4Recharge.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5000.00", server.balanceOf(mobile));
        assertEquals(remain, server.remainOf("1004"));
    }

    @Test
    public void buyTappedOfflineCanBeTappedAgain() {
        investor();
        Activity4BuyTender buy = buyScreenOf("1002");
        type(buy, R.id.purchase_amount_edit, "1000");
        // With no active network the tap must end at the offline toast and leave the button
        // clickable for a retry.
        shadowOf((ConnectivityManager) buy.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(buy, R.id.buy_product_btn);
        assertEquals("网络连接不可用，请检查您的网络！", lastToast());
        assertTrue(buy.findViewById(R.id.buy_product_btn).isClickable());
    }

    @Test
    public void buyBeforeAnyAccountLoadedLeavesTheBalanceCheckToTheServer() {
        String mobile = investor();
        Bean4Tender tender = new Bean4Tender();
        tender.id = "1003";
        Intent intent = new Intent().putExtra(Activity4TenderDetail.TENDER_DATA_FLAG, tender);
        Activity4TenderDetail detail = Robolectric.buildActivity(Activity4TenderDetail.class, intent).setup().get();
        waitFor("detail", () -> ((TextView) detail.findViewById(R.id.tv_tender_total)).length() > 0);
        // The server is down while the buy screen opens, so its account load fails with the busy
        // toast and no balance is shown.
        server.setDown(true);
        ((View) detail.findViewById(R.id.tvBuyTextView).getParent()).performClick();
        Activity4BuyTender buy = next(detail, Activity4BuyTender.class);
        waitFor("the failure", () -> "服务器繁忙".equals(lastToast()));
        server.setDown(false);
        type(buy, R.id.purchase_amount_edit, "1000");
        // The buy still goes through, leaving the balance check to the server: 5000 minus 1000
        // with no red bag is 4000.00.
        click(buy, R.id.buy_product_btn);
        waitFor("the buy", () -> buy.isFinishing());
        assertEquals("4000.00", server.balanceOf(mobile));
    }

    @Test
    public void recheckingTheAgreementKeepsAnAmountAboveTheLimitUnbuyable() {
        investor();
        Activity4BuyTender buy = buyScreenOf("1006"); // 单笔限额 20000
        type(buy, R.id.purchase_amount_edit, "30000");
        // 30000 is above 1006's limit of 20000, so the button is off; ticking the agreement box
        // off and on again must not turn it back on.
        assertFalse(buy.findViewById(R.id.buy_product_btn).isEnabled());
        click(buy, R.id.buy_tender_agreement_checkbox);
        click(buy, R.id.buy_tender_agreement_checkbox);
        assertFalse(buy.findViewById(R.id.buy_product_btn).isEnabled());
    }

    @Test
    public void buyScreenWithoutAStoredUserIsNotLeftLoading() {
        // Neither investor() nor signIn runs here, so there is no stored user.
        Bean4Tender tender = new Bean4Tender();
        tender.id = "1002";
        Activity4BuyTender buy = Robolectric.buildActivity(Activity4BuyTender.class, new Intent()
                .putExtra(Activity4BuyTender.TENDER_DATA_FLAG, tender)).setup().get();
        // The progress dialog must not be left showing when there is no user to load for.
        assertFalse(buy.mProgressDialog.isShowing());
    }

    @Test
    public void redBagPickerPullThatFailsEnds() {
        investor();
        Intent pick = new Intent().putExtra("time_limit", "6").putExtra("purchase_amount", "1000");
        Activity4RedbagChecked bags = Robolectric.buildActivity(Activity4RedbagChecked.class, pick).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) bags.findViewById(R.id.lv_redbag_checked);
        // The intent gives term 6 and amount 1000; once a bag row has loaded, the server is taken
        // down so the next pull fails.
        waitFor("red bags", () -> showsText(list, "1000元可用"));
        server.setDown(true);
        pull(list);
        waitFor("error view", () -> bags.findViewById(R.id.redbag_checked_error_lay).isShown());
        // After the error view shows, the list must have left its refreshing state.
        assertFalse(list.isRefreshing());
    }

    @Test
    public void planDetailListsItsTenders() {
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_more_choice);
        ListView plans = (ListView) main.findViewById(R.id.id_more_plans);
        // The more-choice tab lists three plans; their order is not relied on, since the loop
        // finds the plan by title.
        waitFor("plans", () -> plans.getAdapter().getCount() == 3);
        int i = 0;
        while (!"稳盈宝".equals(((Bean4Plan) plans.getAdapter().getItem(i)).title)) i++;
        plans.performItemClick(plans.getAdapter().getView(i, null, plans), i, 0);
        Activity4PlanDetail plan = next(main, Activity4PlanDetail.class);
        waitFor("its tenders", () -> showsText(root(plan), "稳盈宝 6月期 A02"));
        assertTrue(showsText(root(plan), "8.00%")); // 1002 heads the list
        // Tenders of another plan must not appear in this plan's list.
        assertFalse(showsText(root(plan), "月月升"));
        // The header's check-detail link opens a tender detail.
        click(plan, R.id.tv_header_check_detail);
        Activity4TenderDetail detail = next(plan, Activity4TenderDetail.class);
        waitFor("tender detail", () -> showsText(root(detail), "稳盈宝 3月期 A01"));
    }

    @Test
    public void webPageAsksToShareAndTheUserSharesBySms() {
        String link = server.baseUrl() + "/page/invite";
        Activity4Webview page = Robolectric.buildActivity(Activity4Webview.class, new Intent()
                .putExtra(Activity4Webview.Title_PARAMS, "邀请好友").putExtra(Activity4Webview.URL_PARAMS, link)).setup().get();
        ((BridgeWebView) page.findViewById(R.id.webview_content)).dispatch("showShareButton", "{\"title\":\"邀请好友\","
                + "\"content\":\"一起出借\",\"url\":\"" + link + "\",\"image\":\"" + server.baseUrl() + "/static/s.png\"}", null);
        // After the showShareButton dispatch, tapping the right title opens the share popup, found
        // as the application's latest popup window.
        click(page, R.id.tv_actionbar_right_title);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sms_share_lay).performClick();
        // SMS sharing starts an ACTION_SENDTO whose sms_body carries the shared link.
        Intent sms = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(link));
        assertEquals(" 分享成功", lastToast());
    }

    @Test
    public void buyRecordsShowNewOnesOnComingBackAndEndAFailedPull() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4TenderBuyRecords.class)
                .putExtra(Activity4TenderBuyRecords.title_param, "购买记录").putExtra(Activity4TenderBuyRecords.id_param, "1003");
        ActivityController<Activity4TenderBuyRecords> records = Robolectric.buildActivity(Activity4TenderBuyRecords.class, intent).setup();
        PullToRefreshListView list = (PullToRefreshListView) records.get().findViewById(R.id.lv_transfer_in_detail);
        // The records load before any user exists here; an existing buyer shows with a masked
        // mobile.
        waitFor("records", () -> showsText(list, "139****2222"));
        String mobile = investor();
        post("/tender", "token", UIUtils.getUserInfo(RuntimeEnvironment.getApplication()).token, "id", "1003", "amount", "1000");
        // Pausing and resuming the same screen must reload it, so the new buy shows, masked to its
        // buyer's last four digits.
        records.pause().resume();
        waitFor("the new record", () -> showsText(list, "139****" + mobile.substring(7)));

        server.setDown(true);
        pull(list);
        // The list is refreshing right after the gesture; on the failure it is hidden and its
        // refresh ended.
        assertTrue(list.isRefreshing());
        waitFor("the failure", () -> !list.isShown());
        assertFalse(list.isRefreshing());
    }

    @Test
    public void planDetailPullEndsOfflineAndOnFailure() {
        Activity4PlanDetail plan = planScreen("2");
        PullToRefreshListView list = (PullToRefreshListView) plan.findViewById(R.id.lv_plan_detail);
        waitFor("tenders", () -> showsText(list, "月月升 3月期 B02"));
        ConnectivityManager cm = (ConnectivityManager) plan.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is saved, then cleared; offline, the pull ends at once with the app's
        // net_work_bad string.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(list);
        assertEquals(plan.getString(R.string.net_work_bad), lastToast());
        assertFalse(list.isRefreshing());

        // Restoring the saved network and taking the server down makes the pull start a request
        // that fails with the busy toast, after which refreshing must be over.
        shadowOf(cm).setActiveNetworkInfo(network);
        server.setDown(true);
        pull(list);
        assertTrue(list.isRefreshing());
        waitFor("the failure", () -> "服务器繁忙".equals(lastToast()));
        assertFalse(list.isRefreshing());
    }

    @Test
    public void planRowReusedForABuyableTenderOffersTheBuy() {
        ListView full = ((PullToRefreshListView) planScreen("2").findViewById(R.id.lv_plan_detail)).getRefreshableView();
        waitFor("full tender", () -> showsText(full, "已满额"));
        // A row is built for plan 2's full tender and passed as convertView for plan 1's first
        // tender; the reused row must show the buy label and be enabled, so the adapter must undo
        // what the full tender set.
        View row = full.getAdapter().getView(full.getHeaderViewsCount(), null, full);
        ListView open = ((PullToRefreshListView) planScreen("1").findViewById(R.id.lv_plan_detail)).getRefreshableView();
        waitFor("buyable tender", () -> showsText(open, "稳盈宝 6月期 A02"));
        TextView buy = (TextView) open.getAdapter().getView(open.getHeaderViewsCount(), row, open).findViewById(R.id.id_btn_buy_tender);
        assertEquals("立即出借", buy.getText().toString());
        assertTrue(buy.isEnabled());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheUserFromTheBridge() {
        signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123");
        // The foreign page gets an empty answer; a page under the test server's base URL gets the
        // user with its token.
        assertEquals("", userInfoAnswer("http://pages.elsewhere.example/offer"));
        assertTrue(userInfoAnswer(server.baseUrl() + "/page/help").contains("\"token\""));
    }

    /** What the web screen's bridge answers a page at this address that asks for the user. */
    private static String userInfoAnswer(String url) {
        Activity4Webview page = Robolectric.buildActivity(Activity4Webview.class,
                new Intent().putExtra(Activity4Webview.URL_PARAMS, url)).setup().get();
        // A one-element array lets the callback lambda store the answer; it stays null if the
        // handler never answers.
        String[] answer = {null};
        ((BridgeWebView) page.findViewById(R.id.webview_content)).dispatch("getUserInfo", "", a -> answer[0] = a);
        // The test relies on the answer arriving within the dispatch call.
        return answer[0];
    }

    /** The buy screen of this tender, opened from its detail screen. */
    private static Activity4BuyTender buyScreenOf(String tenderId) {
        Bean4Tender tender = new Bean4Tender();
        tender.id = tenderId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4TenderDetail.class)
                .putExtra(Activity4TenderDetail.TENDER_DATA_FLAG, tender);
        return buyScreen(Robolectric.buildActivity(Activity4TenderDetail.class, intent).setup().get());
    }

    /** Waits for the detail, then taps its buy button and waits for the balance on the buy screen. */
    private static Activity4BuyTender buyScreen(Activity4TenderDetail detail) {
        // tv_tender_total being filled is the sign that the detail has loaded.
        waitFor("detail", () -> ((TextView) detail.findViewById(R.id.tv_tender_total)).length() > 0);
        ((View) detail.findViewById(R.id.tvBuyTextView).getParent()).performClick();
        // The 5,000.00 wait fits only a user holding 5000, as investor() sets up.
        Activity4BuyTender buy = next(detail, Activity4BuyTender.class);
        waitFor("balance", () -> showsText(root(buy), "5,000.00"));
        return buy;
    }

    private static Activity4PlanDetail planScreen(String id) {
        Bean4Plan plan = new Bean4Plan();
        // Only title and link_url are set; the plan's tenders come from that link on the test
        // server.
        plan.title = "计划" + id;
        plan.link_url = server.baseUrl() + "/products/plans/" + id;
        return Robolectric.buildActivity(Activity4PlanDetail.class, new Intent()
                .putExtra(Activity4PlanDetail.PLAN_DATA_TAG, plan)).setup().get();
    }

    private static View root(Activity a) {
        // The decor view holds the whole window, so text and tag searches reach every view of the
        // screen.
        return a.getWindow().getDecorView();
    }

    /** A new user who has opened the account and holds 5000 yuan, signed in on the device. */
    private static String investor() {
        String mobile = newUser("123456");
        // The token comes from a direct server login, so the account can be opened and charged
        // before the device signs in.
        String token = post("/auth/login", "mobile", mobile, "password", "123456").getAsJsonObject("data").get("token").getAsString();
        // The card number is 1101011990 plus the last 8 digits of the 11-digit mobile, 18
        // characters in all.
        post("/register", "token", token, "name", "张三", "card_no", "1101011990" + mobile.substring(3));
        post("/recharge", "token", token, "amount", "5000");
        // The device sign-in comes last, after the account is opened and charged.
        signIn(RuntimeEnvironment.getApplication(), mobile, "123456");
        return mobile;
    }
}
