/*
 * Wraps one word-card game for a book. It hands out shuffled or image-only selections from at most
 * the first ten words, exposes the time setting, and reports start and end through GameReporter
 * when bookId is positive. The returned lists are new, but their elements are the game's own
 * WordsBean objects.
 */
package com.syridex.games.logic;

import com.syridex.games.bean.Games;
import com.syridex.games.view.CardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WordGameSession extends GameReporter {

    public int bookId = 0;
    public Games.GameBean game;
    public LinkedList<CardView> cardViews;

    public WordGameSession(int bookId, Games.GameBean game) {
        this.bookId = bookId;
        this.game = game;
        cardViews = new LinkedList<>();
    }

    public ArrayList<Games.GameBean.WordsBean> getShuffledWords() {
        ArrayList<Games.GameBean.WordsBean> items = new ArrayList<>();
        // i <= 9 caps the copy at ten words: 14 words give the first 10 and 6 give all 6, which
        // are then shuffled.
        for (int i = 0, size = game.getWords().size(); i < size && i <= 9; i++) {
            items.add(game.getWords().get(i));
        }
        Collections.shuffle(items);
        return items;
    }

    /**
     * Works on a copy of the first ten words, so removing text cards leaves the game's words list untouched.
     * Entries whose type is null are kept.
     */
    public List<Games.GameBean.WordsBean> getImageWords(){
        List<Games.GameBean.WordsBean> images = new ArrayList<>(game.getWords()
                .subList(0, Math.min(game.getWords().size(), 10)));
        for (int i = 0; i < images.size(); i++) {
            Games.GameBean.WordsBean item = images.get(i);
            if (Games.GameBean.WordsBean.TYPE_TEXT.equals(item.getType())) {
                images.remove(item);
                // Stepping back rechecks the element that shifted into slot i, so [text, text,
                // image] removes at index 0 twice and keeps the image.
                i--;
            }
        }
        return images;
    }

    public int getTime() {
        return game.getTime();
    }

    public void startGame() {
        if (bookId > 0) beginGame(bookId, game.getId());
    }

    public void endGame() {
        if (bookId > 0) endGame(bookId, game.getId());
    }

}
