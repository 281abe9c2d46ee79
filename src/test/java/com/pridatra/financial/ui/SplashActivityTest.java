/*
 * Starts SplashActivity and moves the clock on by 5000 ms before checking which screen it opened.
 * The first run in a test opens the new-user introduction and a later run opens the main tabs, and
 * no screen opens once back was pressed and the activity destroyed. One test takes the network
 * away and checks that the splash keeps the same drawable object. Another test checks that R ids
 * map to the expected resource entry names. clickIntroButton taps the introduction's enter button
 * and requires exactly one shown button.
 */
package com.pridatra.financial.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTestCase {

    @Test
    public void firstRunShowsIntroThenMainTabsAndLaterRunsGoStraightToMainTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passTime(5000);
        Activity4NewUserIntroduce intro = next(splash, Activity4NewUserIntroduce.class);
        assertTrue(splash.isFinishing());

        ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_new_user_introduce);
        // Moves to page 2 and lets 100 ms pass so the pager has that page laid out before
        // clickIntroButton scans its children.
        pager.setCurrentItem(2);
        passTime(100);
        clickIntroButton(pager);
        Activity4MainEntrance main = next(intro, Activity4MainEntrance.class);
        assertTrue(main.findViewById(R.id.rb_tab_fix_deposit).isShown());

        // A second splash in the same test, after the introduction was passed once, must skip the
        // introduction and go to the main tabs.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        passTime(5000);
        next(again, Activity4MainEntrance.class);
    }

    @Test
    public void splashWithoutNetworkKeepsItsOwnImageAndMovesOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes ConnectivityManager report no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Drawable own = ((ImageView) splash.findViewById(R.id.emptyImage)).getDrawable();
        passTime(5000);
        // assertSame compares the drawable object itself, so any image set in place of the
        // splash's own during the 5000 ms fails here.
        assertSame(own, ((ImageView) splash.findViewById(R.id.emptyImage)).getDrawable());
        next(splash, Activity4NewUserIntroduce.class);
    }

    @Test
    public void backOnTheSplashOpensNoScreenLater() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The activity is destroyed before time moves, so a delayed start still pending would show
        // up afterwards as a started intent.
        splash.pause().stop().destroy();
        passTime(5000);
        // getNextStartedActivity returns and consumes the next recorded intent; null means no
        // activity was started at all.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void builtResourcesKeepTheIdsOfRJava() {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("activity_splash", res.getResourceEntryName(R.layout.activity_splash));
        assertEquals("emptyImage", res.getResourceEntryName(R.id.emptyImage));
        assertEquals("net_work_bad", res.getResourceEntryName(R.string.net_work_bad));
    }

    private static void clickIntroButton(ViewPager pager) {
        // The enter button is on the last page only.
        int shown = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.view.View button = pager.getChildAt(i).findViewById(R.id.tv_introduce_btn);
            if (button.getVisibility() == android.view.View.VISIBLE) {
                button.performClick();
                shown++;
            }
        }
        // Exactly one visible button is required: 0 means no click happened, and 2 would mean the
        // button shows on more than one laid-out page.
        assertEquals(1, shown);
    }
}
