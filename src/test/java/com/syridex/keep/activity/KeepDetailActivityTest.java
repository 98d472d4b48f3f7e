/*
 * Walks a user through a plan's detail screen from the main screen's plan grid. The screen loads
 * the plan's cost, shares it, and claims it with diamonds, which opens the scene dialog and then
 * the map. When diamonds are too few, the claim button leads members to purchase and guests to
 * sign-in instead. Each test signs up a fresh account first, and the detail helper only returns
 * once the server's cost has been drawn.
 */
package com.syridex.keep.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syridex.core.HimiApplication;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.keep.R;
import com.syridex.keep.scene.SceneChooseDialog;
import com.syridex.net.ApiRequest;
import com.syridex.prefs.ConfigPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A plan's detail: its cost and steps, claimed with the user's diamonds, then its scene chosen. */
@RunWith(RobolectricTestRunner.class)
public class KeepDetailActivityTest {

    /**
     * A phone draws the map's endless animations a frame per vsync as time passes; Robolectric's
     * default draws the next frame at once, so the main thread never idles on the map.
     */
    @Before
    public void framesAtVsync() {
        // Runs before every test, so every activity opened later in the test draws its frames as
        // the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Opens the plan list, taps the named card in category 0's grid, and follows the started
     * activity. It then waits until the cost label shows the expected text, because the cost
     * arrives from the server after the screen opens.
     */
    private static KeepDetailActivity detail(HimiMainActivity main, String plan, String cost) {
        KeepMainActivity plans = Plans.open(main);
        Plans.tap(Plans.grid(plans, 0), plan);
        KeepDetailActivity detail = Host.follow(plans, KeepDetailActivity.class);
        TextView costView = detail.findViewById(R.id.keep_tv_jewles_requre);
        // runUntil returns false if the condition does not hold within the 10000 limit, and
        // assertTrue turns that into a failure.
        assertTrue(Host.runUntil(() -> cost.contentEquals(costView.getText()), 10000));
        return detail;
    }

    @Test
    public void claimTakesTheDiamondsThenTheChosenSceneOpensTheMap() {
        // The new account's diamonds are exactly the 5 this plan costs, so claiming it must leave
        // 0.
        Accounts.signUp();
        HimiMainActivity main = Host.main();
        KeepDetailActivity detail = detail(main, "Fruit Reader", "5");
        assertEquals("Reading badge", ((TextView) detail.findViewById(R.id.keep_tv_reward_name)).getText().toString());
        // Sharing goes to apps this phone doesn't have.
        detail.findViewById(R.id.keep_iv_share).performClick();
        ((AlertDialog) Host.latestDialog()).getListView().performItemClick(null, 0, 0);
        // Tapping the first share target fails, and the toast carries the share-failure text.
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());

        // Claiming spends the diamonds and then shows the scene dialog, so the wait is for that
        // dialog being both the latest and showing.
        detail.findViewById(R.id.keep_rl_claim).performClick();
        assertTrue(Host.runUntil(() -> Host.latestDialog() instanceof SceneChooseDialog && Host.latestDialog().isShowing(), 10000));
        // The balance must drop to 0 in three places at once: the app's cached user, the server's
        // profile and the main screen's label.
        assertEquals(0, HimiApplication.selfInfo.getDiamonds());
        assertEquals(0, Accounts.profile().getDiamonds());
        assertEquals("0", ((TextView) main.findViewById(com.syridex.english.R.id.tv_diamond)).getText().toString());

        Dialog scenes = Host.latestDialog();
        ((RadioButton) scenes.findViewById(R.id.keep_rb_sence_2)).setChecked(true);
        // Choosing the second scene and starting finishes the detail screen and stores 5 under
        // "scene1" in ConfigPrefs.
        scenes.findViewById(R.id.keep_start).performClick();
        assertTrue(Host.runUntil(detail::isFinishing, 10000));
        assertEquals(5, ConfigPrefs.getInstance().getInt("scene1", 0));
        // The map opened after the claim counts down the plan's remaining days.
        KeepActivity map = Host.follow(detail, KeepActivity.class);
        TextView days = map.findViewById(R.id.tv_time);
        assertTrue(Host.runUntil(() -> "剩余7天".contentEquals(days.getText()), 10000));
    }

    /**
     * The same 30-diamond plan is claimed first as a signed-up member and then as an automatic
     * guest, to show the two different screens a failed claim opens.
     */
    @Test
    public void tooFewDiamondsOpenPurchaseForMembersAndSignInForGuests() {
        // The new account holds 5 diamonds, fewer than the 30 this plan costs.
        Accounts.signUp();
        KeepDetailActivity detail = detail(Host.main(), "Word Explorer", "30");
        detail.findViewById(R.id.keep_rl_claim).performClick();
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());
        // The failed claim spends nothing, so the server profile still holds 5.
        assertEquals(5, Accounts.profile().getDiamonds());

        // After signing out, autoSignIn creates a guest account; the wait on isLogin keeps the
        // second claim from running before that sign-in lands.
        Accounts.signOut();
        ApiRequest.autoSignIn();
        assertTrue(Host.runUntil(HimiApplication::isLogin, 10000));
        // A fresh main screen is used so the plan list reflects the guest account.
        detail = detail(Host.main(), "Word Explorer", "30");
        detail.findViewById(R.id.keep_rl_claim).performClick();
        next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
