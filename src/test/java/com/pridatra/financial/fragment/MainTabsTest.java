package com.pridatra.financial.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridatra.financial.AppTestCase;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.ui.Activity4MainEntrance;
import com.pridatra.financial.ui.Activity4PlanDetail;
import com.pridatra.financial.ui.Activity4TenderDetail;
import com.pridatra.financial.ui.Activity4TotalAsset;
import com.pridatra.financial.ui.Activity4TotalProfit;
import com.pridatra.financial.ui.Activity4Webview;
import com.pridatra.financial.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class MainTabsTest extends AppTestCase {

    @Test
    public void homeShowsTendersAndOpensOne() {
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        waitFor("tender list", () -> showsText(main.findViewById(R.id.plans_more_content), "稳盈宝 3月期 A01"));
        assertTrue(showsText(main.findViewById(R.id.plans_more_content), "已满额"));
        main.findViewById(R.id.plans_more_content).findViewWithTag("1002").findViewById(R.id.rl_content_area).performClick();
        next(main, Activity4TenderDetail.class);
    }

    @Test
    public void checkInTwiceOnOneDayIsRefused() throws Exception {
        signIn(false);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        waitFor("account", () -> showsText(main.findViewById(R.id.id_vp_earn_show), "账户余额"));
        click(main, R.id.ll_btn_signature);
        waitFor("coins dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("Dialog4MoreCoins"));
        click(main, R.id.ll_btn_signature);
        waitFor("refusal", () -> "今天已经签到过了".equals(lastToast()));
    }

    @Test
    public void moreChoiceListsPlansAndOpensOne() {
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_more_choice);
        ListView list = (ListView) main.findViewById(R.id.id_more_plans);
        waitFor("plans", () -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity4PlanDetail detail = next(main, Activity4PlanDetail.class);
        assertTrue(showsText(detail.getWindow().getDecorView(), "短期宝"));
    }

    @Test
    public void discoveryLoadsItsPageAndOpensDetails() {
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_discovery);
        BridgeWebView web = (BridgeWebView) main.findViewById(R.id.webview_discovery);
        assertEquals(server.baseUrl() + "/html/found", shadowOf(web).getLastLoadedUrl());
        web.dispatch("goToDetail", "{\"title\":\"理财课堂\",\"link\":\"" + server.baseUrl() + "/page/class\"}", null);
        Activity4Webview page = next(main, Activity4Webview.class);
        assertTrue(showsText(page.getWindow().getDecorView(), "理财课堂"));
    }

    @Test
    public void aboutMeShowsBalanceAndTotalsOpenCharts() throws Exception {
        signIn(true);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_aboutme);
        waitFor("balance", () -> showsText(main.findViewById(R.id.tv_available_num), "2,345.67"));
        click(main, R.id.total_assets_num_ScrollTextView);
        next(main, Activity4TotalAsset.class);
        click(main, R.id.total_earnings_num_ScrollTextView);
        next(main, Activity4TotalProfit.class);
    }

    /** Registers a fresh user on the server (opened with 2345.67 yuan if asked) and stores it as signed in. */
    static void signIn(boolean funded) throws Exception {
        String mobile = "139" + String.format("%08d", new Random().nextInt(100000000));
        post("/auth/sendMsgCode", "mobile", mobile, "operate", "1");
        JsonObject user = post("/auth/register", "mobile", mobile, "password", "123456",
                "codekey", server.lastSmsCode(mobile));
        String token = user.get("token").getAsString();
        if (funded) {
            post("/register", "token", token, "name", "张三", "card_no", "11010519491231" + mobile.substring(7));
            post("/recharge", "token", token, "amount", "2345.67");
            user.addProperty("is_id_card", "1");
        }
        UIUtils.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user, Bean4UserInfo.class));
    }

    private static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject env = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            assertEquals(env.toString(), 0, env.get("err_code").getAsInt());
            return env.get("data").isJsonObject() ? env.getAsJsonObject("data") : null;
        }
    }
}
