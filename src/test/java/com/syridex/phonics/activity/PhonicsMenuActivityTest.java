/*
 * Downloads and unpacks a phonics letter group, then plays its word game. Each word is played by
 * dragging letter cards with synthetic touch events. Cards are told apart from the other children
 * by their Rect tag, which holds each card's home, and a card is draggable while a boolean tag is
 * set. Native graphics mode and manual frame drawing let the cards' settle animations actually
 * run. Visibility is forced on the word screen's window, and the game must end by finishing the
 * activity after both words.
 */
package com.syridex.phonics.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;
import com.syridex.phonics.R;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.cache.PhonicsFileCache;
import com.syridex.phonics.view.AbcItemView;
import com.syridex.phonics.view.PhonicsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The phonics island: a unit's letter group downloaded and unpacked, then its words spelled by dragging letters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhonicsMenuActivityTest {

    /** The game's letter cards: PhonicsView's children after its icon, islands and picture. */
    private static List<View> cards(PhonicsView game) {
        // Only children whose tag is a Rect count as cards; the tag is the spot where the card
        // belongs.
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < game.getChildCount(); i++) {
            if (game.getChildAt(i).getTag() instanceof Rect) {
                cards.add(game.getChildAt(i));
            }
        }
        return cards;
    }

    private static boolean draggable(View card) {
        // A card counts as draggable only while its capture tag is exactly Boolean.TRUE, so a
        // missing tag counts as not draggable.
        return Boolean.TRUE.equals(card.getTag(R.string.phonics_key_capture));
    }

    /** A finger takes the card and lets it go with its top left corner at (left, top). */
    private static void drag(PhonicsView game, View card, int left, int top) {
        // The finger grabs the card's centre. The move uses the same offset the top-left corner
        // needs: a card at left 100 dropped at left 400 moves the finger by dx 300.
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        // All three events share the same down time, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        float dx = left - card.getLeft();
        float dy = top - card.getTop();
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void aGroupDownloadsUnpacksAndItsWordsAreSpelledByDragging() {
        // Frames come as the clock moves, as on a phone (Robolectric's Choreographer would move the
        // clock ahead for each frame an animation asks for).
        ShadowChoreographer.setPaused(true);
        Accounts.signUp();
        // The phonics menu is reached as island 3.
        PhonicsMenuActivity menu = Host.island(3, PhonicsMenuActivity.class);
        Screen.tap(menu, "Unit 1");
        PhonicsUnitActivity unit = Host.follow(menu, PhonicsUnitActivity.class);

        LinearLayout tiles = unit.findViewById(R.id.phonics_ll_abcs);
        // Unit 1 shows two letter groups; the first one is the one downloaded.
        assertTrue(Host.runUntil(() -> tiles.getChildCount() == 2, 10000));
        AbcItemView tile = (AbcItemView) tiles.getChildAt(0);
        MenuItem group = (MenuItem) tile.getTag();
        // Tapping a not-yet-downloaded tile starts the download at once, then the wait covers the
        // unpacking.
        assertEquals(AbcItemView.STATE_DOWNLOAD, tile.getState());
        tile.performClick();
        assertEquals(AbcItemView.STATE_DOWNLOADING, tile.getState());
        assertTrue(Host.runUntil(() -> tile.getState() == AbcItemView.STATE_DOWNLOADED, 10000));
        // Unpacked images and audio lie under the unit's folder, and the downloaded zip is gone
        // once unpacked.
        String dir = PhonicsFileCache.getInstance().unitDir(group.dataUrl);
        assertTrue(new File(dir, "abc/1/img/c.png").isFile());
        assertTrue(new File(dir, "word/2/audio/cat.ogg").isFile());
        assertFalse(new File(PhonicsFileCache.getInstance().zipPath(String.valueOf(group.id))).exists());

        // Tapping a tile that has already been downloaded opens its word game instead of
        // downloading again.
        tile.performClick();
        PhonicsWordActivity word = Host.follow(unit, PhonicsWordActivity.class);
        PhonicsView game = word.findViewById(R.id.phonics_view);
        // Android shows a resumed activity's window; Robolectric leaves it hidden (its ViewRootImpl
        // not app-visible), and Fresco loads no card picture into a hidden window.
        Host.settle(50);
        // Called after settling, so the window exists before it is marked visible.
        word.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        TextView index = word.findViewById(R.id.phonics_tv_index);
        // A word's cards appear only once its index is shown and all three cards are draggable.
        // The check repeats for the second word after the first is spelled.
        for (String shown : new String[] {"1/2", "2/2"}) {
            assertTrue(Host.runUntil(() -> shown.contentEquals(index.getText()) && cards(game).size() == 3
                    && cards(game).stream().allMatch(PhonicsMenuActivityTest::draggable), 20000));
            List<View> cards = cards(game);
            // A card dropped on another letter's island is refused: it goes back below the row.
            Rect last = (Rect) cards.get(2).getTag();
            drag(game, cards.get(0), last.left, last.top);
            // The card settles back over the frames Android draws; the test draws them.
            Canvas frame = new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888));
            assertTrue(Host.runUntil(() -> {
                word.getWindow().getDecorView().draw(frame);
                // The refused card must come to rest below the island it was dropped on.
                return cards.get(0).getTop() > last.bottom;
            }, 5000));
            // A refused card stays draggable.
            assertTrue(draggable(cards.get(0)));
            // The refused card may now lie under another one, so the topmost cards go home first.
            for (int i = cards.size() - 1; i >= 0; i--) {
                View card = cards.get(i);
                Rect home = (Rect) card.getTag();
                drag(game, card, home.left, home.top);
                assertFalse(draggable(card));
            }
        }
        // The game finishes the activity after the second word is spelled.
        assertTrue(Host.runUntil(word::isFinishing, 20000));
    }
}
