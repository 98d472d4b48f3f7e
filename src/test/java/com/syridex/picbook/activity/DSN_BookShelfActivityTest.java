/*
 * Robolectric tests of DSN_BookShelfActivity that drive the shelf through its views and use
 * Host.runUntil to wait for each step. openShelf signs up and opens the shelf. level picks an
 * entry in the level list and returns the view of the first book tile. download taps a tile and
 * waits until its progress view is gone and the saved zip matches the server's copy byte for byte.
 * The first test downloads two books onto the same reused tile, reads the second to its result
 * screen and checks the retry. The second test opens a book that cannot be read and checks the
 * event the reader posts as it closes.
 */
package com.syridex.picbook.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerix.reader.DisneyEpubDisplayActivity;
import com.mellerix.reader.epub.EpubReplayData;
import com.syridex.core.activity.IslandResultActivity;
import com.syridex.core.util.StoragePaths;
import com.syridex.event.RxBus;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.picbook.R;
import com.syridex.rx.event.NameLevelEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Disney island: the shelf's tiles download their books, which open in the EPUB reader. */
@RunWith(RobolectricTestRunner.class)
public class DSN_BookShelfActivityTest {

    /**
     * Signs up before Host.island opens the shelf, so both tests start from the same call order.
     */
    private static DSN_BookShelfActivity openShelf() {
        Accounts.signUp();
        return Host.island(4, DSN_BookShelfActivity.class);
    }

    /** Taps the tile and waits until the zip of this server file is saved where the tile keeps it. */
    private static void download(View tile, String zip) {
        // Both paths are derived from the same fileUrl: served is the server's file, and saved is
        // StoragePaths' book path for that URL with ".zip" added. For dsn2.zip, the check
        // therefore looks only at the file kept for dsn2.zip's own URL.
        File served = StubServer.shared().file(StubServer.shared().fileUrl(zip));
        File saved = new File(StoragePaths.getBookPath(StubServer.shared().fileUrl(zip)) + ".zip");
        tile.performClick();
        // Both conditions must hold at once. A half-written file fails sameBytes, so the wait goes
        // on until the whole zip is in place or the 10 s limit fails the test with the zip's name.
        assertTrue(zip + " not downloaded", Host.runUntil(() -> tile.findViewById(R.id.progress).getVisibility() == View.GONE
                && sameBytes(saved, served), 10000));
    }

