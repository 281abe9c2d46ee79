// Host stand-in: the start of the program on this machine. It starts the backend stand-in, launches
// SplashActivity under Robolectric as the launcher would, follows the app to the screens it opens,
// prints each screen's visible texts and writes a PNG of it under target/screens/.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-mdpi")
public class LauncherRun {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("app.url.prefix", server.baseUrl());
        try {
            // First run: splash, then the intro; a later run: splash, then the main tabs.
            for (int run = 1; run <= 2; run++) {
                // Unlike the launcher, which sends ACTION_MAIN with CATEGORY_LAUNCHER, Robolectric
                // builds the activity from a bare intent that names only its class.
                Activity activity = Robolectric.buildActivity(
                        com.pridatra.financial.ui.SplashActivity.class).setup().get();
                for (int screen = 0; activity != null && screen < 3; screen++) {
                    // Unlike a device's, the main looper's clock here moves only as idleFor
                    // advances it, so each screen is given simulated time.
                    settle(screen == 0 ? 6000 : 1000);
                    show(run + "-" + screen, activity);
                    // Unlike the system, startActivity here only records the intent, so the next
                    // screen is built by hand and the previous one is never paused or stopped.
                    Intent next = shadowOf(activity).getNextStartedActivity();
                    activity = next == null ? null : Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 250) {
            Thread.sleep(50); // lets network answers arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   wrote " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
