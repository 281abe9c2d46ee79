package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.xiongmaojinfu.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pridatra.financial.AppTestCase;
import com.pridatra.financial.bean.Bean4Plan;
import com.pridatra.financial.bean.Bean4UserInfo;
import com.pridatra.financial.utils.UIUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InvestTest extends AppTestCase {
    private static int users;

    @Test
    public void buyTenderFromHomeWithRedBagThenSeeOrderAndNewBalance() {
        String mobile = investor();
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        View row = main.getWindow().getDecorView();
        waitFor("tender 1003 on the home tab", () -> row.findViewWithTag("1003") != null);
        row.findViewWithTag("1003").findViewById(R.id.rl_content_area).performClick();
        Activity4TenderDetail detail = next(main, Activity4TenderDetail.class);
        waitFor("detail", () -> showsText(root(detail), "立即出借") && showsText(root(detail), "9.6"));

        ((View) detail.findViewById(R.id.tvBuyTextView).getParent()).performClick();
        Intent toBuy = shadowOf(detail).peekNextStartedActivity();
        Activity4BuyTender buy = next(detail, Activity4BuyTender.class);
        waitFor("balance", () -> showsText(root(buy), "5,000.00"));
        type(buy, R.id.purchase_amount_edit, "1000");
        assertTrue(buy.findViewById(R.id.buy_product_btn).isEnabled());

        click(buy, R.id.checked_redbag_layout);
        Intent pick = shadowOf(buy).getNextStartedActivityForResult().intent;
        Activity4RedbagChecked bags = Robolectric.buildActivity(Activity4RedbagChecked.class, pick).setup().get();
        ListView list = ((PullToRefreshListView) bags.findViewById(R.id.lv_redbag_checked)).getRefreshableView();
        waitFor("red bags", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        shadowOf(buy).receiveResult(pick, shadowOf(bags).getResultCode(), shadowOf(bags).getResultIntent());
        assertTrue(showsText(root(buy), "实际支付金额990.00元"));

        String remain = server.remainOf("1003");
        click(buy, R.id.buy_product_btn);
        waitFor("payment page", () -> buy.isFinishing());
        Activity4WebviewHtml page = next(buy, Activity4WebviewHtml.class);
        assertEquals("4010.00", server.balanceOf(mobile));
        assertEquals(new java.math.BigDecimal(remain).subtract(new java.math.BigDecimal(1000)).setScale(2).toPlainString(),
                server.remainOf("1003"));
        page.findViewById(R.id.webview_content); // done link: goHistory closes the page
        ((com.github.lzyzsd.jsbridge.BridgeWebView) page.findViewById(R.id.webview_content)).dispatch("goHistory", "", null);
        assertTrue(page.isFinishing());

        Activity4MyMoneyManage manage = Robolectric.buildActivity(Activity4MyMoneyManage.class).setup().get();
        waitFor("the order", () -> showsText(root(manage), "稳盈宝 6月期 A02"));
        assertTrue(showsText(root(manage), "1,000.00元/6个月"));

        Activity4BuyTender again = Robolectric.buildActivity(Activity4BuyTender.class, toBuy).setup().get();
        waitFor("new balance", () -> showsText(root(again), "4,010.00"));
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** A new user who has opened the account and holds 5000 yuan, signed in on the device. */
    private static String investor() {
        String mobile = "1595500" + String.format("%04d", ++users);
        call("/auth/sendMsgCode", "mobile", mobile, "operate", "1");
        call("/auth/register", "mobile", mobile, "password", "123456", "codekey", server.lastSmsCode(mobile));
        String token = call("/auth/login", "mobile", mobile, "password", "123456").get("token").getAsString();
        call("/register", "token", token, "name", "张三", "card_no", "1101011990" + mobile.substring(3));
        call("/recharge", "token", token, "amount", "5000");
        JsonObject user = call("/auth/login", "mobile", mobile, "password", "123456");
        UIUtils.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user, Bean4UserInfo.class));
        return mobile;
    }

    private static JsonObject call(String path, String... kv) {
        try {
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
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
