/*
 * Wraps one quiz game for a book. Options and answers are read from the game's quiz_list by
 * question index, and the start and end of the game are reported through the inherited
 * GameReporter calls.
 */
package com.syridex.games.logic;

import com.syridex.games.bean.Games;

public class QuizGameSession extends GameReporter {

    public int bookId = 0;
    public Games.GameBean game;

    public QuizGameSession(int bookId, Games.GameBean game) {
        this.bookId = bookId;
        this.game = game;
    }

    public String getOption(int questionIndex, int optionIndex) {
        // get throws for an index outside quiz_list, so callers must keep questionIndex between 0
        // and getLastQuizIndex.
        Games.GameBean.QuizBean item = game.getQuiz_list().get(questionIndex);
        switch (optionIndex) {
            case 0:
                return item.getA();
            case 1:
                return item.getB();
            case 2:
                return item.getC();
            default:
                return null;
        }
    }

    public int getAnswerIndex(int questionIndex) {
        Games.GameBean.QuizBean item = game.getQuiz_list().get(questionIndex);
        String answer = item.getAnswer();
        if (answer == null || answer.length() == 0) {
            return -1;
        }
        // "b" gives 1 and "c" gives 2, matching getOption. Nothing limits the range, so "d" gives
        // 3, for which getOption returns null.
        int replyIndex = answer.charAt(0) - 'a';
        return replyIndex;
    }

    public int getLastQuizIndex() {
        // An empty quiz_list gives -1.
        return game.getQuiz_list().size() - 1;
    }

    public void startGame() {
        // Reports only for a positive bookId; with 0 the game runs without any server report.
        if (bookId > 0) beginGame(bookId, game.getId());
    }

    public void endGame() {
        if (bookId > 0) endGame(bookId, game.getId());
    }

}
