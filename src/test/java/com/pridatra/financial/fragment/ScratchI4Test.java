package com.pridatra.financial.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.pridatra.financial.AppTestCase;
import com.pridatra.financial.ui.*;
import com.pridatra.financial.utils.UIUtils;
import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ScratchI4Test extends AppTestCase {
    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + (v.getTag() != null ? " tag=" + v.getTag() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void signedIn() throws Exception {
        MainTabsTest.signIn(false);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        waitFor("account", () -> showsText(main.findViewById(R.id.id_vp_earn_show), "账户余额"));
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " showing=" + d.isShowing());
        dump(d.getWindow().getDecorView(), "D ");
        d.findViewById(R.id.btn_ok).performClick();
        System.out.println("OPEN -> " + shadowOf(main).getNextStartedActivity());
        dump(main.findViewById(R.id.id_vp_earn_show), "");
        PullToRefreshScrollView ptr = (PullToRefreshScrollView) main.findViewById(R.id.floorScrollView);
        System.out.println("mode " + ptr.getMode());
        long t = android.os.SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 100, 100, 0));
        for (int y = 120; y <= 900; y += 60) ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, 2, 100, y, 0));
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, 1, 100, 900, 0));
        System.out.println("refreshing " + ptr.isRefreshing());
        waitFor("done", () -> !ptr.isRefreshing());
        System.out.println("refreshed");
        View buy = main.findViewById(R.id.plans_more_content).findViewWithTag("1002").findViewById(R.id.id_btn_buy_tender);
        buy.performClick();
        System.out.println("BUY -> " + shadowOf(main).getNextStartedActivity());
        click(main, R.id.ll_my_red_paper);
        System.out.println("RED -> " + shadowOf(main).getNextStartedActivity());
        click(main, R.id.ll_btn_invite);
        System.out.println("INVITE -> " + shadowOf(main).getNextStartedActivity());
        ((HListView) main.findViewById(R.id.id_hlv_banner)).getChildAt(0);
        main.findViewById(R.id.id_hlv_banner).findViewById(R.id.iv_banner_logo).performClick();
        System.out.println("BANNER -> " + shadowOf(main).getNextStartedActivity());
        click(main, R.id.titleHeadImg);
        System.out.println("HEAD -> " + shadowOf(main).getNextStartedActivity());
        // second activity: cache
        Activity4MainEntrance main2 = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        System.out.println("CACHED shows at once: " + showsText(main2.findViewById(R.id.plans_more_content), "稳盈宝 3月期 A01"));
    }

    @Test
    public void aboutMe() throws Exception {
        MainTabsTest.signIn(true);
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        click(main, R.id.rb_tab_aboutme);
        waitFor("balance", () -> showsText(main.findViewById(R.id.tv_available_num), "2,345.67"));
        dump(main.findViewById(R.id.rl_view_login_state), "");
        int[] ids = {R.id.tv_charge_money, R.id.tv_withdraw_money, R.id.rl_my_licai, R.id.rl_my_money_flow_record, R.id.rl_my_red_paper,
            R.id.rl_my_jifen, R.id.rl_my_jifen_market, R.id.rl_my_bank, R.id.rl_my_invite_friends, R.id.rl_my_setting, R.id.tv_username};
        for (int id : ids) {
            click(main, id);
            Intent i = shadowOf(main).getNextStartedActivity();
            System.out.println(main.getResources().getResourceEntryName(id) + " -> " + i);
            if (i != null) {
                try { Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Activity.class), i).setup(); System.out.println("   opened"); }
                catch (Throwable e) { System.out.println("   FAILED " + e); }
            }
        }
    }

    @Test
    public void explore() throws Exception {
        Activity4MainEntrance main = Robolectric.buildActivity(Activity4MainEntrance.class).setup().get();
        waitFor("tender list", () -> showsText(main.findViewById(R.id.plans_more_content), "稳盈宝 3月期 A01"));
        dump(main.findViewById(R.id.sliding_layer_frame_right), "");
        System.out.println("DOT " + main.findViewById(R.id.titleRightDotView).getVisibility());
        HListView banners = (HListView) main.findViewById(R.id.id_hlv_banner);
        System.out.println("banners " + banners.getAdapter().getCount());
        HListView plans = (HListView) main.findViewById(R.id.id_hlv_plan);
        System.out.println("plans " + plans.getAdapter().getCount());
        plans.performItemClick(null, 0, 0);
        Intent i = shadowOf(main).getNextStartedActivity(); System.out.println("PLAN -> " + i);
        click(main, R.id.ll_btn_class);
        System.out.println("CLASS -> " + shadowOf(main).getNextStartedActivity());
        click(main, R.id.ll_btn_invite);
        System.out.println("INVITE -> " + shadowOf(main).getNextStartedActivity());
        click(main, R.id.rl_my_message_area);
        System.out.println("MSG -> " + shadowOf(main).getNextStartedActivity());
        click(main, R.id.tv_more_plans);
        System.out.println("MORE -> " + main.findViewById(R.id.id_more_plans).isShown());
        click(main, R.id.rb_tab_fix_deposit);
        PullToRefreshScrollView ptr = (PullToRefreshScrollView) main.findViewById(R.id.floorScrollView);
        System.out.println("mode " + ptr.getMode());
    }
}
