/*
 * Checks the plan list screen: its four tabs come from the server, the "all" grid filters by the
 * user's age group, and the age selector reorders the grid and puts the recommended plan first. A
 * category tab shows only its own plans, and the finished tab shows an empty prompt for a user who
 * has finished nothing.
 */
package com.syridex.keep.activity;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.keep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Plans listed by category and age group, and the finished tab. */
@RunWith(RobolectricTestRunner.class)
public class KeepMainActivityTest {

    @Test
    public void listsPlansByCategoryAndAgeAndTheFinishedTab() {
        Accounts.signUp();
        KeepMainActivity plans = Plans.open(Host.main());
        TabLayout tabs = plans.findViewById(R.id.keep_tablayout);
        // Tab 3 is the last of the four tabs, and its custom view carries the finished tab's
        // label.
        assertEquals("已完成", ((TextView) tabs.getTabAt(3).getCustomView()).getText().toString());

        // A new user is of age group 0.
        RecyclerView all = Plans.grid(plans, 0);
        // Plans load asynchronously, so the test waits until this last expected name appears
        // before reading the whole order.
        Plans.namesWhenShown(all, "First Words");
        assertEquals(Arrays.asList("Fruit Reader", "Word Explorer", "First Words"), Plans.names(all));

        // Age group 4 (8-9 years): the recommended plan first, and the plans of that age.
        plans.findViewById(R.id.age_selector_swap).performClick();
        ListView ages = plans.findViewById(R.id.age_selector);
        // Position 4 of the selector's list is picked directly, with no view passed.
        ages.performItemClick(null, 4, 4);
        Plans.namesWhenShown(all, "Story Time");
        // The recommendation takes a whole row; the fourth card is below the screen's edge.
        assertEquals(Arrays.asList("Story Time", "Big Reader", "Word Explorer"), Plans.names(all).subList(0, 3));
        // Plans.names only sees attached children, so the adapter count shows the fourth plan
        // exists even though only three cards are laid out.
        assertEquals(4, all.getAdapter().getItemCount());
        tabs.getTabAt(2).select();
        // Category id 2 is looked up by the fragment's extra_id argument, not by tab position.
        RecyclerView words = Plans.grid(plans, 2);
        Plans.namesWhenShown(words, "Word Explorer");
        assertEquals(Arrays.asList("Word Explorer", "First Words"), Plans.names(words));

        tabs.getTabAt(3).select();
        // The finished page's grid id -1 finds the fragment, and the empty prompt is a sibling of
        // that grid in its parent view.
        View finished = (View) Plans.grid(plans, -1).getParent();
        TextView empty = finished.findViewById(R.id.empty_prompt);
        // Only the start of the prompt is matched, so any text after it is allowed.
        assertTrue(Host.runUntil(() -> empty.getText().toString().startsWith("你还没有完成任何计划"), 10000));
    }
}
