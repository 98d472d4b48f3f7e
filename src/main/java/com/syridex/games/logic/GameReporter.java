/*
 * Sends begin_game and end_game reports for a book, naming the game either by its id or by a type
 * string. Each request is subscribed with a plain RxSubscriber and its result is not read, so
 * callers get no return value or feedback.
 */
package com.syridex.games.logic;

import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

public class GameReporter {

    /**
     * The ByType variants send a type parameter in place of game_id; the action and book
     * parameters are the same.
     */
    public void beginGameByType(int bookId, String type) {
        ApiRequest.create(1, ApiConfig.BASE_URL)
                .addParams("action", "begin_game", "book", String.valueOf(bookId), "type", type)
                .subscribe(new RxSubscriber());
    }

    public void beginGame(int bookId, int gameId) {
        ApiRequest.create(1, ApiConfig.BASE_URL)
                .addParams("action", "begin_game", "book", String.valueOf(bookId), "game_id", String.valueOf(gameId))
                .subscribe(new RxSubscriber());
    }

    public void endGameByType(int bookId, String type) {
        ApiRequest.create(1, ApiConfig.BASE_URL)
                .addParams("action", "end_game", "book", String.valueOf(bookId), "type", type)
                .subscribe(new RxSubscriber());
    }

    public void endGame(int bookId, int gameId) {
        ApiRequest.create(1, ApiConfig.BASE_URL)
                .addParams("action", "end_game", "book", String.valueOf(bookId), "game_id", String.valueOf(gameId))
                .subscribe(new RxSubscriber());
    }

}
