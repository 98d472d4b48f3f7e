/*
 * Loads and holds the game list for one book. requestGameList sends a game_list request for bookId
 * with caching and a loading indicator enabled; its subscriber replaces the contents of games and
 * then posts a GameFinishEvent on RxBus. findGameById searches that list, so it finds nothing
 * until a response has arrived. cacheGame and clearCache pass straight through to a
 * GameDownloader.
 */
package com.syridex.games.logic;

import com.google.gson.reflect.TypeToken;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.games.bean.Games;
import com.syridex.games.download.GameDownloader;
import com.syridex.games.event.GameFinishEvent;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.LinkedList;
import java.util.List;

public class GameListManager {

    public int bookId;
    /**
     * Filled in place with clear and addAll, so a reference to this list taken earlier still sees
     * each new response.
     */
    public List<Games.GameBean> games;
    private GameDownloader localStore;

    public GameListManager(int bookId) {
        this.bookId = bookId;
        this.games = new LinkedList<>();
        localStore = new GameDownloader();
    }

    public ApiRequest requestGameList() {
        return ApiRequest.create(1, ApiConfig.BASE_URL)
                .setResponseType(new TypeToken<Games>() {
                }.getType())
                .setCache(true)
                .addParams("action", "game_list", "id", String.valueOf(bookId))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object obj) {
                        onGamesLoaded((Games) obj);
                    }

                    public void onGamesLoaded(Games games) {
                        super.onNext(games);
                        GameListManager.this.games.clear();
                        GameListManager.this.games.addAll(games.getGame());
                        RxBus.getInstance().post(new GameFinishEvent());
                    }
                }.setShowLoading(true));
    }

    public void cacheGame(Games.GameBean game) {
        localStore.loadGame(game);
    }

    public void clearCache() {
        localStore.cancelAll();
    }

    /**
     * Linear scan that returns the first game with a matching id, or null when none matches or no
     * response has filled the list yet.
     */
    public Games.GameBean findGameById(int id) {
        for (Games.GameBean game : games) {
            if (game.getId() == id) {
                return game;
            }
        }
        return null;
    }

}
