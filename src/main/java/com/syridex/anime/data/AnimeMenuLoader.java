/*
 * Pages through the cartoon catalogue into cartoons, the list that MenuAdapter shows. The first
 * load applies a JSON snapshot from the assets before asking the server for page 0, so the screen
 * fills at once. Every applied page is posted on RxBus. Once the last response reported no more
 * pages, an empty AnimeMenuData is posted instead.
 */
package com.syridex.anime.data;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.core.util.AssetJsonLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;

import java.util.ArrayList;
import java.util.List;

public class AnimeMenuLoader {

  public AnimeMenuData menu;

  public List<AnimeMenuData.CartoonBean> cartoons =
      new ArrayList<AnimeMenuData.CartoonBean>();

  public ApiRequest load(boolean showLoading) {
    ApiRequest request = null;
    if (menu != null && !menu.isHas_more()) {
      RxBus.getInstance().post(new AnimeMenuData());
    } else {
      int startPage = menu == null ? 0 : menu.getP();
      if (startPage == 0) {
        AnimeMenuData cache = AssetJsonLoader.loadJson(
            "interface/data_cartoons_list.txt", AnimeMenuData.class);
        applyMenu(cache);
        // The snapshot is already displayed, so the network round trip runs without the loading
        // indicator.
        showLoading = false;
      }

      request = ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.APP_URL)
          .setCache(false)
          .setResponseType(new TypeToken<AnimeMenuData>() {}.getType())
          .addParams("action", "cartoon_list",
              "p", String.valueOf(startPage))
          .subscribe(new RxSubscriber() {
            @Override public void onNext(Object o) {
              onMenuLoaded((AnimeMenuData) o);
            }

            public void onMenuLoaded(AnimeMenuData animeMenuData) {
              super.onNext(animeMenuData);
              applyMenu(animeMenuData);
            }
          }.setShowLoading(showLoading));
    }
    return request;
  }

  private void applyMenu(AnimeMenuData newMenu) {
    // A null snapshot or a null response leaves menu and the list untouched and posts nothing.
    if (newMenu != null) {
      // When a page reports the same p as the one already applied, its items replace the list
      // instead of being appended. If the snapshot and the server's first page report equal p, the
      // catalogue is therefore not shown twice.
      if (menu != null && menu.getP() == newMenu.getP()) {
        cartoons.clear();
      }
      menu = newMenu;
      cartoons.addAll(newMenu.getCartoons());

      RxBus.getInstance().post(newMenu);
    }
  }
}
