/*
 * Robolectric test of the guided-reading shelf, JZ_BookShelfActivity. It opens the first book,
 * switches auto-read on and waits for the page to turn and then for BookCompleteActivity. The star
 * count is read before and after to check that the award shown on the complete screen is also
 * stored in the profile.
 */
package com.syridex.picbook.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.picbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The guided-reading island: a book from the shelf is read page by page to its stars. */
@RunWith(RobolectricTestRunner.class)
public class JZ_BookShelfActivityTest {

    @Test
    public void bookTurnsItsPagesWithTheirAudioAndItsStarsAreStored() {
        Accounts.signUp();
        // The count is taken before the book, so the check at the end measures only this book's
        // award.
        int stars = Accounts.profile().getStars();
        JZ_BookShelfActivity shelf = Host.island(5, JZ_BookShelfActivity.class);

        // Level Aa lists My Fruit (two pages) first.
        RecyclerView books = shelf.findViewById(R.id.book_list);
        assertTrue(Host.runUntil(() -> books.getChildCount() > 0, 10000));
        books.getChildAt(0).performClick();
        // Tapping the first tile must start BookDetailActivity, which Host.follow then opens.
        BookDetailActivity book = Host.follow(shelf, BookDetailActivity.class);
        TextView title = book.findViewById(R.id.tv_title);
        assertTrue(Host.runUntil(() -> "My Fruit".contentEquals(title.getText()), 10000));

        // With auto-read on, the first page turns when its audio ends; the last page's end completes the book.
        book.findViewById(R.id.rl_auto_read).performClick();
        ViewPager pager = book.findViewById(R.id.pager);
        Host.settle(500);
        // 500 ms after auto-read is switched on the pager must still be on page 0, so the turn
        // below comes from the audio ending, not from the tap.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Host.runUntil(() -> pager.getCurrentItem() == 1, 5000));
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(book).peekNextStartedActivity() != null, 5000));
        BookCompleteActivity complete = Host.follow(book, BookCompleteActivity.class);
        assertTrue(Host.runUntil(() -> complete.findViewById(R.id.finish_ui).getVisibility() == View.VISIBLE, 10000));
        // The shown "x 3" and the profile's rise of exactly 3 must agree.
        assertEquals("x 3", ((TextView) complete.findViewById(R.id.tv_gold)).getText().toString());
        assertEquals(stars + 3, Accounts.profile().getStars());

        complete.findViewById(R.id.next).performClick();
        // Checked right after the click without waiting, so Next must finish the book activity at
        // once.
        assertTrue(book.isFinishing());
    }
}
