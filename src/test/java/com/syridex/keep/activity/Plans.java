/*
 * Helpers that drive the plan screens the way a user does, for the keep tests. open leads from the
 * main screen to a plan list whose four tabs have loaded. grid finds a loaded category page, names
 * reads the cards laid out on it, and namesWhenShown and tap wait for a card before using it.
 * Every wait fails the calling test through assertTrue instead of returning null.
 */
package com.syridex.keep.activity;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syridex.english.R;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.host.Host;
import com.syridex.host.Screen;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** The way to the plans a user takes: the main screen's Plans button, a category's grid, a card. */
final class Plans {
    /**
     * Only static helpers, so no instances.
     */
    private Plans() {
    }

    /** Taps Plans on the main screen and waits for the server's categories (all, 2 of its own, finished). */
    static KeepMainActivity open(HimiMainActivity main) {
        main.findViewById(R.id.btn_keep).performClick();
        KeepMainActivity plans = Host.follow(main, KeepMainActivity.class);
        android.support.design.widget.TabLayout tabs = plans.findViewById(com.syridex.keep.R.id.keep_tablayout);
        // The tab count reaches 4 only after the server's categories arrive, so returning earlier
        // would leave tabs missing.
        assertTrue(Host.runUntil(() -> tabs.getTabCount() == 4, 10000));
        return plans;
    }

    /** The grid of the category's page (-1: finished plans), once shown. */
    static RecyclerView grid(KeepMainActivity plans, int categoryId) {
        // A one-slot array lets the polling lambda hand the found grid back, since a lambda cannot
        // assign a local variable.
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(Host.runUntil(() -> {
            for (Fragment f : plans.getSupportFragmentManager().getFragments()) {
                // Fragments that are null, detached or not yet inflated are skipped. If several
                // match, the last one in the manager's list wins.
                if (f != null && f.isAdded() && f.getView() != null && f.getArguments().getInt("extra_id") == categoryId) {
                    grid[0] = f.getView().findViewById(com.syridex.keep.R.id.keep_list);
                }
            }
            // The loop returns false until a matching fragment has a view, so runUntil keeps
            // polling.
            return grid[0] != null;
        }, 10000));
        return grid[0];
    }

    /** The plan names the grid shows, in order. */
    static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only attached children are read, so cards scrolled off screen are not included.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(com.syridex.keep.R.id.keep_name)).getText().toString());
        }
        return names;
    }

    static List<String> namesWhenShown(RecyclerView grid, String name) {
        // On timeout, the failure message lists the names that were shown.
        assertTrue(name + " not shown in " + names(grid), Host.runUntil(() -> names(grid).contains(name), 10000));
        return names(grid);
    }

    static void tap(RecyclerView grid, String name) {
        namesWhenShown(grid, name);
        // The card is clicked only after the wait above has seen its name in the grid.
        Screen.item(grid, name).performClick();
    }
}
