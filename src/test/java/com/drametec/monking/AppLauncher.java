/*
 * Runs as a JUnit test, or through main as a program whose exit code is 0 only when the test
 * passed. The run loop polls the current activity for a started intent, saves the current screen,
 * then builds the started activity and makes it current. Each screen is therefore captured just
 * after it has opened the next one. The loop ends once 100 rounds in a row bring no new activity,
 * which is at least 5 s of sleep and 5 s of app clock, and the last activity is then saved.
 */
package com.drametec.monking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drametec.monking.base.R;
import com.drametec.monking.base.module.start.StartActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity under Robolectric, against the server named by the
 * app's server_host setting, and follows the screens it opens as a user would: it prints each
 * screen (activity and visible texts) and saves it as target/screens/N-Activity.png. On the guide
 * it swipes to the last page and taps the start button; on the login screen it signs in with the
 * system properties phone and password, when given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Screens redraw on the clock's frames only, as on a device (the home tab animates).
        ShadowChoreographer.setPaused(true);
        // One frame every 16 ms of the clock, about 60 a second.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // setup() takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        int screen = 0;
        for (int wait = 0; wait < 100; wait++) {
            // 50 ms of the clock a round: the home tab's pull-to-refresh animation reposts itself
            // until its time is up, so idle() would not return.
            ServerTest.tick(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
                continue;
            }
            show(activity, ++screen);
            // Building the activity from the intent passes its extras on.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            // A new screen restarts the count, so only a quiet stretch of 100 rounds ends the run.
            wait = 0;
            ViewPager guide = activity.findViewById(R.id.vp_guild_show_id);
            // Only the guide has this pager. It is saved here on its first page, and again on the
            // next round, once the loop finds the screen its button opened.
            if (guide != null) {
                show(activity, ++screen);
                // Jumps to the last page, where the start button is.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                activity.findViewById(R.id.btn_access_starup_id).performClick();
            }
            // Lets the new screen run its posted work before the loop looks for the login fields.
            ServerTest.tick(50);
            String phone = System.getProperty("phone", "");
            // The login_by_code view marks the login screen; with no phone property nothing is
            // typed, and the run only records the screen.
            if (activity.findViewById(R.id.login_by_code) != null && !phone.isEmpty()) {
                ((TextView) activity.findViewById(R.id.phone)).setText(phone);
                ((TextView) activity.findViewById(R.id.password)).setText(System.getProperty("password", ""));
                activity.findViewById(R.id.login).performClick();
            }
        }
        show(activity, ++screen);
    }

    private static void show(Activity activity, int number) throws Exception {
        // Runs the tasks due in the next 50 ms, so the screen shows the results of its latest work
        // before it is read and drawn.
        ServerTest.tick(50);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + number + ": " + activity.getClass().getName() + texts);
        // A fixed 480×800 layout, independent of the emulated display, so every file has the same
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + number + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 changes nothing.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  saved " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add nothing and an EditText is marked [input]; texts come out
        // depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(view instanceof android.widget.EditText ? "[input] " : "")
                    .append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
