/*
 * Covers HimiMainActivity's islands, head and diamond buttons, bag dialog and check-in, in
 * signed-out, auto-signed-in guest and signed-up member states. opened clicks a view and resolves
 * the class of the activity the main screen then asked for, so most checks compare classes. One
 * test brings up every island's activity in turn, leaves them running, and lets the main looper
 * run for 8 seconds while bounding the messages still queued. The check-in tests wait on
 * UserPreferences keys that the main screen stores after opening.
 */
package com.syridex.english.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syridex.anime.activity.AnimeMenuActivity;
import com.syridex.core.HimiApplication;
import com.syridex.core.activity.DailyRewardsActivity;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.core.activity.SettingsActivity;
import com.syridex.core.prefs.UserPreferences;
import com.syridex.dubbing.activity.AlbumListActivity;
import com.syridex.english.R;
import com.syridex.english.dialog.LoginRewardDialog;
import com.syridex.games.activity.GameMainActivity;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.lcx.activity.LCX_AudioActivity;
import com.google.gson.reflect.TypeToken;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.phonics.activity.PhonicsMenuActivity;
import com.syridex.picbook.activity.DSN_BookShelfActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;
import com.syridex.songs.activity.SongMenuActivity;
import com.syridex.wordcard.activity.WordCard_BookListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen's own jobs: the islands, the buttons that depend on who is signed in, the bag. */
@RunWith(RobolectricTestRunner.class)
public class HimiMainActivityTest {

    /**
     * Returns the class named by the next intent the main screen started; fails if the click
     * started nothing, and turns an unknown class name into an assertion failure.
     */
    private static Class<?> opened(HimiMainActivity main, View clicked) {
        clicked.performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachIslandOpensItsModule() {
        Accounts.signOut();
        HimiMainActivity main = Host.main();
        // The islands are the children of main_land's first child; there must be exactly nine, in
        // the listed order.
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_land)).getChildAt(0);
        Class<?>[] modules = {AnimeMenuActivity.class, SongMenuActivity.class, AlbumListActivity.class,
                PhonicsMenuActivity.class, DSN_BookShelfActivity.class, JZ_BookShelfActivity.class,
                WordCard_BookListActivity.class, GameMainActivity.class, LCX_AudioActivity.class};
        assertEquals(modules.length, row.getChildCount());
        for (int i = 0; i < modules.length; i++) {
            assertEquals(modules[i], opened(main, row.getChildAt(i)));
        }
    }

    @Test
    public void everyIslandOpenedInTurnWithItsMusicLetsTheMainThreadSettle() {
        HimiMainActivity main = Host.main();
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_land)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).performClick();
            Intent next = Shadows.shadowOf(main).getNextStartedActivity();
            try {
                // setup runs each island activity through create, start, resume and visible, so
                // whatever it schedules on the main looper begins.
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Each activity is left running, not destroyed, so work posted by all islands builds
            // up together.
            Host.settle(300);
        }
        // The last island is the story screen: its music, and the other islands' loops, play on.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // After 8 s of idle time, fewer than 100 pending messages on the main queue shows the
        // islands' repeating work does not pile up on the looper.
        int queued = ((ShadowPausedMessageQueue) Shadows.shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
        assertTrue("queued " + queued, queued < 100);
    }

    @Test
    public void headAndDiamondsOpenLoginForGuestsAndAccountScreensForMembers() {
        Accounts.signOut();
        // autoSignIn after signOut gives a guest session: isLogin becomes true, yet the head opens
        // settings while the diamonds still ask for login.
        ApiRequest.autoSignIn();
        assertTrue(Host.runUntil(HimiApplication::isLogin, 10000));
        HimiMainActivity guest = Host.main();
        assertEquals(SettingsActivity.class, opened(guest, guest.findViewById(R.id.rl_head)));
        assertEquals(LoginActivity.class, opened(guest, guest.findViewById(R.id.rl_diamond)));

        // Signed out with no auto sign-in, the head opens login.
        Accounts.signOut();
        HimiMainActivity nobody = Host.main();
        assertEquals(LoginActivity.class, opened(nobody, nobody.findViewById(R.id.rl_head)));

        // For a signed-up member the diamonds open the products screen.
        Accounts.signUp();
        HimiMainActivity member = Host.main();
        assertEquals(ProductsActivity.class, opened(member, member.findViewById(R.id.rl_diamond)));
    }

    @Test
    public void guestBagOffersSignInWithConfiguredReward() {
        Accounts.signOut();
        ApiRequest.autoSignIn();
        assertTrue(Host.runUntil(HimiApplication::isLogin, 10000));
        // Today's reward is already claimed, so the bag has nothing pending for the guest.
        Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.HIMI_URL), new TypeToken<Object>() {}.getType(),
                "action", "checkin");
        Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.HIMI_URL), new TypeToken<Object>() {}.getType(),
                "action", "checkin_reward", "date", "1");
        HimiMainActivity main = Host.main();
        // Waits until the config has loaded and a checkin_date has been stored, so the bag
        // reflects the claimed check-in.
        assertTrue(Host.runUntil(() -> HimiApplication.config != null
                && !UserPreferences.getInstance().getString("checkin_date", "").isEmpty(), 10000));
        main.findViewById(R.id.bag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginRewardDialog);
        // The dialog shows "+" followed by the config's init_stars.
        assertEquals("+" + HimiApplication.config.init_stars,
                ((TextView) dialog.findViewById(R.id.tv_reward_cions)).getText().toString());
        dialog.findViewById(R.id.btn_login).performClick();
        // The login activity is read from the application's started-activity queue, not the main
        // screen's.
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberChecksInOnOpeningAndClaimedStarsShowOnMainScreen() {
        Accounts.signUp();
        HimiMainActivity main = Host.main();
        // today is the local date as yyyyMMdd, the form that checkin_date is compared in.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(Host.runUntil(() -> today.equals(UserPreferences.getInstance().getString("checkin_date", "")), 10000));
        assertTrue(UserPreferences.getInstance().getBoolean("checkin_rewards_state", false));

        // opened only reads the intent, so DailyRewardsActivity is built separately below.
        assertEquals(DailyRewardsActivity.class, opened(main, main.findViewById(R.id.bag)));
        DailyRewardsActivity rewards = Robolectric.buildActivity(DailyRewardsActivity.class).setup().get();
        View day1 = rewards.findViewById(com.syridex.core.R.id.dbv1);
        View claim = day1.findViewById(com.syridex.core.R.id.btn_claim);
        assertTrue(Host.runUntil(claim::isShown, 10000));
        long t = SystemClock.uptimeMillis();
        // The claim is sent as a real down and up at (2, 2), 50 ms apart, rather than through
        // performClick.
        claim.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        claim.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        TextView stars = main.findViewById(R.id.tv_gold);
        // Claiming day 1 leaves the member with 25 stars, both on the main screen and in the
        // server profile.
        assertTrue(Host.runUntil(() -> "25".contentEquals(stars.getText()), 10000));
        assertEquals(25, Accounts.profile().getStars());
    }
}
