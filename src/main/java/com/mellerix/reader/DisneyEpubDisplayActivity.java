/*
 * Builds the read-along pager for the book in folderPath and starts playback each time a page
 * comes into view. Each pager page holds two spine items, so pager page n starts at item 2n, for
 * example page 3 starts at item 6.
 */
package com.mellerix.reader;

import com.mellerix.reader.base.PlayablePagerAdapter;
import com.mellerix.reader.base.ReaderActivity;
import com.mellerix.reader.epub.EpubPagerAdapter;

/**
 * Read-along reader of an unpacked EPUB folder: two spine items per page, SMIL audio with
 * highlighting, pages turn when their audio ends.
 */
public class DisneyEpubDisplayActivity extends ReaderActivity {

    /**
     * A folder that is no readable EPUB gives null, and the reader closes.
     */
    @Override
    protected PlayablePagerAdapter createAdapter() {
        // Any exception while the adapter parses the folder is caught, printed and turned into
        // null, so a broken book closes the reader instead of crashing it.
        try {
            EpubPagerAdapter epubAdapter = new EpubPagerAdapter(this, folderPath, completionListener);
            // A book that parses but has no pages also gives null, so the caller never shows an
            // empty pager.
            return epubAdapter.getCount() > 0 ? epubAdapter : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plays the page's left item, then its right item, from their start.
     */
    @Override
    protected void onPageShown() {
        ((EpubPagerAdapter) adapter).loadPage(pager.getCurrentItem() * 2, true, true);
    }
}
