/*
 * Opens the Disney shelf on island 4 and waits for its first page of 12 books. It then scrolls the
 * grid far past its end, which makes it load the next page, and expects exactly 15 books
 * afterwards.
 */
package com.syridex.picbook.activity;

import android.support.v7.widget.RecyclerView;

import com.syridex.english.R;
import com.syridex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Disney shelf lists a page of books, and the next page when the grid is scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfPagingTest {

    @Test
    public void disneyShelfListsItsSecondPageOnScroll() {
        DSN_BookShelfActivity shelf = Host.island(4, DSN_BookShelfActivity.class);
        RecyclerView books = shelf.findViewById(com.syridex.picbook.R.id.book_list);
        // The adapter is set only once the first page arrives, so it is null-checked before its
        // count is read.
        assertTrue(Host.runUntil(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 12, 10000));

        // Scrolling by 10000 reaches the grid's end, whatever the row height.
        books.scrollBy(0, 10000);
        assertTrue(Host.runUntil(() -> books.getAdapter().getItemCount() > 12, 10000));
        // Exactly 15 means the second page added 3 books and nothing was duplicated.
        assertEquals(15, books.getAdapter().getItemCount());
    }
}
