package com.pridatra.financial.ui;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.android.xiongmaojinfu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MessageTest extends SignInTestCase {

    @Test
    public void readingTheMessagesClearsTheHomeDot() {
        signIn(RuntimeEnvironment.getApplication(), newUser("abc123"), "abc123");
        ActivityController<Activity4MainEntrance> main = Robolectric.buildActivity(Activity4MainEntrance.class).setup();
        View dot = main.get().findViewById(R.id.titleRightDotView);
        waitFor("message dot", dot::isShown);

        click(main.get(), R.id.rl_my_message_area);
        Activity4Message messages = next(main.get(), Activity4Message.class);
        waitFor("messages", () -> showsText(messages.findViewById(R.id.lv_message), "已为您发放10元新手红包"));

        main.pause().stop().restart().resume();
        waitFor("home reloaded", () -> dot.getVisibility() == View.INVISIBLE);
        passTime(1000);
        assertFalse(dot.isShown());
    }
}
