/*
 * Drives the app's money screens under Robolectric against a server the tests control, checking
 * what each screen shows and what the server's balance becomes after each step. Every test first
 * signs in a fresh user through signIn(boolean), which sets the mobile and token fields that every
 * later call() prepends as the token parameter. Screens that read the locally stored money account
 * need cacheAccount() first, and a screen's follow-up activity is taken with next() or page()
 * after its click. server.setDown toggles failures, and the tests check that lists and buttons
 * recover from them.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.bean.Bean4Account;
import com.pridatra.financial.bean.Bean4Current;
import com.pridatra.financial.fragment.FragmentCurrentDeposit;
import com.pridatra.financial.response.BaseResponseModel;
import com.pridatra.financial.response.Response4Account;
import com.pridatra.financial.response.Response4Current;
import com.pridatra.financial.utils.UIUtils;
import com.pridatra.financial.views.Dialog4LoginAgain;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


public class MoneyJobsTest extends SignInTestCase {
    /**
     * Set by signIn(boolean); token is replaced on each re-login, so call() always posts the
     * newest session. mobile is "139" plus eight digits, so substring(3) gives those eight digits
     * and substring(7) the last four.
     */
    private String mobile, token;

    @Test
    public void openAccountThenBindCard() {
        signIn(false);
        Activity4ToOpenAccount prompt = Robolectric.buildActivity(Activity4ToOpenAccount.class).setup().get();
        click(prompt, R.id.to_open_account_btn);
        Activity4OpenAccount form = next(prompt, Activity4OpenAccount.class);
        type(form, R.id.edit_name, "张三");
        // With mobile 13912345678 this types 110101199012345678, eighteen characters that are
        // unique per user because they reuse the mobile's digits.
        type(form, R.id.edit_person_id, "1101011990" + mobile.substring(3));
        click(form, R.id.open_account_btn);
        assertTrue(page(form, Activity4WebviewHtml.class).contains("开户成功"));

        // The bank card screen reads the stored money account, so it is refreshed after opening
        // the account and again after binding, before each new screen is built.
        cacheAccount();
        Activity4ToBankCard card = Robolectric.buildActivity(Activity4ToBankCard.class).setup().get();
        click(card, R.id.to_bind_bank_card_btn);
        assertTrue(page(card, Activity4WebviewHtml.class).contains("绑卡成功"));

        cacheAccount();
        Activity4ToBankCard bound = Robolectric.buildActivity(Activity4ToBankCard.class).setup().get();
        // The bound card line ends with the mobile's last four digits, for example 5678 for
        // 13912345678.
        waitFor("card info", () -> showsText(bound.findViewById(R.id.binded_card), "手机尾号" + mobile.substring(7)));
    }

    @Test
    public void openAccountTappedOfflineCanBeTappedAgain() {
        signIn(false);
        Activity4OpenAccount form = Robolectric.buildActivity(Activity4OpenAccount.class).setup().get();
        type(form, R.id.edit_name, "张三");
        type(form, R.id.edit_person_id, "1101011990" + mobile.substring(3));
        // With no active network the tap must fail locally with the bad-network toast and leave
        // the button enabled so the user can tap again.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(form, R.id.open_account_btn);
        assertEquals(form.getString(R.string.net_work_bad), lastToast());
        assertTrue(form.findViewById(R.id.open_account_btn).isEnabled());
    }

    @Test
    public void rechargeThenWithdrawChangesTheBalance() {
        signIn(true);
        Activity4Recharge recharge = Robolectric.buildActivity(Activity4Recharge.class).setup().get();
        type(recharge, R.id.recharge_amount_edit, "500");
        click(recharge, R.id.recharge_button);
        // The HTML page passed to the web view carries the amount with two decimals.
        assertTrue(page(recharge, Activity4WebviewHtml.class).contains("500.00"));

        Activity4WithdrawCash withdraw = withdrawScreenShowing("500.00");
        type(withdraw, R.id.withdraw_cash_edit, "120.50");
        click(withdraw, R.id.withdraw_cash_button);
        page(withdraw, Activity4WebviewHtml.class);
        // 500.00 - 120.50 = 379.50, so a new withdraw screen must show the reduced balance.
        withdrawScreenShowing("379.50");
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefused() {
        signIn(true);
        call("/recharge", "amount", "100");
        Activity4WithdrawCash withdraw = withdrawScreenShowing("100.00");
        type(withdraw, R.id.withdraw_cash_edit, "100.01");
        click(withdraw, R.id.withdraw_cash_button);
        // 100.01 exceeds the 100.00 balance by one cent, so the field shows an error and no
        // request reaches the server, as the unchanged balance below confirms.
        assertEquals("提现金额不能大于账户余额", ((TextView) withdraw.findViewById(R.id.withdraw_cash_edit)).getError().toString());
        assertEquals("100.00", server.balanceOf(mobile));
    }

    @Test
    public void withdrawalWithoutABoundCardLeadsToBindingOne() {
        // The account is opened but /bindCard is never called, so the user has money and no card.
        signIn(false);
        openAccount();
        call("/recharge", "amount", "100");
        Activity4WithdrawCash withdraw = withdrawScreenShowing("100.00");
        waitFor("no card", () -> showsText(withdraw.findViewById(R.id.which_card), "未绑定银行卡"));
        type(withdraw, R.id.withdraw_cash_edit, "50");
        click(withdraw, R.id.withdraw_cash_button);
        // A withdrawal without a card opens the bind card screen instead of the HTML page, and the
        // balance stays at 100.00.
        waitFor("bind card screen", () -> shadowOf(withdraw).peekNextStartedActivity() != null);
        next(withdraw, Activity4ToBankCard.class);
        assertEquals("100.00", server.balanceOf(mobile));
    }

    @Test
    public void transferIntoAndOutOfTheCurrentDepositMovesTheAmounts() {
        signIn(true);
        call("/recharge", "amount", "1000");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FragmentCurrentDeposit.newInstance("活期")).commit();
        // The fragment loads its data asynchronously; the rate text shows that loading has
        // finished before the transfer-in button is used.
        waitFor("current rate", () -> showsText(host.getWindow().getDecorView(), "4.50%"));
        host.findViewById(R.id.curr_change_into).performClick();
        Activity4TransferInto into = next(host, Activity4TransferInto.class);
        // The transfer-in screen formats the balance with grouping, so 1000 appears as 1,000.
        waitFor("balance", () -> showsText(into.findViewById(R.id.my_balance_num), "1,000"));
        type(into, R.id.change_into_amount_edit, "300");
        // The agreement box must be ticked before the transfer button sends the request.
        click(into, R.id.change_into_agreement_checkbox);
        click(into, R.id.change_into_btn);
        assertTrue(page(into, Activity4WebviewHtml.class).contains("转入金额：300.00元"));
        // 1000 - 300 moved into the current deposit leaves 700.00 available.
        assertEquals("700.00", server.balanceOf(mobile));

        Activity4TurnOut out = Robolectric.buildActivity(Activity4TurnOut.class).setup().get();
        // The turn-out screen shows the 300.00 held in the current deposit.
        waitFor("available", () -> showsText(out.findViewById(R.id.turn_out_which_card), "300.00"));
        type(out, R.id.turn_out_edit, "100");
        click(out, R.id.turn_out_button);
        waitFor("turned out", () -> shadowOf(out).peekNextStartedActivity() != null);
        Activity4TurnOutSuccess done = next(out, Activity4TurnOutSuccess.class);
        click(done, R.id.btn_done);
        assertTrue(done.isFinishing());
        // Turning out 100 returns it to the balance: 700 + 100 = 800.00.
        assertEquals("800.00", server.balanceOf(mobile));
    }

    @Test
    public void assetChartShowsTheUsersParts() {
        signIn(true);
        call("/recharge", "amount", "1000");
        // 1000 recharged and 400 moved into the current deposit leave 600 available and 400 in the
        // deposit, so the first slice is 600, the second 400, and the total 1000.00.
        call("/current/transfer", "amount", "400");
        // The chart is read right after setup with no wait, so it must come from this stored
        // account.
        cacheAccount();
        Activity4TotalAsset asset = Robolectric.buildActivity(Activity4TotalAsset.class).setup().get();
        PieDataSet parts = ((PieChart) asset.findViewById(R.id.chart_total_asset)).getData().getDataSet();
        assertEquals(600f, parts.getYVals().get(0).getVal(), 0.001f);
        assertEquals(400f, parts.getYVals().get(1).getVal(), 0.001f);
        assertTrue(showsText(asset.findViewById(R.id.total_asset_root), "1000.00元"));
    }

    @Test
    public void moneyDetailListsRechargesAndShowsNewOnesOnComingBack() {
        signIn(true);
        call("/recharge", "amount", "250");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4MoneyRecord.class)
                .putExtra(Activity4MoneyRecord.title_params, "资金记录");
        Activity4MoneyRecord record = Robolectric.buildActivity(Activity4MoneyRecord.class, intent).setup().get();
        click(record, R.id.view_charge);
        // The detail screen is built from the intent that the record screen started, so it gets
        // the same extras.
        ActivityController<Activity4MoneyDetail> detail =
                Robolectric.buildActivity(Activity4MoneyDetail.class, shadowOf(record).getNextStartedActivity()).setup();
        View list = detail.get().findViewById(R.id.lv_transfer_in_detail);
        waitFor("trade row", () -> showsText(list, "充值") && showsText(list, "250.00元"));
        call("/recharge", "amount", "80");
        // Pausing and resuming must reload the list, so the 80.00 recharge made while it was open
        // appears.
        detail.pause().resume();
        waitFor("new trade row", () -> showsText(list, "80.00元"));
    }

    @Test
    public void withdrawalOfALoneDecimalPointAsksForAnAmount() {
        signIn(true);
        call("/recharge", "amount", "100");
        Activity4WithdrawCash withdraw = withdrawScreenShowing("100.00");
        // A lone decimal point is not a usable amount, so the field must show the same error as an
        // empty amount.
        type(withdraw, R.id.withdraw_cash_edit, ".");
        click(withdraw, R.id.withdraw_cash_button);
        assertEquals("请输入提现金额", ((TextView) withdraw.findViewById(R.id.withdraw_cash_edit)).getError().toString());
    }

    @Test
    public void withdrawalBeforeAnyAccountLoadedLeavesTheBalanceCheckToTheServer() {
        signIn(true);
        call("/recharge", "amount", "100");
        server.setDown(true);
        Activity4WithdrawCash withdraw = Robolectric.buildActivity(Activity4WithdrawCash.class).setup().get();
        // With the server down, the screen's account request fails on creation and no balance is
        // loaded.
        waitFor("the failure", () -> "服务器繁忙".equals(lastToast()));
        server.setDown(false);
        type(withdraw, R.id.withdraw_cash_edit, "50");
        click(withdraw, R.id.withdraw_cash_button);
        page(withdraw, Activity4WebviewHtml.class);
        // With no loaded balance the screen sends the 50 anyway; the server accepts it and 100 -
        // 50 leaves 50.00.
        assertEquals("50.00", server.balanceOf(mobile));
    }

    @Test
    public void turnOutAmountTypedAfterTheAccountFailedToLoad() {
        signIn(false);
        server.setDown(true);
        Activity4TurnOut out = Robolectric.buildActivity(Activity4TurnOut.class).setup().get();
        waitFor("the failure", () -> "服务器繁忙".equals(lastToast()));
        // Typing "0" and then "." after a failed account load must leave the turn-out button
        // disabled.
        type(out, R.id.turn_out_edit, "0");
        type(out, R.id.turn_out_edit, ".");
        assertFalse(out.findViewById(R.id.turn_out_button).isEnabled());
    }

    @Test
    public void transferIntoBeforeAnyAccountLoadedLeavesTheBalanceCheckToTheServer() {
        signIn(true);
        call("/recharge", "amount", "1000");
        // The current deposit data is fetched while the server is up and handed to the screen as
        // an extra, so only its account request fails.
        Bean4Current current = call(Response4Current.class, "/current").data;
        server.setDown(true);
        Activity4TransferInto into = Robolectric.buildActivity(Activity4TransferInto.class, new Intent()
                .putExtra(Activity4TransferInto.CURRENT_DATA_PARAM, current)).setup().get();
        waitFor("the failure", () -> "服务器繁忙".equals(lastToast()));
        server.setDown(false);
        type(into, R.id.change_into_amount_edit, "300");
        click(into, R.id.change_into_agreement_checkbox);
        click(into, R.id.change_into_btn);
        assertTrue(page(into, Activity4WebviewHtml.class).contains("转入金额：300.00元"));
    }

    @Test
    public void chartsFollowTheAccountFromTheServer() {
        signIn(true);
        call("/recharge", "amount", "2000");
        // The cached account holds the 2000 balance; the tender of 1000 then leaves the server at
        // 1000, so the cache is stale.
        cacheAccount();
        Bean4Account cached = UIUtils.getUserMoneyAccount(RuntimeEnvironment.getApplication());
        call("/tender", "id", "1003", "amount", "1000");
        String interest = call(Response4Account.class, "/user/account").data.collect_interest;
        Activity4TotalAsset asset = Robolectric.buildActivity(Activity4TotalAsset.class).setup().get();
        // The screen must show the server's 1000.00, not the cached 2000, and its first slice must
        // follow.
        waitFor("new balance", () -> showsText(asset.findViewById(R.id.tv_available_money), "1000.00元"));
        assertEquals(1000f, slices(asset).get(0).getVal(), 0.001f);

        // The stale cache is stored again so that the profit screen must also load the interest
        // from the server.
        UIUtils.setUserMoneyAccount(RuntimeEnvironment.getApplication(), cached);
        Activity4TotalProfit profit = Robolectric.buildActivity(Activity4TotalProfit.class).setup().get();
        waitFor("new interest", () -> showsText(profit.findViewById(R.id.tv_fix_interest), interest + "元"));
        assertEquals(Float.parseFloat(interest), slices(profit).get(1).getVal(), 0.001f);
    }

    @Test
    public void assetScreensStopTheirRequestThreads() {
        signIn(true);
        cacheAccount();
        // Counts request threads before the screens exist; after both screens run their whole
        // lifecycle, the count must drop back to this number or below.
        long before = requestThreads();
        Robolectric.buildActivity(Activity4TotalAsset.class).setup().pause().resume().pause().stop().destroy();
        Robolectric.buildActivity(Activity4TotalProfit.class).setup().pause().resume().pause().stop().destroy();
        waitFor("request threads stopped", () -> requestThreads() <= before);
    }

    @Test
    public void currentDepositListsEndAPullThatFails() {
        signIn(true);
        call("/recharge", "amount", "1000");
        call("/current/transfer", "amount", "400");
        // The deposit, turn-out and succeeded lists each get at least one row from these three
        // calls.
        call("/current/turnout", "amount", "100");
        pullFails(Activity4TransferInDetail.class, R.id.lv_transfer_in_detail);
        pullFails(Activity4TransferOutDetail.class, R.id.lv_transfer_out_detail);
        pullFails(Activity4TransferSuccDetail.class, R.id.lv_transfer_succ_detail);
    }

    @Test
    public void recordsOfATenderStayWithThatTender() {
        signIn(false);
        View orders = tab(records("1002"), 0);
        // A records screen opened for tender 1002 lists that tender's orders.
        waitFor("1002's orders", () -> showsText(orders, "50,000.00元"));
        Activity4MyMoneyManage other = records("1006");
        waitFor("1006's orders", () -> showsText(tab(other, 0), "8,000.00元"));
        PullToRefreshListView list = (PullToRefreshListView) orders.findViewById(R.id.lv_fragment_data);
        // Reloading the first screen after a second screen opened for tender 1006 must still fetch
        // 1002's orders and none of 1006's.
        pull(list);
        waitFor("reload", () -> !list.isRefreshing());
        assertTrue(showsText(orders, "50,000.00元"));
        assertFalse(showsText(orders, "8,000.00元"));
    }

    @Test
    public void recordsThatFailToLoadLeaveNoSpinner() {
        signIn(false);
        server.setDown(true);
        View investing = tab(records(null), 0);
        // When loading fails, the error layout must replace the loading spinner.
        waitFor("error layout", () -> investing.findViewById(R.id.error_lay).isShown());
        assertFalse(investing.findViewById(R.id.ll_loading).isShown());
    }

    @Test
    public void repaidOrderLeavesTheRepaymentTab() {
        signIn(true);
        call("/recharge", "amount", "1000");
        // A copy of tender 1006 gives this user an order of their own; settling it once puts it in
        // the repaying tab.
        String tender = server.copyTender("1006");
        call("/tender", "id", tender, "amount", "100");
        server.settle(tender);
        Activity4MyMoneyManage manage = records(null);
        pager(manage).setCurrentItem(1);
        View backing = tab(manage, 1);
        PullToRefreshListView list = (PullToRefreshListView) backing.findViewById(R.id.lv_fragment_data);
        waitFor("repaying order", () -> showsText(backing, "稳盈宝 1月期 A03"));

        // After the server logs the token out, a pull must show the log-in-again dialog and end
        // its refresh.
        post("/auth/logout", "token", token);
        pull(list);
        waitFor("log in again", () -> ShadowDialog.getLatestDialog() instanceof Dialog4LoginAgain);
        assertFalse(list.isRefreshing());

        token = signIn(RuntimeEnvironment.getApplication(), mobile, "123456").token;
        // A second settle finishes the repayment, so after signing in again the next pull shows
        // the no-data layout.
        server.settle(tender);
        pull(list);
        waitFor("no orders", () -> backing.findViewById(R.id.no_data_lay).isShown());
        assertFalse(showsText(backing, "稳盈宝 1月期 A03"));
    }

    @Test
    public void settledOrderIsListedOnce() {
        signIn(true);
        call("/recharge", "amount", "1000");
        String tender = server.copyTender("1002");
        call("/tender", "id", tender, "amount", "100");
        server.settle(tender);
        // Settled twice, the copy of tender 1002 ends up in the settled tab.
        server.settle(tender);
        Activity4MyMoneyManage manage = records(null);
        pager(manage).setCurrentItem(2);
        View done = tab(manage, 2);
        PullToRefreshListView list = (PullToRefreshListView) done.findViewById(R.id.lv_fragment_data);
        waitFor("settled order", () -> showsText(done, "稳盈宝 3月期 A01"));
        // Waits half a second more so that any second answer for the list arrives before the rows
        // are counted.
        long until = System.currentTimeMillis() + 500;
        waitFor("any later answer", () -> System.currentTimeMillis() > until);
        ListView rows = list.getRefreshableView();
        // Header and footer rows are not orders, so they are taken out; exactly one order row must
        // remain.
        assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        server.setDown(true);
        pull(list);
        waitFor("failed pull ends", () -> !list.isRefreshing());
    }

    @Test
    public void repaymentListShowsEachOrderUnderItsOwnTab() {
        signIn(true);
        call("/recharge", "amount", "1000");
        String repaying = server.copyTender("1006"), repaid = server.copyTender("1002");
        call("/tender", "id", repaying, "amount", "100");
        call("/tender", "id", repaid, "amount", "100");
        server.settle(repaying);
        server.settle(repaid);
        // The order settled once stays under the first tab and the order settled twice goes to the
        // second; each must appear under only its own tab.
        server.settle(repaid);
        FragmentActivity list = Robolectric.buildActivity(Activity4ReturnMoneyList.class).setup().get();
        View notReturned = tab(list, 0), returned = tab(list, 1);
        waitFor("repaying order", () -> showsText(notReturned, "稳盈宝 1月期 A03"));
        pager(list).setCurrentItem(1);
        waitFor("repaid order", () -> showsText(returned, "稳盈宝 3月期 A01"));
        assertFalse(showsText(notReturned, "稳盈宝 3月期 A01"));
        assertFalse(showsText(returned, "稳盈宝 1月期 A03"));
    }

    @Test
    public void recordsClosedBeforeTheirAnswersStayClosed() throws InterruptedException {
        signIn(false);
        // Logging out first makes every answer to the records screen a session error.
        post("/auth/logout", "token", token);
        ActivityController<Activity4MyMoneyManage> manage = Robolectric.buildActivity(Activity4MyMoneyManage.class).setup();
        pager(manage.get()).setCurrentItem(2);
        Thread.sleep(300); // the answers wait on the main thread
        // The screen is destroyed before the main thread handles its delayed answers.
        manage.pause().stop().destroy();
        long until = System.currentTimeMillis() + 300;
        // Lets the late answers run against the destroyed screen; the test passes if nothing
        // throws during that time.
        waitFor("the late answers", () -> System.currentTimeMillis() > until);
    }

    // ---- helpers

    /** Opens the list, waits for its rows, then pulls it while the server is down: the pull ends. */
    private static void pullFails(Class<? extends Activity> screen, int listId) {
        // The server is brought back up because the previous call may have left it down.
        server.setDown(false);
        PullToRefreshListView list = (PullToRefreshListView) Robolectric.buildActivity(screen).setup().get().findViewById(listId);
        // "00元" matches any amount shown with two decimals, for example 400.00元, so any loaded row
        // is enough.
        waitFor("rows", () -> showsText(list, "00元"));
        server.setDown(true);
        pull(list);
        // The pull starts a refresh, which the failing request must then end.
        assertTrue(list.isRefreshing());
        // The failed load hides the list, and its refresh state must be ended as well.
        waitFor("the failure", () -> !list.isShown());
        assertFalse(list.isRefreshing());
    }

    private static List<Entry> slices(Activity screen) {
        return ((PieChart) screen.findViewById(R.id.chart_total_asset)).getData().getDataSet().getYVals();
    }

    /** The lending records screen, of one tender when an id is given. */
    private static Activity4MyMoneyManage records(String tenderId) {
        // A null tenderId still puts the extra, with no value, which opens the records of every
        // tender.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity4MyMoneyManage.class)
                .putExtra(Activity4MyMoneyManage.TENDER_DETAIL_ID_FLAG, tenderId);
        return Robolectric.buildActivity(Activity4MyMoneyManage.class, intent).setup().get();
    }

    private static ViewPager pager(FragmentActivity manage) {
        return (ViewPager) manage.findViewById(R.id.id_stickynavlayout_viewpager);
    }

    /** The view of a tab: the records screen's 0 investing, 1 repaying, 2 settled; the repayment list's 0 repaying, 1 repaid. */
    private static View tab(FragmentActivity manage, int tab) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments; getView() returns null if that tab's fragment has no view yet.
        return manage.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.id_stickynavlayout_viewpager + ":" + tab).getView();
    }

    private Activity4WithdrawCash withdrawScreenShowing(String balance) {
        Activity4WithdrawCash w = Robolectric.buildActivity(Activity4WithdrawCash.class).setup().get();
        waitFor("balance " + balance, () -> showsText(w.findViewById(R.id.withdraw_cash_balance_num), balance));
        return w;
    }

    /** Waits for the given screen to open the HTML page and returns that page. */
    private static String page(Activity from, Class<? extends Activity> page) {
        // The HTML text arrives as an extra of the started web view activity.
        waitFor("html page", () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, page).getIntent().getStringExtra(Activity4WebviewHtml.Html_PARAMS);
    }

    /** A fresh user, stored as Activity4Login stores it; opened = with custody account and bank card. */
    private void signIn(boolean opened) {
        mobile = newUser("123456");
        token = signIn(RuntimeEnvironment.getApplication(), mobile, "123456").token;
        if (opened) {
            // The account is opened and the card bound, and then the user signs in again so the
            // stored user and token come from a login made after both exist.
            openAccount();
            call("/bindCard");
            token = signIn(RuntimeEnvironment.getApplication(), mobile, "123456").token;
        }
    }

    private void openAccount() {
        // The ID number uses the mobile's digits like the one typed in the tests, but with a
        // different prefix.
        call("/register", "name", "李四", "card_no", "4401011990" + mobile.substring(3));
    }

    /** Stores the money account as the main screen does on every resume. */
    private void cacheAccount() {
        UIUtils.setUserMoneyAccount(RuntimeEnvironment.getApplication(), call(Response4Account.class, "/user/account").data);
    }

    private void call(String path, String... kv) {
        // Any err_code other than 0 fails the test at the call that caused it.
        assertEquals(0, call(BaseResponseModel.class, path, kv).err_code);
    }

    /** A call to the stand-in as the signed-in user. */
    private <T> T call(Class<T> type, String path, String... kv) {
        // The token pair goes first: call("/recharge", "amount", "100") posts token, the current
        // token, amount and 100.
        String[] params = new String[kv.length + 2];
        params[0] = "token";
        params[1] = token;
        System.arraycopy(kv, 0, params, 2, kv.length);
        return new Gson().fromJson(post(path, params), type);
    }
}
