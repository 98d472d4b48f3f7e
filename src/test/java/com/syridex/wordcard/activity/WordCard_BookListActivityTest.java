/*
 * Robolectric test of the word-card island, run with native graphics. openBook opens the Fruit and
 * pets book from the list and checks its word count and study button. answer waits for a word's
 * options, checks the word and taps an option by its text. The test answers chapter 1 once wrong
 * and then right, keeps the chapter, and reopens the book from the same list to check the learned
 * count and the percentage.
 */
package com.syridex.wordcard.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;
import com.syridex.wordcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The words island: a word book's chapter is learned through its quiz, and the book shows it learned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordCard_BookListActivityTest {

    /**
     * Used twice on the same list activity: before learning, and again after the chapter is kept,
     * when the detail must still show 4 words in all.
     */
    private static WordCard_BookDetailActivity openBook(WordCard_BookListActivity list) {
        RecyclerView books = list.findViewById(R.id.list);
        assertTrue(Host.runUntil(() -> Screen.item(books, "Fruit and pets") != null, 10000));
        Screen.item(books, "Fruit and pets").performClick();
        WordCard_BookDetailActivity book = Host.follow(list, WordCard_BookDetailActivity.class);
        TextView words = book.findViewById(R.id.tv_word_num);
        assertTrue(Host.runUntil(() -> "单词总数：4".contentEquals(words.getText()), 10000));
        assertEquals(View.VISIBLE, book.findViewById(R.id.btn_study).getVisibility());
        return book;
    }

    /** Waits for the word's options (after its picture and sound) and taps the one with this text. */
    private static void answer(WordCard_LearnActivity learn, String word, String option) {
        ViewGroup options = learn.findViewById(R.id.ll_options);
        // Options appear only after the word's picture and sound, so this wait is longer than the
        // others.
        assertTrue(Host.runUntil(() -> options.getVisibility() == View.VISIBLE, 15000));
        // The shown word is checked before tapping, so an out-of-order quiz fails on the word
        // rather than on a missing option.
        assertEquals(word, ((TextView) learn.findViewById(R.id.tv_word_en)).getText().toString());
        View tapped = Screen.item(options, option);
        // Uses the option text as the failure message when no item with that text is in the
        // options.
        assertNotNull(option, tapped);
        tapped.performClick();
    }

    @Test
    public void chapterLearnedThroughItsQuizShowsOnTheBook() {
        Accounts.signUp();
        WordCard_BookListActivity list = Host.island(6, WordCard_BookListActivity.class);

        WordCard_BookDetailActivity book = openBook(list);
        assertEquals("已学习：0", ((TextView) book.findViewById(R.id.tv_review_num)).getText().toString());
        book.findViewById(R.id.btn_study).performClick();
        WordCard_LearnActivity learn = Host.follow(book, WordCard_LearnActivity.class);

        // Chapter 1: apple, cat. A wrong answer keeps the word; a right one moves on.
        TextView index = learn.findViewById(R.id.tv_word_index);
        answer(learn, "apple", "猫");
        // Advances the main looper's clock by one second after the wrong answer. The index must
        // still read 1/2, because a wrong answer does not move on.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1/2", index.getText().toString());
        answer(learn, "apple", "苹果");
        // The right answer moves to the second of the chapter's two words.
        assertTrue(Host.runUntil(() -> "2/2".contentEquals(index.getText()), 5000));
        answer(learn, "cat", "猫");
        // Answering the last word right brings up the achievement view.
        assertTrue(Host.runUntil(() -> learn.findViewById(R.id.ll_achievement).getVisibility() == View.VISIBLE, 5000));

        // Keep reports the chapter; the server hands out chapter 2 and the book shows two words learned.
        learn.findViewById(R.id.btn_keep).performClick();
        // After Keep, the same learn screen must show chapter 2's first word, dog, at 1/2.
        assertTrue(Host.runUntil(() -> "dog".contentEquals(((TextView) learn.findViewById(R.id.tv_word_en)).getText()), 10000));
        assertEquals("1/2", index.getText().toString());
        WordCard_BookDetailActivity again = openBook(list);
        // Reopening shows both chapter 1 words as learned.
        assertEquals("已学习：2", ((TextView) again.findViewById(R.id.tv_review_num)).getText().toString());
        // 2 of the book's 4 words gives 50%.
        assertEquals("已完成：50%", ((TextView) again.findViewById(R.id.tv_percent)).getText().toString());
    }
}
