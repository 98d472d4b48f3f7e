/*
 * Plays the mole game of book 2 as a newly signed-up user. Moles come up with words in a grid and
 * go down again, so hit waits for a showing mole of the wanted word, taps it, and tries again if
 * the count did not move within a second. The won test hits cat, dog and cat. It then makes the
 * winning hit on a dog while a second dog is up, and a hit on that second dog after the win must
 * change nothing. The test also checks the success image, the words dialog, one recorded play and
 * the book's complete image in the menu. The other test pauses and resumes three times, then shows
 * that only the target word counts.
 */
package com.syridex.games.activity;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.games.GameIsland;
import com.syridex.games.GameResources;
import com.syridex.games.GameResources.DrawableResources;
import com.syridex.games.GameResources.IdResources;
import com.syridex.games.dialog.MoleResultDialog;
import com.syridex.games.dialog.WordsDialog;
import com.syridex.games.view.MoleView;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mole game of the second game book (data.json: book 2, game 201, cat and dog, 2 rounds). */
@RunWith(RobolectricTestRunner.class)
public class GameMoleActivityTest {

    /**
     * Waits up to 20 s for the ready overlay to be GONE before any hit.
     */
    private static GameMoleActivity start() {
        GameListActivity list = GameIsland.openBook("Pet Park");
        GameMoleActivity game = GameIsland.play(list, 201, GameMoleActivity.class).get();
        assertTrue("ready, go", Host.runUntil(() -> game.findViewById(IdResources.ready_layout).getVisibility() == View.GONE, 20000));
        return game;
    }

    private static String target(GameMoleActivity game) {
        return ((TextView) game.findViewById(IdResources.mole_target)).getText().toString();
    }

    /**
     * True for a MoleView that is showing and whose word label reads exactly this word.
     */
    private static boolean up(View v, String word) {
        return v instanceof MoleView && ((MoleView) v).isShowing()
                && word.contentEquals(((TextView) v.findViewById(GameResources.id.mole_word)).getText());
    }

    /** Hits a mole that is up with this word (or, with `other`, any other word); again if it got away. */
    private static void hit(GameMoleActivity game, String word, boolean other) {
        ViewGroup grid = game.findViewById(IdResources.mole_grid);
        String before = target(game);
        // A one-element array, because the lambda cannot assign a local; the found mole is written
        // into it.
        View[] mole = new View[1];
        // Up to 5 tries; each waits up to 10 s for a showing mole whose word matches when other is
        // false, or differs when other is true (other != match).
        for (int tries = 0; tries < 5; tries++) {
            assertTrue("no mole with " + word, Host.runUntil(() -> (mole[0] = Screen.find(grid, v -> v instanceof MoleView
                    && ((MoleView) v).isShowing() && other != word.contentEquals(
                    ((TextView) v.findViewById(GameResources.id.mole_word)).getText()))) != null, 10000));
            GameIsland.tapCell(mole[0]);
            // After the tap, waits until the target text changes or a second of the looper clock
            // passes; a right hit changes it, so no change means the mole went down first.
            long due = SystemClock.uptimeMillis() + 1000;
            Host.runUntil(() -> !before.equals(target(game)) || SystemClock.uptimeMillis() > due, 30000);
            // A wrong-word hit is not expected to move the count, so one tap is enough; a right
            // hit returns once the count moved, and 500 ms more lets the hit settle.
            if (other || !before.equals(target(game))) {
                GameIsland.pass(500);
                return;
            }
        }
        throw new AssertionError("every mole got away");
    }

    @Test
    public void wonFromTheIslandIsRecordedAndTheBookShowsComplete() {
        Accounts.signUp();
        GameMoleActivity game = start();
        assertEquals("0/4", target(game));
        // Three hits bring the count to "3/4", with no result dialog before each.
        String[] targets = {"cat", "dog", "cat"};
        for (int i = 0; i < targets.length; i++) {
            assertFalse("a result before the target count", Host.latestDialog() instanceof MoleResultDialog);
            hit(game, targets[i], false);
            assertEquals((i + 1) + "/4", target(game));
        }
        // The win on a "dog" mole while another has just come up: that one, hit before the result, doesn't count.
        ViewGroup holes = game.findViewById(IdResources.mole_grid);
        List<View> dogs = new ArrayList<>();
        // While still at "3/4" (at most 5 tries): drops dogs that went down and adds newly shown
        // ones, stopping once a dog was already up and another came up. It then taps the older
        // dog, dogs.get(0), and waits 400 ms; if that mole got away, the count is still "3/4" and
        // the loop tries again.
        for (int tries = 0; tries < 5 && "3/4".equals(target(game)); tries++) {
            dogs.clear();
            assertTrue(Host.runUntil(() -> {
                dogs.removeIf(v -> !up(v, "dog"));
                int before = dogs.size();
                Screen.find(holes, v -> {
                    if (up(v, "dog") && !dogs.contains(v)) {
                        dogs.add(v);
                    }
                    return false;
                });
                return before > 0 && dogs.size() > before;
            }, 30000));
            GameIsland.tapCell(dogs.get(0));
            GameIsland.pass(400);
        }
        assertEquals("4/4", target(game));
        // The newest dog, still up after the win, is hit; the count must stay "4/4".
        GameIsland.tapCell(dogs.get(dogs.size() - 1));
        GameIsland.pass(500);
        assertEquals("4/4", target(game));
        assertTrue(Host.runUntil(() -> Host.latestDialog() instanceof MoleResultDialog, 10000));
        Dialog result = Host.latestDialog();
        // The result image is identified by the resource id it was created from.
        assertEquals(DrawableResources.game_mole_result_success, Shadows.shadowOf(
                ((ImageView) result.findViewById(IdResources.result_mole)).getDrawable()).getCreatedFromResId());
        result.findViewById(IdResources.action_next).performClick();
        Dialog words = Host.latestDialog();
        assertTrue(words instanceof WordsDialog);
        ViewGroup grid = words.findViewById(IdResources.game_words_grid);
        assertTrue(Host.runUntil(() -> Screen.text(grid, "cat") != null && Screen.text(grid, "dog") != null, 5000));
        words.findViewById(IdResources.game_word_dialog_close).performClick();
        assertTrue(Host.runUntil(game::isFinishing, 1000));

        // One play is recorded, and the reopened menu's book cell must switch to the complete
        // image.
        assertTrue(Host.runUntil(() -> GameIsland.plays(2, 201) == 1, 5000));
        GameMainActivity menu = GameIsland.openMenu();
        assertTrue(Host.runUntil(() -> DrawableResources.game_level_image_complete == Shadows.shadowOf(((ImageView)
                GameIsland.book(menu, "Pet Park").findViewById(IdResources.game_menu_img)).getDrawable()).getCreatedFromResId(), 5000));
    }

    @Test
    public void molesStillComeAfterPausesAndOnlyTheTargetWordCounts() {
        Accounts.signUp();
        GameMoleActivity game = start();
        // Pause and go on three times as the first mole is due.
        View action = game.findViewById(IdResources.btn_action);
        // Two clicks per round, pause then go on, so the game ends running.
        for (int i = 0; i < 3; i++) {
            action.performClick();
            action.performClick();
        }
        // With other set, a non-cat mole is hit and the count stays "0/4"; finding moles at all
        // shows they still come after the pauses.
        hit(game, "cat", true);
        assertEquals("0/4", target(game));
        hit(game, "cat", false);
        assertEquals("1/4", target(game));
        assertFalse(Host.latestDialog() instanceof MoleResultDialog);
    }
}
