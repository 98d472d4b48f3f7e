package com.syridex.games.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syridex.games.GameResources.IdResources;
import com.syridex.games.GameIsland;
import com.syridex.games.dialog.QuizResultDialog;
import com.syridex.games.dialog.QuizStatementDialog;
import com.syridex.games.view.QuizTargetView;
import com.syridex.host.Accounts;
import com.syridex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The quiz of the first game book (data.json: book 1, game 102, two questions, goal 2). */
@RunWith(RobolectricTestRunner.class)
public class GameQuizActivityTest {

    /** Taps the option showing this text and waits out the answer's display. */
    private static void answer(GameQuizActivity quiz, String option) {
        ViewGroup options = quiz.findViewById(IdResources.quiz_potions_layout);
        View tapped = GameIsland.text(options, option);
        while (!(tapped instanceof QuizTargetView)) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        Host.settle(3600);
    }

    private static String shown(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void passedQuizFromTheIslandIsRecordedAndShowsItsPassMark() {
        Accounts.signUp();
        GameListActivity list = GameIsland.openBook("Fruit Farm");
        GameQuizActivity quiz = GameIsland.play(list, 102, GameQuizActivity.class).get();
        assertEquals("Which one is a fruit?", ((TextView) quiz.findViewById(IdResources.game_quiz_question)).getText().toString());
        assertEquals("1/2", ((TextView) quiz.findViewById(IdResources.quiz_progress)).getText().toString());
        answer(quiz, "apple");
        assertEquals("2/2", ((TextView) quiz.findViewById(IdResources.quiz_progress)).getText().toString());
        answer(quiz, "dog");

        assertTrue(Host.latestDialog() instanceof QuizResultDialog);
        Host.latestDialog().findViewById(IdResources.tagtosee).performClick();
        android.app.Dialog statement = Host.latestDialog();
        assertTrue(statement instanceof QuizStatementDialog);
        assertEquals("2", shown(statement, IdResources.correct_count));
        assertEquals("0", shown(statement, IdResources.wrong_count));
        statement.findViewById(IdResources.next).performClick();
        assertTrue(quiz.isFinishing());

        assertTrue(Host.runUntil(() -> GameIsland.plays(1, 102) == 1, 5000));
        GameListActivity again = GameIsland.openBook("Fruit Farm");
        assertTrue(Host.runUntil(() -> GameIsland.game(again, 102).findViewById(IdResources.game_pass).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, GameIsland.game(again, 101).findViewById(IdResources.game_pass).getVisibility());
    }
}
