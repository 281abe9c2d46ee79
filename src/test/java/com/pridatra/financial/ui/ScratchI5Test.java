package com.pridatra.financial.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.pridatra.financial.AppTestCase;
import com.pridatra.financial.bean.Bean4Plan;
import com.pridatra.financial.bean.Bean4Tender;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

public class ScratchI5Test extends AppTestCase {
    static void dump(String tag, View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.err.println(tag + ind + v.getClass().getSimpleName() + " '" + ((TextView) v).getText() + "'" + (((TextView) v).getError() != null ? " ERR=" + ((TextView) v).getError() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(tag, ((ViewGroup) v).getChildAt(i), ind + " ");
    }
    static void dump(String tag, Activity a) { System.err.println("==== " + tag + " finishing=" + a.isFinishing()); dump(tag, a.getWindow().getDecorView(), ""); }

    @Test
    public void orders() throws Exception {
        java.lang.reflect.Method m = InvestTest.class.getDeclaredMethod("investor");
        m.setAccessible(true);
        String mobile = (String) m.invoke(null);
        String token = com.pridatra.financial.utils.UIUtils.getUserInfo(org.robolectric.RuntimeEnvironment.getApplication()).token;
        java.lang.reflect.Method c = InvestTest.class.getDeclaredMethod("call", String.class, String[].class);
        c.setAccessible(true);
        c.invoke(null, "/tender", new String[]{"token", token, "id", "1006", "amount", "1000"});
        c.invoke(null, "/tender", new String[]{"token", token, "id", "1004", "amount", "1000"});
        c.invoke(null, "/tender", new String[]{"token", token, "id", "1003", "amount", "500"});
        server.settle("1006"); server.settle("1006"); server.settle("1004");
        Activity4ReturnMoneyList rl = Robolectric.buildActivity(Activity4ReturnMoneyList.class).setup().get();
        passTime(100);
        waitFor("ret", () -> showsText(rl.getWindow().getDecorView(), "个月"));
        dump("RETURN", rl);
        ((android.support.v4.view.ViewPager) rl.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(1);
        passTime(100);
        waitFor("ret2", () -> showsText(rl.getWindow().getDecorView(), "短期宝") || showsText(rl.getWindow().getDecorView(), "A03"));
        dump("RETURN2", rl);
        Activity4MyMoneyManage mm = Robolectric.buildActivity(Activity4MyMoneyManage.class).setup().get();
        passTime(100);
        waitFor("mm", () -> showsText(mm.getWindow().getDecorView(), "个月"));
        dump("MM0", mm);
        ((android.support.v4.view.ViewPager) mm.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(1);
        passTime(1000);
        dump("MM1", mm);
        ((android.support.v4.view.ViewPager) mm.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(2);
        passTime(1000);
        waitFor("mm2", () -> showsText(mm.getWindow().getDecorView(), "A03"));
        dump("MM2", mm);
    }

    @Test
    public void explore() {
        Bean4Tender t = new Bean4Tender();
        t.id = "1002"; t.name = "稳盈宝 3月期 A01";
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Activity4TenderDetail.class);
        i.putExtra("tender_data_flag", t);
        Activity4TenderDetail d = Robolectric.buildActivity(Activity4TenderDetail.class, i).setup().get();
        passTime(100);
        waitFor("detail", () -> { passTime(10); return ((TextView) d.findViewById(R.id.tv_tender_total)).getText().length() > 0; });
        dump("DETAIL", d);
        for (int id : new int[]{R.id.rl_tender_detail_xiangmuxiangqing, R.id.rl_tender_detail_baozhangjihua, R.id.rl_tender_detail_ziliaoshenghe}) {
            click(d, id);
            waitFor("page", () -> shadowOf(d).peekNextStartedActivity() != null);
            Activity4WebviewHtml h = next(d, Activity4WebviewHtml.class);
            System.err.println("HTML " + h.getIntent().getStringExtra("Title_PARAMS") + " : " + h.getIntent().getStringExtra("Html_PARAMS"));
            dump("HTMLPAGE", h);
        }
        click(d, R.id.rl_tender_detail_goumaijilu);
        Activity4TenderBuyRecords r = next(d, Activity4TenderBuyRecords.class);
        waitFor("records", () -> showsText(r.getWindow().getDecorView(), "元"));
        dump("RECORDS", r);
        click(d, R.id.rl_tender_protocal);
        Activity4Webview w = next(d, Activity4Webview.class);
        passTime(1000);
        dump("PROTOCOL", w);
        BridgeWebView wv = (BridgeWebView) w.findViewById(R.id.webview_content);
        wv.dispatch("getUserInfo", "", a -> System.err.println("USERINFO " + a));
        wv.dispatch("showShareButton", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"http://x\",\"image\":\"http://x/a.png\"}", null);
        dump("AFTERSHARE", w);
        w.findViewById(R.id.tv_actionbar_right_title).performClick();
        System.err.println("POPUP " + org.robolectric.shadows.ShadowPopupWindow.class);
        android.widget.PopupWindow pw = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.err.println("POPUP " + pw);
        if (pw != null) { pw.getContentView().findViewById(R.id.sms_share_lay).performClick(); }
        System.err.println("NEXT " + shadowOf(w).getNextStartedActivity() + " toast " + lastToast());
        wv.dispatch("goToDetail", "{\"title\":\"X\",\"link\":\"" + server.baseUrl() + "/page/class\"}", null);
        System.err.println("NEXT " + shadowOf(w).getNextStartedActivity());

        Activity4MorePlans mp = Robolectric.buildActivity(Activity4MorePlans.class).setup().get();
        ListView l = (ListView) mp.findViewById(R.id.id_more_plans);
        waitFor("plans", () -> l.getAdapter().getCount() > 0);
        System.err.println("MOREPLANS " + l.getAdapter().getCount());
        Bean4Plan p = (Bean4Plan) l.getAdapter().getItem(0);
        Intent pi = new Intent(mp, Activity4PlanDetail.class);
        pi.putExtra("PLAN_DATA_TAG", p);
        Activity4PlanDetail pd = Robolectric.buildActivity(Activity4PlanDetail.class, pi).setup().get();
        passTime(100);
        waitFor("plan", () -> { passTime(10); return showsText(pd.getWindow().getDecorView(), "%"); });
        passTime(3000);
        dump("PLANDETAIL", pd);

        Activity4ReturnMoneyList rl = Robolectric.buildActivity(Activity4ReturnMoneyList.class).setup().get();
        passTime(2000);
        dump("RETURN", rl);
        dump("BUYRECORD", Robolectric.buildActivity(Activity4BuyRecord.class).setup().get());
        dump("SUCCESS", Robolectric.buildActivity(Activity4BuyTenderSuccess.class).setup().get());
        dump("SAFE", Robolectric.buildActivity(Activity4SafeguardProject.class).setup().get());
    }
}
