package com.pridatra.financial.zz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.xiongmaojinfu.R;
import com.pridatra.financial.ui.*;
import com.pridatra.financial.utils.UIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ZzScratchI7Test extends SignInTestCase {
    static void dump(String tag, Activity a) { System.out.println("SCR " + tag + ": " + texts(a.getWindow().getDecorView())); }
    static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) b.append("[").append(((TextView) v).getText()).append("]");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void scratch() {
        String mobile = newUser("abc123");
        com.pridatra.financial.bean.Bean4UserInfo u = signIn(RuntimeEnvironment.getApplication(), mobile, "abc123");
        Activity4MyRedBagRecords rec = Robolectric.buildActivity(Activity4MyRedBagRecords.class).setup().get();
        waitFor("bags", () -> showsText(rec.getWindow().getDecorView(), "元可用"));
        dump("bags", rec);
        android.view.View header = rec.getWindow().getDecorView().findViewById(R.id.redbag_header_text);
        System.out.println("SCR header " + header);
        if (header != null) { header.performClick(); System.out.println("SCR headerclick " + shadowOf(rec).getNextStartedActivity()); }
        ((android.support.v4.view.ViewPager) rec.findViewById(R.id.id_stickynavlayout_viewpager)).setCurrentItem(2);
        passTime(500);
        waitFor("expired", () -> true);
        passTime(2000);
        dump("bags2", rec);

        Activity4SettingPerInfo per = Robolectric.buildActivity(Activity4SettingPerInfo.class).setup().get();
        dump("perinfo", per);
    }
}
