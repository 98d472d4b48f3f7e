/*
 * Builds a paged menu of game books. When page is 0, requestMenu first adds the menu bundled as an
 * asset, then requests the game_book_index page from the server, with caching only for page 0.
 * Each response updates page and hasMore and adds its books to menus. addBooks posts a
 * CardResetEvent after each call.
 */
package com.syridex.games.logic;

import com.syridex.core.util.AssetJsonLoader;
import com.google.gson.reflect.TypeToken;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.games.bean.GameMenuData;
import com.syridex.games.event.CardResetEvent;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.util.LinkedList;
import java.util.List;

public class GameMenuManager {

    public boolean hasMore = true;
    public int page;
    public List<GameMenuData.GameMenu> menus;

    public GameMenuManager() {
        menus = new LinkedList<>();
    }

    public ApiRequest requestMenu() {
        if (page == 0) {
            GameMenuData localMenu = AssetJsonLoader.loadJson("interface/data_game_list.txt", GameMenuData.class);
            addBooks(localMenu);
        }
        return ApiRequest.create(1, ApiConfig.BASE_URL)
                .setCache(page == 0)
                .setResponseType(new TypeToken<GameMenuData>() {
                }.getType())
                .addParams("action", "game_book_index", "p", String.valueOf(page))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object obj) {
                        onMenuLoaded((GameMenuData) obj);
                    }

                    public void onMenuLoaded(GameMenuData menuData) {
                        super.onNext(menuData);
                        // A response for the page already held replaces the list instead of adding
                        // to it. With page 0, a response with p = 0 clears the asset entries and
                        // leaves only the server's books, while a response with p = 1 is appended
                        // and moves page to 1.
                        if (GameMenuManager.this.page == menuData.getP()) GameMenuManager.this.menus.clear();
                        GameMenuManager.this.page = menuData.getP();
                        GameMenuManager.this.hasMore = menuData.isHas_more();
                        GameMenuManager.this.addBooks(menuData);
                    }
                });
    }

    private void addBooks(GameMenuData menuData) {
        if (menuData.getBooks() != null)
            menus.addAll(menuData.getBooks());
        // Posted even when books is null, so listeners hear from every response and from the asset
        // load.
        RxBus.getInstance().post(new CardResetEvent());
    }
}
