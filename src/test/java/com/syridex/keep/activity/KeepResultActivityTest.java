/*
 * Prepares a finished plan through direct API calls, then opens it from the plan list's finished
 * tab. Receiving its rewards must update the main screen's stars and diamonds and the server
 * profile. Receiving then closes the result screen and opens the recommendation list. Only the
 * rewards and the recommendation order are checked through the UI.
 */
package com.syridex.keep.activity;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.keep.R;
import com.syridex.keep.bean.KeepClaimResult;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A finished plan from the finished tab: its rewards received, then the plans recommended next. */
@RunWith(RobolectricTestRunner.class)
public class KeepResultActivityTest {

    @Test
    public void finishedPlanRewardsReachTheMainScreenThenPlansAreRecommended() {
        Accounts.signUp();
        // "First Words" (free, one task), claimed and its task done.
        KeepClaimResult claim = Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.HIMI_URL),
                new TypeToken<KeepClaimResult>() {}.getType(), "action", "receive_plan", "plan_id", "5");
        Accounts.call(ApiRequest.create(ApiRequest.TYPE_2, ApiConfig.PLAN_URL), new TypeToken<Object>() {}.getType(),
                "action", "done_task", "step_id", "51", "task_id", "511", "resource_id", "2",
                "user_plan_id", String.valueOf(claim.getUser_plan_id()));

        HimiMainActivity main = Host.main();
        KeepMainActivity plans = Plans.open(main);
        ((TabLayout) plans.findViewById(R.id.keep_tablayout)).getTabAt(3).select();
        // Grid -1 is the finished tab's page, which lists the plan only once its single task is
        // done.
        Plans.tap(Plans.grid(plans, -1), "First Words");
        KeepResultActivity result = Host.follow(plans, KeepResultActivity.class);
        assertEquals("5", ((TextView) result.findViewById(R.id.keep_tv_coins)).getText().toString());
        // This 1-diamond reward plus the new account's 5 diamonds gives the 6 expected on the main
        // screen below.
        assertEquals("1", ((TextView) result.findViewById(R.id.keep_tv_jewles)).getText().toString());

        result.findViewById(R.id.keep_receive).performClick();
        TextView stars = main.findViewById(com.syridex.english.R.id.tv_gold);
        TextView diamonds = main.findViewById(com.syridex.english.R.id.tv_diamond);
        // Both labels are checked in one condition, since they update after the receive call
        // returns.
        assertTrue(Host.runUntil(() -> "25".contentEquals(stars.getText()) && "6".contentEquals(diamonds.getText()), 10000));
        assertEquals(25, Accounts.profile().getStars());
        // Receiving the rewards finishes the result screen before the recommendation screen is
        // followed.
        assertTrue(result.isFinishing());

        KeepRecommendActivity next = Host.follow(result, KeepRecommendActivity.class);
        RecyclerView list = next.findViewById(R.id.keep_list);
        // The wait is for at least two rows, because both of the first two names are read.
        assertTrue(Host.runUntil(() -> list.getChildCount() > 1, 10000));
        // Plans not yet claimed, the finished plan's category first.
        assertEquals("Word Explorer", ((TextView) list.getChildAt(0).findViewById(R.id.keep_tv_name)).getText().toString());
        assertEquals("Fruit Reader", ((TextView) list.getChildAt(1).findViewById(R.id.keep_tv_name)).getText().toString());
    }
}
