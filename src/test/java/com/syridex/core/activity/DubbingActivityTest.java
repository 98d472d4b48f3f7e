package com.syridex.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.R;
import com.syridex.core.bean.RawBook;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Read-along from the main screen: what the recogniser heard of a sentence scores and colours its words. */
@RunWith(RobolectricTestRunner.class)
public class DubbingActivityTest {
    private static final String GREEN = "#009944";
    private static final String RED = "#e60012";

    private static View island(HimiMainActivity main, int index) {
        return ((ViewGroup) ((ViewGroup) main.findViewById(com.syridex.english.R.id.main_land)).getChildAt(0)).getChildAt(index);
    }

    /** Taps the row's record button; the recogniser hears `said`; returns the row. */
    private static View record(DubbingActivity dubbing, int position, String said) {
        RecyclerView list = dubbing.findViewById(R.id.sentence_list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_textArea).performClick();
        Host.settle(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(R.id.btn_record).performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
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
            colours.add(String.format("#%06x", span.getForegroundColor() & 0xffffff));
        }
        return colours;
    }

    /** The score the server's stand-in holds for the quiz, as the book's quiz data shows it. */
    private static int storedScore(String url, String action, String key, String book, int quizId) {
        RawBook raw = Accounts.call(ApiRequest.create(1, url), new TypeToken<RawBook>() {}.getType(), "action", action, key, book);
        return storedScore(raw, quizId);
    }

    private static int storedScore(RawBook book, int quizId) {
        for (RawBook.QuizData page : book.quiz_data) {
            for (RawBook.QuizData.PageQuiz quiz : page.page_quiz) {
                if (quiz.id == quizId) {
                    return quiz.score;
                }
            }
        }
        throw new AssertionError("no quiz " + quizId);
    }

    @Test
    public void guidedReadingPageScoresWhatWasHeardAndStoresIt() {
        Accounts.signUp();
        HimiMainActivity main = Robolectric.buildActivity(HimiMainActivity.class).setup().get();
        island(main, 5).performClick();
        JZ_BookShelfActivity shelf = Host.follow(main, JZ_BookShelfActivity.class);
        RecyclerView books = shelf.findViewById(com.syridex.picbook.R.id.book_list);
        // The tile of "My Fruit" (book 11), whose first page reads "apple".
        assertTrue(Host.runUntil(() -> {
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
        assertTrue(Host.runUntil(dubbingButton::isShown, 10000));
        dubbingButton.performClick();
        DubbingActivity dubbing = Host.follow(book, DubbingActivity.class);
        Host.settle(1000);

        View row = record(dubbing, 0, "apple");
        assertEquals("90", score(row));
        assertEquals(Arrays.asList(GREEN), colours(row));
        assertTrue(Host.runUntil(() -> storedScore(ApiConfig.BOOK_URL, "get_book", "book", "11", 2101) == 90, 10000));
    }
}
