/*
 * Drives a Robolectric app from the test thread. runUntil is the loop that every other wait here
 * uses: it idles the main looper in 10 ms steps and sleeps 10 ms of real time between them, so the
 * app's background threads get to answer. main and island start screens and wait through that
 * loop, and follow turns an intent that an activity recorded into a started activity. save renders
 * a view tree into a PNG.
 */
package com.syridex.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.english.R;
import com.syridex.english.activity.HimiMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What Android does for a running app and Robolectric leaves to the caller: running the main
 * thread's queue while the app's background work answers, starting the activity that an
 * activity asked for, and (for a person to look at) drawing a screen into a PNG.
 */
public final class Host {
    private Host() {
    }

    /**
     * Runs the main thread until the condition holds, up to timeoutMs of real time; the main
     * thread's clock moves no faster than real time, so the app's timers keep their pace against
     * its background requests.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each pass advances the looper clock 10 ms and then sleeps at least 10 ms of wall
            // time. A 300 ms timer therefore fires only after at least 300 ms of real time.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is checked only after an idle step, so even a condition that already
            // holds costs one 10 ms step.
            if (condition.getAsBoolean()) {
                return true;
            }
            // The deadline is checked after the condition, so a condition that becomes true in the
            // last pass still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the wait as failed, leaving the caller
                // to decide.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the app's requests answer and the main thread's queue run, for ms of real time. */
    public static void settle(long ms) {
        // A condition that never holds makes runUntil run the whole ms and return false, and that
        // result is ignored.
        runUntil(() -> false, ms);
    }

    /** The main screen, started as the launcher's tap would, once its first requests have had 300 ms. */
    public static HimiMainActivity main() {
        // setup() runs create, start, resume and visible before the 300 ms wait.
        HimiMainActivity main = Robolectric.buildActivity(HimiMainActivity.class).setup().get();
        settle(300);
        return main;
    }

    /** Opens the main screen, taps its island at this index (0 first) and starts the module that it opens. */
    public static <T extends Activity> T island(int index, Class<T> module) {
        // The islands are the children of main_land's first child, so index counts within that
        // inner group. The click records an intent, which follow then reads.
        HimiMainActivity main = main();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.main_land)).getChildAt(0)).getChildAt(index).performClick();
        return follow(main, module);
    }

    /** Starts (create, start, resume, visible) the activity that `from` last asked to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the recorded intent, so a second follow on the same
        // activity sees the next intent or null. No intent, or an intent for another class, fails
        // with what was found.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
        // The recorded intent is passed on, so the new activity sees the extras its caller put in.
        return controller.setup().get();
    }

    /** Puts another app (QQ, WeChat) on the phone, as far as the package manager tells. */
    public static void install(String packageName) {
        // Only packageName is filled in, and the shadow package manager then lists the package as
        // installed.
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Draws a window's views into target/screens/NAME.png. */
    public static File save(View root, String name) throws IOException {
        // Math.max(1, ...) keeps createBitmap from receiving a zero size when the view has not
        // been laid out. Such a view saves as a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // A first frame starts what fades in (pictures that arrived); the frame half a second later shows them.
        root.draw(new Canvas(bitmap));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/screens on
        // first use.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File save(Activity activity, String name) throws IOException {
        // The decor view is the window's top view, so the picture covers the whole window, not
        // only the content view.
        return save(activity.getWindow().getDecorView(), name);
    }
}