    /** Picks the shelf's level at this position and waits for the tile of its first book. */
    private static View level(DSN_BookShelfActivity shelf, int position) {
        RecyclerView books = shelf.findViewById(R.id.book_list);
        // A level is picked only once the shelf has shown some tiles.
        assertTrue(Host.runUntil(() -> books.getChildCount() > 0, 10000));
        ListView levels = shelf.findViewById(R.id.level_list);
        // getChildAt counts visible rows, so the view passed here is the row at this position only
        // while the level list is scrolled to its top.
        levels.performItemClick(levels.getChildAt(position), position, levels.getItemIdAtPosition(position));
        // The level's books replace the old tiles, which lose their positions at once.
        assertTrue(Host.runUntil(() -> books.findViewHolderForAdapterPosition(0) != null
                && books.getChildAdapterPosition(books.getChildAt(books.getChildCount() - 1)) != RecyclerView.NO_POSITION, 10000));
        Host.settle(500);
        // Returns the item view now bound to position 0. Because RecyclerView reuses views, the
        // first test can check that a level switch hands back the same tile.
        return books.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Gives false, rather than throwing, when a does not exist yet or either read fails. Inside
     * runUntil this just means "keep waiting". Both files are read whole into memory.
     */
    private static boolean sameBytes(File a, File b) {
        try {
            return a.exists() && Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Walks the view tree depth first and adds every WebView whose most recent loadUrl, as
     * recorded by the Robolectric shadow, contains the script that adds the media-overlay-active
     * class. A WebView is tested before the ViewGroup case, so its own children are never walked.
     */
    private static void collectHighlighted(View view, Set<WebView> highlighted) {
        if (view instanceof WebView) {
            String url = Shadows.shadowOf((WebView) view).getLastLoadedUrl();
            // Only the latest URL is visible, so a WebView is caught only if a poll runs while
            // that script is still its last load. Once added, it stays in the set.
            if (url != null && url.contains("classList.add('media-overlay-active')")) {
                highlighted.add((WebView) view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectHighlighted(((ViewGroup) view).getChildAt(i), highlighted);
            }
        }
    }

    @Test
    public void tileDownloadsItsBookAfterLevelSwitchAndReaderReadsItToTheResult() throws IOException {
        DSN_BookShelfActivity shelf = openShelf();
        // The Princess level lists Princess Day first; the Frozen level, Hello Mickey, on the same tile.
        View tile = level(shelf, 2);
        download(tile, "dsn2.zip");
        // The same View object must come back at position 0 for the new level, so the next
        // download runs on a tile that already held dsn2.zip.
        assertSame(tile, level(shelf, 1));
        download(tile, "dsn1.zip");

        // A third tap on the tile, now that its book is downloaded, must start an activity rather
        // than another download.
        tile.performClick();
        // peekNextStartedActivity leaves the intent in place, so Host.follow can still open it.
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(shelf.getApplication()).peekNextStartedActivity() != null, 10000));
        DisneyEpubDisplayActivity reader = Host.follow(shelf, DisneyEpubDisplayActivity.class);
        // The title must be the level 1 book, not the dsn2.zip book that was downloaded earlier on
        // the same tile.
        assertEquals("Hello Mickey", ((TextView) reader.findViewById(com.mellerix.reader.R.id.title)).getText().toString());
        String folder = reader.getIntent().getStringExtra("folderpath");
        // The folderpath extra must point at the unpacked book; its first page's text confirms it
        // came from dsn1.zip.
        assertTrue(new String(Files.readAllBytes(new File(folder, "OEBPS/p1.xhtml").toPath()), "UTF-8").contains("Hello, I am Mickey."));

        // Each text lights up as its clip plays; a pause and resume mid-clip goes on with the book.
        View pager = reader.findViewById(com.mellerix.reader.R.id.pager);
        View pause = reader.findViewById(com.mellerix.reader.R.id.pause);
        // Identity-based, so each WebView counts once by reference however many polls catch it.
        Set<WebView> highlighted = Collections.newSetFromMap(new IdentityHashMap<>());
        assertTrue(Host.runUntil(() -> {
            collectHighlighted(pager, highlighted);
            return !highlighted.isEmpty();
        }, 10000));
        // Pause, then about 200 ms later tap the same button again to resume mid-clip.
        pause.performClick();
        Host.settle(200);
        pause.performClick();
        // Keeps collecting highlights until the reader finishes on its own. If the book never ends
        // after the resume, the 20 s limit fails with "the book stopped".
        assertTrue("the book stopped", Host.runUntil(() -> {
            collectHighlighted(pager, highlighted);
            return reader.isFinishing();
        }, 20000));
        // Exactly three distinct WebViews must have been caught highlighted over the whole
        // reading.
        assertEquals(3, highlighted.size());

        IslandResultActivity result = Host.follow(reader, IslandResultActivity.class);
        // Retry on the result screen must start the reader again. Its EpubReplayData's data must
        // equal the folder path the first reading used.
        result.findViewById(com.syridex.core.R.id.phonics_iv_retry).performClick();
        Intent again = Shadows.shadowOf(result).getNextStartedActivity();
        assertEquals(DisneyEpubDisplayActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(folder, ((EpubReplayData) again.getParcelableExtra("extra_data")).data);
    }

    @Test
    public void brokenBookClosesTheReaderAndNamesItsFolder() {
        DSN_BookShelfActivity shelf = openShelf();
        // The toys level lists Toy Box alone, whose zip holds no EPUB.
        View tile = level(shelf, 4);
        download(tile, "dsn_broken.zip");
        // A thread-safe list, so events added by the subscriber are safe to read on the test
        // thread whichever thread posts them.
        List<NameLevelEvent> events = new CopyOnWriteArrayList<>();
        // Subscribes before the tap, so an event posted while the reader fails is not missed.
        Disposable subscription = RxBus.getInstance().toObservable(NameLevelEvent.class).subscribe(events::add);
        tile.performClick();
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(shelf.getApplication()).peekNextStartedActivity() != null, 10000));
        DisneyEpubDisplayActivity reader = Host.follow(shelf, DisneyEpubDisplayActivity.class);
        // The reader must finish by itself, without any taps.
        assertTrue(Host.runUntil(reader::isFinishing, 10000));
        // Disposed before counting, so no later post can change the events checked below.
        subscription.dispose();
        // Exactly one NameLevelEvent. Its name must be the reader's folderpath extra and its level
        // 0.
        assertEquals(1, events.size());
        assertEquals(reader.getIntent().getStringExtra("folderpath"), events.get(0).name);
        assertEquals(0, events.get(0).level);
        // The failing reader starts nothing, unlike a finished book, which goes on to
        // IslandResultActivity.
        assertNull(Shadows.shadowOf(reader).getNextStartedActivity());
    }
}
