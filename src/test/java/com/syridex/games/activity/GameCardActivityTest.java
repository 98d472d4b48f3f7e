/*
 * Plays the memory game from the island as a newly signed-up user. In a won game every equal-word
 * pair is tapped, the result dialog shows its tip and exactly one play is recorded. The clock, the
 * result and the play count then stay fixed through a pause, a resume and an idle past the 60 s
 * time. The next button leads to a words dialog of the game's two words, whose close finishes the
 * screen. In a lost game time runs out and nothing is recorded, and retry resets clock, count and
 * cards in the same activity. A third test shows that a mismatched pair turns back and a matched
 * pair leaves the board.
 */
package com.syridex.games.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syridex.games.GameIsland;
import com.syridex.games.GameResources.IdResources;
import com.syridex.games.dialog.GameCardResultDialog;
import com.syridex.games.dialog.WordsDialog;
import com.syridex.games.view.CardView;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The memory game of the first game book (data.json: book 1, game 101, apple and sun, 60 s). */
@RunWith(RobolectricTestRunner.class)
public class GameCardActivityTest {

    /**
     * One CardView is searched inside each grid child, so the list follows grid order.
     */
    private static List<CardView> cards(GameCardActivity game) {
        List<CardView> cards = new ArrayList<>();
        ViewGroup grid = game.findViewById(IdResources.game_card_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            cards.add((CardView) Screen.find(grid.getChildAt(i), v -> v instanceof CardView));
        }
        return cards;
    }

