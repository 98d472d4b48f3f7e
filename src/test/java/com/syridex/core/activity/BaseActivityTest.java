/*
 * Checks the retry prompt BaseActivity shows when a screen's own request fails. A signed-in
 * RewardsActivity is built while HIMI_URL points at a local address where the request is expected
 * to fail. A dialog must appear, and confirming it must close it and bring up a new one.
 */
package com.syridex.core.activity;

import android.app.Dialog;

import com.syridex.core.HimiApplication;
import com.syridex.core.R2;
import com.syridex.host.Host;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What every screen gets from BaseActivity when one of its own requests can't reach the server:
 * a retry prompt whose confirm button sends the request again.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void failedRequestOfTheScreenOffersRetryThatSendsItAgain() {
        // Starts with no user, then waits up to 10 seconds for the guest sign-in to take effect.
        HimiApplication.selfInfo = null;
        ApiRequest.autoSignIn();
        assertTrue(Host.runUntil(() -> HimiApplication.isLogin(), 10000));
        String himiUrl = ApiConfig.HIMI_URL;
        ApiConfig.HIMI_URL = "http://127.0.0.1:9/api/v1.2/app/himi";
        Robolectric.buildActivity(RewardsActivity.class).setup();
        // Restored right after setup, so only the requests sent while the screen was built use the
        // failing address; the second prompt shows that the resent request keeps that address.
        ApiConfig.HIMI_URL = himiUrl;
        assertTrue(Host.runUntil(() -> Host.latestDialog() != null && Host.latestDialog().isShowing(), 10000));
        Dialog retry = Host.latestDialog();

        // Confirming sends the same request again: it fails again and prompts again.
        retry.findViewById(R2.id.btn_yes).performClick();
        assertFalse(retry.isShowing());
        assertTrue(Host.runUntil(() -> Host.latestDialog() != retry && Host.latestDialog().isShowing(), 10000));
    }
}
