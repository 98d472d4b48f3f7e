/*
 * Signs up, checks in through the API and opens DailyRewardsActivity, where claiming day one must
 * bring the stars to 25, both in the app and on the server. It then moves the server's date
 * forward, checks in again and claims day two, which must bring the diamonds to 6 and keep the
 * stars at 25.
 */
package com.syridex.core.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.bean.CheckInResult;
import com.syridex.core.bean.Selfinfo;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Daily check-in over two days: the main screen checks in (its request is sent here, as
 * HimiMainActivity is not built yet), then DailyRewardsActivity claims the day's reward.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardsActivityTest {

    private static void checkIn() {
        CheckInResult result = Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.HIMI_URL),
                new TypeToken<CheckInResult>() {}.getType(), "action", "checkin");
        // Fails at once if the check-in does not report a reward state.
        assertTrue(result.checkin_reward_state);
    }

    private static DailyRewardsActivity open() {
        DailyRewardsActivity a = Robolectric.buildActivity(DailyRewardsActivity.class).setup().get();
        TextView count = a.findViewById(R.id.dbv1).findViewById(R.id.tv_bonus_count);
        // The screen counts as ready once day one's bonus count shows text, within 10 seconds.
        assertTrue(Host.runUntil(() -> count.length() > 0, 10000));
        return a;
    }

    private static View claimButton(DailyRewardsActivity a, int day) {
        return a.findViewById(day == 1 ? R.id.dbv1 : R.id.dbv2).findViewById(R.id.btn_claim);
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A real down and up at (2, 2), 50 ms apart, so the button's own touch handling runs
        // instead of a bare performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    @Test
    public void twoDaysClaimStarsThenDiamondsAndNoDayTwice() {
        Selfinfo user = Accounts.signUp();
        try {
            checkIn();
            DailyRewardsActivity a = open();
            // On the first day, the day-two button must be hidden.
            assertFalse(claimButton(a, 2).isShown());
            tap(claimButton(a, 1));
            assertTrue(Host.runUntil(() -> HimiApplication.selfInfo.getStars() == 25, 10000));
            assertEquals(25, Accounts.profile().getStars());
            assertFalse(claimButton(a, 1).isShown());

            // Puts the server on tomorrow, so the second check-in falls on a new day.
            Accounts.server().today = LocalDate.now().plusDays(1);
            checkIn();
            DailyRewardsActivity b = open();
            // Day one, claimed already, must stay hidden on the second day.
            assertFalse(claimButton(b, 1).isShown());
            tap(claimButton(b, 2));
            assertTrue(Host.runUntil(() -> HimiApplication.selfInfo.getDiamonds() == 6, 10000));
            Selfinfo onServer = Accounts.profile();
            assertEquals(6, onServer.getDiamonds());
            assertEquals(25, onServer.getStars());
        } finally {
            // Resets the server's date even when an assertion fails, so later tests run on today.
            Accounts.server().today = LocalDate.now();
        }
    }
}
