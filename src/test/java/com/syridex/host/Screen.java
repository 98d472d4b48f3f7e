/*
 * Acts as a user on the live view tree. find is a depth-first search that text and item build on.
 * tap waits through Host.runUntil for a text to appear and then clicks the nearest ancestor that
 * handles clicks. pullUp sends a synthetic drag to a pull-to-refresh list, and pullUntilNoMore
 * repeats it while watching toasts until the app reports the end of the data.
 */
package com.syridex.host;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

/** A user's part on a screen: finding a shown text, tapping what holds it, pulling a list up. */
public final class Screen {
    private Screen() {
    }

    /** The first view under root (root included, depth first) that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        // The root is tested before its children, so a matching parent wins over a matching child.
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched in index order and the first hit returns at once. With
                // duplicate texts, the one earlier in the layout is found.
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing this text under root, or null. */
    public static TextView text(View root, String text) {
        // contentEquals compares the characters of the shown CharSequence, so styled text matches
        // its plain string. The match is exact, with no trimming or partial matching.
        return (TextView) find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The child of list (a list's row or a group's option) that shows this text, or null. */
    public static View item(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child's whole subtree is searched, so a row matches when any view inside it
            // shows the text. The row is returned, not the TextView.
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the text to show, then taps the item that holds it (the nearest clickable parent or list item). */
    public static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Waits up to 10 s for the text, so a screen still loading from the server can be tapped
        // once it answers.
        if (!Host.runUntil(() -> text(root, text) != null, 10000)) {
            throw new AssertionError("\"" + text + "\" not shown");
        }
        View view = text(root, text);
        // Climbs from the TextView toward the root until it reaches a view with a click listener.
        // If a parent is an AdapterView, the current view is a row and gets the list's item click
        // instead, which is how a list delivers a row tap.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        // If no ancestor has a listener, the loop stops at the topmost View and performClick goes
        // to it.
        view.performClick();
    }

    /** Scrolls the list to its end and pulls it up there, as a finger would. */
    public static void pullUp(PullToRefreshListView list) {
        ListView inner = list.getRefreshableView();
        // Selecting the last row scrolls the list to its end, where the widget takes a pull up.
        // The 50 ms lets the scroll take effect.
        inner.setSelection(inner.getCount() - 1);
        Host.settle(50);
        float x = list.getWidth() / 2f;
        // The drag starts 10 px above the list's bottom edge.
        float y = list.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each rise by one twelfth of the height. For a 1200 px list the
        // finger goes from y=1190 up to 190, and the up event at 120 ms lands on that last point.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - i * list.getHeight() / 12f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - list.getHeight() * 10 / 12f, 0));
    }

    /** Pulls the list up until the app says there is no more, at most `max` times; returns the pulls made. */
    public static int pullUntilNoMore(PullToRefreshListView list, int max) {
        // Clears earlier toasts, so only a toast shown during these pulls counts.
        ShadowToast.reset();
        for (int pulls = 1; pulls <= max; pulls++) {
            pullUp(list);
            // Waits until the end-of-data toast shows or the list stops refreshing. The second
            // check then separates a finished load, which leads to another pull, from the end of
            // the data, which returns the count. A timeout also leads to another pull.
            if (Host.runUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()) || !list.isRefreshing(), 10000)
                    && "没有更多数据了".equals(ShadowToast.getTextOfLatestToast())) {
                return pulls;
            }
        }
        // Using up max pulls without that toast fails the test.
        throw new AssertionError("no \"no more\" after " + max + " pulls");
    }
}
