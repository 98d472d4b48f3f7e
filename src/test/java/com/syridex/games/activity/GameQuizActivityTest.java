/*
 * Plays the quiz, game 102 of book 1, as a newly signed-up user. answer taps an option by its text
 * and waits out the answer display. close goes from the result dialog to the statement dialog,
 * checks its right and wrong counts, and leaves by the given button, after which the activity must
 * be finishing. The tests cover a passed quiz from the island, recorded once and marked in the
 * book list, and the marks of a wrong answer. They also cover recreation on turning to portrait,
 * and a plan task quiz started directly with extra_data and task_id whose CountEvent fires only
 * when passed.
 */
package com.syridex.games.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.reflect.TypeToken;
import com.syridex.event.RxBus;
import com.syridex.games.GameResources;
import com.syridex.games.bean.Games;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.rx.event.CountEvent;

import com.syridex.games.GameResources.IdResources;
import com.syridex.games.GameIsland;
import com.syridex.games.dialog.QuizResultDialog;
import com.syridex.games.dialog.QuizStatementDialog;
import com.syridex.games.view.QuizTargetView;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The quiz of the first game book (data.json: book 1, game 102, two questions, goal 2). */
@RunWith(RobolectricTestRunner.class)
public class GameQuizActivityTest {

    /** The option showing this text. */
    private static View option(GameQuizActivity quiz, String text) {
        // Finds the view with this text among the options, then climbs to the enclosing
        // QuizTargetView, which holds the option's result mark; the loop expects such an option to
        // exist.
        View option = Screen.text(quiz.findViewById(IdResources.quiz_potions_layout), text);
        while (!(option instanceof QuizTargetView)) {
            option = (View) option.getParent();
        }
        return option;
    }

    /** Taps the option showing this text and waits out the answer's display. */
    private static void answer(GameQuizActivity quiz, String text) {
        option(quiz, text).performClick();
        // 3600 ms covers the display of the answer before the next question or the result.
        GameIsland.pass(3600);
    }

    private static int mark(GameQuizActivity quiz, String text) {
        ImageView mark = option(quiz, text).findViewById(GameResources.id.question_result);
        // The mark is identified by the resource id its drawable was created from.
        return Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static String shown(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Through the result dialog to the statement; checks its counts and leaves by the given button. */
    private static void close(GameQuizActivity quiz, int correct, int wrong, int button) {
        assertTrue(Host.latestDialog() instanceof QuizResultDialog);
        // tagtosee leads from the result to the statement dialog.
        Host.latestDialog().findViewById(IdResources.tagtosee).performClick();
        Dialog statement = Host.latestDialog();
        assertTrue(statement instanceof QuizStatementDialog);
        assertEquals(String.valueOf(correct), shown(statement, IdResources.correct_count));
        assertEquals(String.valueOf(wrong), shown(statement, IdResources.wrong_count));
        statement.findViewById(button).performClick();
        // 100 ms lets the button's close take effect before isFinishing is checked.
        GameIsland.pass(100);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void passedQuizFromTheIslandIsRecordedAndShowsItsPassMark() {
        Accounts.signUp();
        GameListActivity list = GameIsland.openBook("Fruit Farm");
        GameQuizActivity quiz = GameIsland.play(list, 102, GameQuizActivity.class).get();
        assertEquals("Which one is a fruit?", ((TextView) quiz.findViewById(IdResources.game_quiz_question)).getText().toString());
        // "1/2" is question one of two; after the first answer it reads "2/2".
        assertEquals("1/2", ((TextView) quiz.findViewById(IdResources.quiz_progress)).getText().toString());
        answer(quiz, "apple");
        assertEquals("2/2", ((TextView) quiz.findViewById(IdResources.quiz_progress)).getText().toString());
        // On the second question dog is the right answer, so this run counts 2 right and 0 wrong.
        answer(quiz, "dog");
        close(quiz, 2, 0, IdResources.next);

        assertTrue(Host.runUntil(() -> GameIsland.plays(1, 102) == 1, 5000));
        GameListActivity again = GameIsland.openBook("Fruit Farm");
        // The pass mark must show on game 102, and stay GONE on game 101, which was not played.
        assertTrue(Host.runUntil(() -> GameIsland.game(again, 102).findViewById(IdResources.game_pass).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, GameIsland.game(again, 101).findViewById(IdResources.game_pass).getVisibility());
    }

    @Test
    public void aWrongAnswerIsMarkedAndCounted() {
        Accounts.signUp();
        GameQuizActivity quiz = GameIsland.play(GameIsland.openBook("Fruit Farm"), 102, GameQuizActivity.class).get();
        // The marks are read right after the tap: wrong on the chosen dog, and right on apple, the
        // correct option, which is revealed too.
        option(quiz, "dog").performClick();
        assertEquals(GameResources.drawable.label_wrong, mark(quiz, "dog"));
        assertEquals(GameResources.drawable.label_right, mark(quiz, "apple"));
        GameIsland.pass(3600);
        // dog is right on the second question, giving 1 right and 1 wrong, left by dialog_close.
        answer(quiz, "dog");
        close(quiz, 1, 1, IdResources.dialog_close);
    }

    @Test
    public void turnedToPortraitTheQuizIsRecreated() {
        Accounts.signUp();
        ActivityController<GameQuizActivity> controller = GameIsland.play(GameIsland.openBook("Fruit Farm"), 102, GameQuizActivity.class);
        // "+port" adds the portrait qualifier; recreate rebuilds the activity under it, and the
        // new instance must not finish itself.
        RuntimeEnvironment.setQualifiers("+port");
        controller.recreate();
        assertFalse(controller.get().isFinishing());
    }

    /** The pass mark: half the goal right. A plan task's quiz (started as the plan starts it) counts once when passed. */
    @Test
    public void aTaskQuizCountsOnceWhenHalfItsGoalIsRight() {
        Accounts.signUp();
        // Book 1's game list is fetched, and its second game goes in as extra_data along with
        // task_id 77, as the plan would start it.
        Games games = Accounts.call(ApiRequest.create(1, ApiConfig.BASE_URL), new TypeToken<Games>() {}.getType(),
                "action", "game_list", "id", "1");
        Intent task = new Intent(RuntimeEnvironment.getApplication(), GameQuizActivity.class)
                .putExtra("extra_data", games.getGame().get(1)).putExtra("task_id", 77);
        List<Integer> counted = new ArrayList<>();
        // Collects the count of every CountEvent; the subscription is disposed at the end.
        Disposable counts = RxBus.getInstance().toObservable(CountEvent.class).subscribe(e -> counted.add(e.count));

        GameQuizActivity failed = Robolectric.buildActivity(GameQuizActivity.class, task).setup().get();
        answer(failed, "dog");
        answer(failed, "cat");
        // 0 of 2 right is below half of the goal of 2, so no event is sent.
        close(failed, 0, 2, IdResources.next);
        assertEquals(Collections.emptyList(), counted);

        GameQuizActivity passed = Robolectric.buildActivity(GameQuizActivity.class, task).setup().get();
        answer(passed, "apple");
        answer(passed, "cat");
        close(passed, 1, 1, IdResources.next);
        // 1 of 2 right is exactly half the goal, so one event is sent, carrying task id 77.
        assertEquals(Collections.singletonList(77), counted);
        counts.dispose();
    }
}
