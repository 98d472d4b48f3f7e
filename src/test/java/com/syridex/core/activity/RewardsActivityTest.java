/*
 * Sets up a claimed reward through direct server calls, check-in and then the day 1 check-in
 * reward, and then opens RewardsActivity. It checks the paged grid, the page index, and the
 * details shown when a reward is tapped. A new user with no rewards sees the empty-state hint
 * instead.
 */
package com.syridex.core.activity;

import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.R;
import com.syridex.core.bean.CheckInRewardsResult;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My rewards: the rewards the user claimed, from user_rewards, in a page of 12 slots; a hint while there are none. */
@RunWith(RobolectricTestRunner.class)
public class RewardsActivityTest {

    @Test
    public void showsClaimedRewardAndItsDetails() {
        Accounts.signUp();
        // The day 1 reward is claimed after checking in; the claim's result is parsed as
        // CheckInRewardsResult.
        Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.HIMI_URL), null, "action", "checkin");
        Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.HIMI_URL), new TypeToken<CheckInRewardsResult>() {}.getType(),
                "action", "checkin_reward", "date", "1");

        RewardsActivity a = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.grid_rewards);
        // More than one child is waited for, because the page shows empty slots beside the single
        // reward.
        assertTrue(Host.runUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 1, 10000));
        // One reward fits on one page, so the index reads 1/1.
        assertEquals("1/1", ((TextView) a.findViewById(R.id.tv_index)).getText().toString());
        assertFalse(a.findViewById(R.id.tv_empty_tips).isShown());
        assertTrue(grid.getChildAt(0).findViewById(R.id.img_reward).isShown());
        // The second slot shows the empty-slot layout rather than a reward image.
        assertTrue(grid.getChildAt(1).findViewById(R.id.rl_empty).isShown());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping the reward fills the name and description views with the server's text for day
        // 1.
        assertEquals("5 stars", ((TextView) a.findViewById(R.id.reward_name)).getText().toString());
        assertEquals("每日签到第1天", ((TextView) a.findViewById(R.id.reward_desc)).getText().toString());
    }

    @Test
    public void newUserSeesTheNoRewardsHint() {
        Accounts.signUp();
        RewardsActivity a = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        assertTrue(Host.runUntil(() -> a.findViewById(R.id.tv_empty_tips).isShown(), 10000));
    }
}
