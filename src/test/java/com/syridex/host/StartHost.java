/*
 * Runs the app from its launcher screen as one JUnit method under Robolectric, using native
 * graphics so the saved PNGs show real rendering. It waits for the splash activity to finish and
 * follows its intent to HimiMainActivity, then saves every dialog showing there. It then answers
 * the identity chooser as a guest, waits for a login and opens each island in turn. The counter n
 * numbers the dialog pictures and the signed-in picture in one sequence.
 */
package com.syridex.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.syridex.core.HimiApplication;
import com.syridex.english.R;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.dialog.ChooseIdentityDialog;
import com.syridex.english.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: boots the app as Android would (HimiApp from the manifest, then the
 * launcher activity), lets the splash time pass, follows the app to its main screen, opens each island
 * in turn, and saves each screen reached as target/screens/*.png. Not a test (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.save(start, "01-splash");
        // The result is ignored: if the splash never starts the main screen, follow below fails
        // because it finds no intent.
        Host.runUntil(() -> start.isFinishing(), 10000);
        HimiMainActivity main = Host.follow(start, HimiMainActivity.class);
        Host.settle(1500);
        Host.save(main, "02-main");
        // Dialog pictures start at 03, and n keeps counting so that the signed-in picture takes
        // the next number. With two dialogs, they are 03 and 04 and the signed-in picture is 05.
        int n = 3;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                Host.save(dialog.getWindow().getDecorView(), "0" + n++ + "-main-" + dialog.getClass().getSimpleName());
            }
        }
        // As a new user would: "I'm new here" in the identity chooser signs in as a guest, and
        // the main screen shows the guest's stars and diamonds from the server.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every other dialog still showing is dismissed, so none of them covers the main
            // screen in the pictures that follow.
            if (dialog instanceof ChooseIdentityDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.btn_turists).performClick();
            } else if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // The wait's result is ignored, and the picture is taken after 1.5 s more either way.
        Host.runUntil(HimiApplication::isLogin, 10000);
        Host.settle(1500);
        Host.save(main, "0" + n + "-main-signed-in");
        // Uses the same child-of-child layout that Host.island reads.
        ViewGroup islands = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_land)).getChildAt(0);
        for (int i = 0; i < islands.getChildCount(); i++) {
            islands.getChildAt(i).performClick();
            // Each click's intent is taken right away, so the next click records a fresh one. The
            // island activity is built from the class that the intent names.
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            Activity island = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Gives the island 2 s for its first requests and pictures before its screen is saved.
            Host.settle(2000);
            Host.save(island, "1" + i + "-" + island.getClass().getSimpleName());
        }
        System.out.println("Screens saved under target/screens/");
    }
}