    private static String text(GameCardActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 20 s for the ready overlay to be GONE; the tests tap cards only after that.
     */
    private static ActivityController<GameCardActivity> start() {
        GameListActivity list = GameIsland.openBook("Fruit Farm");
        ActivityController<GameCardActivity> game = GameIsland.play(list, 101, GameCardActivity.class);
        assertTrue("ready, go", Host.runUntil(() -> game.get().findViewById(IdResources.ready_layout).getVisibility() == View.GONE, 20000));
        return game;
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task due in that span,
     * so the game's timers fire without real waiting.
     */
    private static void idle(int seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void wonFromTheIslandIsRecordedOnceAndReviewsItsWords() {
        Accounts.signUp();
        ActivityController<GameCardActivity> controller = start();
        GameCardActivity game = controller.get();
        List<CardView> cards = cards(game);
        // Four cards: two words, each on two cards.
        assertEquals(4, cards.size());
        assertEquals("0/4", text(game, IdResources.game_target_num));
        // For each card still in state 0, finds the other card of its word in state 0, taps both,
        // then lets 1200 ms pass so the pair's flip and check finish before the next taps.
        for (CardView first : cards) {
            if (first.getState() != 0) {
                continue;
            }
            for (CardView second : cards) {
                if (second != first && second.getState() == 0 && second.word.getWord().equals(first.word.getWord())) {
                    GameIsland.tapCell(first);
                    GameIsland.tapCell(second);
                    GameIsland.pass(1200);
                }
            }
        }
        // The count rises by 2 per matched pair, so both pairs give "4/4" (one pair gives "2/4",
        // as the third test checks).
        assertEquals("4/4", text(game, IdResources.game_target_num));
        Dialog result = Host.latestDialog();
        assertTrue(result instanceof GameCardResultDialog);
        assertEquals("棒极了", ((TextView) result.findViewById(IdResources.game_tip)).getText().toString());
        // Polled, because the play is recorded some time after the dialog appears.
        assertTrue(Host.runUntil(() -> GameIsland.plays(1, 101) == 1, 5000));

        // The clock stops at the win: left open past the game's time (the screen off and on meanwhile),
        // the result stays the only one.
        String time = text(game, IdResources.game_time);
        // The pause, resume, 61 s idle and 500 ms settle go past the game's 60 s; the same time
        // text, the same dialog instance and a single play show the timer did not run on.
        controller.pause().resume();
        idle(61);
        Host.settle(500);
        assertEquals(time, text(game, IdResources.game_time));
        assertSame(result, Host.latestDialog());
        assertEquals(1, GameIsland.plays(1, 101));

        result.findViewById(IdResources.game_btn_next).performClick();
        Dialog words = Host.latestDialog();
        assertTrue(words instanceof WordsDialog);
        ViewGroup grid = words.findViewById(IdResources.game_words_grid);
        // Two children, one per word: apple and sun.
        assertTrue(Host.runUntil(() -> grid.getChildCount() == 2, 5000));
        assertTrue(Screen.text(grid, "apple") != null && Screen.text(grid, "sun") != null);
        words.findViewById(IdResources.game_word_dialog_close).performClick();
        assertTrue(Host.runUntil(game::isFinishing, 1000));
    }

    @Test
    public void lostOnTheClockIsNotRecordedAndRetryStartsAgain() {
        Accounts.signUp();
        ActivityController<GameCardActivity> controller = start();
        GameCardActivity game = controller.get();
        // One card tapped and nothing matched, then 61 s passes, so time runs out.
        GameIsland.tapCell(cards(game).get(0));
        idle(61);
        Dialog result = Host.latestDialog();
        assertTrue(result instanceof GameCardResultDialog);
        assertEquals("加油", ((TextView) result.findViewById(IdResources.game_tip)).getText().toString());
        // The countdown, which starts at "01:00", stands at "00:01" after running out.
        assertEquals("00:01", text(game, IdResources.game_time));
        // The clock stands after the loss, though the screen is paused and resumed.
        controller.pause().resume();
        idle(3);
        assertEquals("00:01", text(game, IdResources.game_time));

        // Retry starts the game again; singleTop and on top, it is paused, given the intent, resumed.
        result.findViewById(IdResources.game_btn_next).performClick();
        assertTrue(!result.isShowing());
        // getNextStartedActivity hands over the intent the retry started, so the same instance
        // must reset to "01:00", "0/4" and all cards in state 0.
        controller.pause().newIntent(Shadows.shadowOf(game).getNextStartedActivity()).resume();
        assertEquals("01:00", text(game, IdResources.game_time));
        assertEquals("0/4", text(game, IdResources.game_target_num));
        assertTrue(Host.runUntil(() -> game.findViewById(IdResources.ready_layout).getVisibility() == View.GONE, 20000));
        for (CardView card : cards(game)) {
            assertEquals(0, card.getState());
        }
        idle(61);
        Dialog again = Host.latestDialog();
        // The second loss shows a new dialog, not the old one shown again.
        assertTrue(again != result && again.isShowing());
        again.findViewById(IdResources.game_result_close).performClick();
        assertTrue(Host.runUntil(game::isFinishing, 1000));
        // Neither the loss nor the retry's loss adds a play.
        assertEquals(0, GameIsland.plays(1, 101));
    }

    @Test
    public void twoCardsOfOneWordPairAndTwoOfOthersTurnBack() {
        Accounts.signUp();
        GameCardActivity game = start().get();
        List<CardView> cards = cards(game);
        CardView first = cards.get(0);
        CardView same = null;
        CardView other = null;
        // With two cards per word, exactly one other card shares first's word and goes to same;
        // other ends as the last differing card.
        for (CardView card : cards.subList(1, cards.size())) {
            if (card.word.getWord().equals(first.word.getWord())) {
                same = card;
            } else {
                other = card;
            }
        }
        GameIsland.tapCell(first);
        GameIsland.tapCell(other);
        GameIsland.pass(1200);
        // After a mismatch both cards are back in state 0 and the count is unchanged.
        assertEquals(0, first.getState());
        assertEquals(0, other.getState());
        assertEquals("0/4", text(game, IdResources.game_target_num));

        GameIsland.tapCell(first);
        GameIsland.tapCell(same);
        GameIsland.pass(1200);
        // After a match, first is in state 2 and its partner is INVISIBLE, hidden but still
        // holding its place, while the other card is untouched.
        assertEquals(2, first.getState());
        assertEquals(View.INVISIBLE, same.getVisibility());
        assertEquals(0, other.getState());
        assertEquals("2/4", text(game, IdResources.game_target_num));
    }
}
