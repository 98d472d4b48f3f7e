/*
 * Drives the app's launch under Robolectric for a user with no session and for one signed in
 * automatically beforehand. Both tests first clear the static selfInfo and the cookies, because
 * state left by another test would decide which path the start takes. The new-user test checks
 * that the splash is still open after one second. It then waits for the splash to finish, follows
 * it to HimiMainActivity and expects the chooser there. The returning-user test expects no chooser
 * and expects selfInfo's stars in tv_gold.
 */
package com.syridex.english.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syridex.core.HimiApplication;
import com.syridex.core.http.CookieManager;
import com.syridex.english.R;
import com.syridex.english.dialog.ChooseIdentityDialog;
import com.syridex.host.Host;
import com.syridex.net.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as Android runs it: HimiApp, then the splash, which after its wait opens the
 * main screen; a new user is asked who they are, a returning member is not.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Looks through every dialog Robolectric recorded as shown and counts only a
     * ChooseIdentityDialog that is still showing, so a chooser that was shown and then dismissed
     * does not pass.
     */
    private static boolean showsChooser() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ChooseIdentityDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void newUserReachesMainScreenWithIdentityChooser() {
        HimiApplication.selfInfo = null;
        CookieManager.clearCookie();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Settling one second first proves the splash waits longer than that before finishing.
        Host.settle(1000);
        assertFalse("the splash stays up for its time", start.isFinishing());
        assertTrue(Host.runUntil(start::isFinishing, 10000));
        HimiMainActivity main = Host.follow(start, HimiMainActivity.class);
        assertTrue(showsChooser());
    }

    @Test
    public void returningUserSkipsChooserAndSeesOwnStars() {
        HimiApplication.selfInfo = null;
        CookieManager.clearCookie();
        // The sign-in completes later, so the test waits up to 10 s for isLogin before building
        // the activity; only then does the start see a member.
        ApiRequest.autoSignIn();
        assertTrue(Host.runUntil(HimiApplication::isLogin, 10000));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(Host.runUntil(start::isFinishing, 10000));
        HimiMainActivity main = Host.follow(start, HimiMainActivity.class);
        assertFalse(showsChooser());
        TextView stars = main.findViewById(R.id.tv_gold);
        // The label holds the star count as plain decimal text, for example 12 stars must read
        // "12".
        assertEquals(String.valueOf(HimiApplication.selfInfo.getStars()), stars.getText().toString());
    }
}
