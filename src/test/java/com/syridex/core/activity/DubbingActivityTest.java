/*
 * Reaches DubbingActivity from two picture-book shelves and feeds recogniser results to a sentence
 * row. It then checks the row's score, each word's colour and the score the server stores. The
 * guided-reading case finds book 11 and reads "apple". The Disney case downloads and opens the
 * first book, scores a right, a partly right and a wrong answer, then closes read-along so that
 * the reader finishes and the result screen's retry reopens it with the same title.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.R;
import com.syridex.core.bean.RawBook;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.mellerix.reader.DisneyEpubDisplayActivity;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.picbook.activity.DSN_BookShelfActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;
import com.syridex.picbook.ui.RoundProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read-along from the main screen: what the recogniser heard of a sentence scores and colours its words. */
@RunWith(RobolectricTestRunner.class)
public class DubbingActivityTest {
    /**
     * Colour of a word that was heard; RED marks a word that was not, in the form colours returns.
     */
    private static final String GREEN = "#009944";
    private static final String RED = "#e60012";

    /** Taps the row's record button; the recogniser hears `said`; returns the row. */
    private static View record(DubbingActivity dubbing, int position, String said) {
        RecyclerView list = dubbing.findViewById(R.id.sentence_list);
        // The row's text area is tapped and given 100 ms before recording, and the row is looked
        // up again afterwards in case its view was rebound.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_textArea).performClick();
        Host.settle(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(R.id.btn_record).performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Each recording must ask for en-us.
        assertEquals("en-us", recognizer.getLastRecognizerIntent().getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnEndOfSpeech();
        recognizer.triggerOnResults(results);
        return row;
    }

    private static String score(View row) {
        return ((TextView) row.findViewById(R.id.tv_score)).getText().toString();
    }

    private static List<String> colours(View row) {
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tv_en)).getText();
        List<String> colours = new ArrayList<>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Masking drops the alpha byte, and %06x pads to six lower-case digits, so 0xff009944
            // gives "#009944" and matches GREEN.
            colours.add(String.format("#%06x", span.getForegroundColor() & 0xffffff));
        }
        return colours;
    }

    /** The score the server's stand-in holds for the sentence, as the book's quiz data shows it. */
    private static int storedScore(String url, String action, String key, String book, String sentence) {
        // Fetches the book as the server now holds it and walks every page's quizzes, returning
        // the score of the first quiz whose English text equals the sentence; a sentence found in
        // no quiz fails the test.
        RawBook raw = Accounts.call(ApiRequest.create(1, url), new TypeToken<RawBook>() {}.getType(), "action", action, key, book);
        for (RawBook.QuizData page : raw.quiz_data) {
            for (RawBook.QuizData.PageQuiz quiz : page.page_quiz) {
                if (quiz.en.equals(sentence)) {
                    return quiz.score;
                }
            }
        }
        throw new AssertionError("no quiz " + sentence);
    }

    @Test
    public void guidedReadingPageScoresWhatWasHeardAndStoresIt() {
        Accounts.signUp();
        JZ_BookShelfActivity shelf = Host.island(5, JZ_BookShelfActivity.class);
        RecyclerView books = shelf.findViewById(com.syridex.picbook.R.id.book_list);
        // The tile of "My Fruit" (book 11), whose first page reads "apple".
        assertTrue(Host.runUntil(() -> {
            // Clicks each visible tile and peeks at the intent it started. When its "book" extra
            // is "11", that intent is left for Host.follow; otherwise it is taken off, so the next
            // tile's intent is the one peeked.
            for (int i = 0; i < books.getChildCount(); i++) {
                books.getChildAt(i).performClick();
                Intent opened = shadowOf(shelf).peekNextStartedActivity();
                if ("11".equals(opened.getStringExtra("book"))) {
                    return true;
                }
                shadowOf(shelf).getNextStartedActivity();
            }
            return false;
        }, 10000));
        BookDetailActivity book = Host.follow(shelf, BookDetailActivity.class);
        View dubbingButton = book.findViewById(com.syridex.picbook.R.id.btn_dubbing);
        // Waits up to 10 seconds for the dubbing button to be shown before tapping it.
        assertTrue(Host.runUntil(dubbingButton::isShown, 10000));
        dubbingButton.performClick();
        DubbingActivity dubbing = Host.follow(book, DubbingActivity.class);
        Host.settle(1000);

        View row = record(dubbing, 0, "apple");
        // A heard one-word sentence scores 90, with its single word green.
        assertEquals("90", score(row));
        assertEquals(Arrays.asList(GREEN), colours(row));
        // The stored score is polled, since it can reach the server after the screen shows it.
        assertTrue(Host.runUntil(() -> storedScore(ApiConfig.BOOK_URL, "get_book", "book", "11", "apple") == 90, 10000));
    }

    @Test
    public void disneyQuizPageScoresRightPartlyAndWrongAnswersAndTheResultReopensTheReader() {
        Accounts.signUp();
        DSN_BookShelfActivity shelf = Host.island(4, DSN_BookShelfActivity.class);
        RecyclerView books = shelf.findViewById(com.syridex.picbook.R.id.book_list);
        Host.settle(1000);
        // A tile's first tap downloads its book, the next one opens it.
        View tile = books.getChildAt(0);
        RoundProgressBar progress = tile.findViewById(com.syridex.picbook.R.id.progress);
        tile.performClick();
        // Done once the bar reads 100 and has been hidden.
        assertTrue(Host.runUntil(() -> progress.getProgress() == 100 && progress.getVisibility() == View.GONE, 10000));
        tile.performClick();
        assertTrue(Host.runUntil(() -> shadowOf(shelf).peekNextStartedActivity() != null, 10000));
        // The id extra is kept for looking up the book's quiz scores later.
        String bookId = shadowOf(shelf).peekNextStartedActivity().getStringExtra("id");
        DisneyEpubDisplayActivity reader = Host.follow(shelf, DisneyEpubDisplayActivity.class);
        String title = ((TextView) reader.findViewById(com.mellerix.reader.R.id.title)).getText().toString();

        // Read-along opens on the first page that has quizzes after the cover.
        View dubbingButton = reader.findViewById(com.mellerix.reader.R.id.dubbing);
        assertTrue(Host.runUntil(dubbingButton::isShown, 20000));
        dubbingButton.performClick();
        DubbingActivity dubbing = Host.follow(reader, DubbingActivity.class);
        Host.settle(1000);
        RecyclerView list = dubbing.findViewById(R.id.sentence_list);
        String sentence = ((TextView) list.getChildAt(0).findViewById(R.id.tv_en)).getText().toString();
        int words = sentence.split("[^a-zA-Z0-9'-]+").length;
        String first = sentence.split("[^a-zA-Z0-9'-]+")[0];
        // Expected colours when only the first word is heard: green first, then red for every
        // other word.
        List<String> partly = new ArrayList<>(Collections.nCopies(words, RED));
        partly.set(0, GREEN);
        // Heard words score 4.5 of 5, the others 1: one word heard of three or four gives 60.
        Object[][] answers = {
                {sentence, "90", Collections.nCopies(words, GREEN)},
                {"well " + first, "60", partly},
                {"banana", "40", Collections.nCopies(words, RED)}};
        for (Object[] answer : answers) {
            View row = record(dubbing, 0, (String) answer[0]);
            assertEquals(answer[1], score(row));
            assertEquals(answer[2], colours(row));
            // Held in its own local so the polling lambda below can read it.
            int shown = Integer.parseInt(score(row));
            assertTrue(Host.runUntil(() -> storedScore(ApiConfig.API_URL, "begin_disney_quiz", "id", bookId, sentence) == shown, 10000));
        }

        // Closing read-along must make the reader finish within 30 seconds and start the result
        // screen.
        dubbing.findViewById(R.id.btn_close).performClick();
        assertTrue(Host.runUntil(reader::isFinishing, 30000));
        IslandResultActivity result = Host.follow(reader, IslandResultActivity.class);
        // Retry opens the reader again on the same book, which must still be open after starting.
        result.findViewById(R.id.phonics_iv_retry).performClick();
        DisneyEpubDisplayActivity again = Host.follow(result, DisneyEpubDisplayActivity.class);
        assertEquals(title, ((TextView) again.findViewById(com.mellerix.reader.R.id.title)).getText().toString());
        assertFalse(again.isFinishing());
    }
}
