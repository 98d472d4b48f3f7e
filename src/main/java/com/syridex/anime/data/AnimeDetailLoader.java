/*
 * Pages through one cartoon's episodes. Each load sends the cartoon_detail action with the cartoon
 * id and a page number, appends the returned videos to videos, keeps the response in detail and
 * posts it on RxBus. Once a response says nothing more exists, load posts an empty AnimeDetail
 * instead and returns null.
 */
package com.syridex.anime.data;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;

import java.util.ArrayList;
import java.util.List;

public class AnimeDetailLoader {

  public AnimeMenuData.CartoonBean cartoon;
  public List<AnimeDetail.VideoBean> videos;
  public AnimeDetail detail;

  public AnimeDetailLoader(AnimeMenuData.CartoonBean cartoon) {
    this.cartoon = cartoon;
    videos = new ArrayList<>();
  }

  public ApiRequest load(boolean showLoading) {
    ApiRequest request = null;
    // detail holds the last response, and a has_more of false means no request is made.
    if (detail != null && !detail.isHas_more()) {
      RxBus.getInstance().post(new AnimeDetail());
    } else {
      // The first request sends page 0, and later ones resend the p that the last response
      // reported.
      int startPage = detail == null ? 0 : detail.getP();
      request = ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.APP_URL)
          .setCache(false)
          .setResponseType(new TypeToken<AnimeDetail>() {}.getType())
          .addParams("action", "cartoon_detail",
              "id", String.valueOf(cartoon.getId()),
              "p", String.valueOf(startPage))
          .subscribe(new RxSubscriber() {
            @Override public void onNext(Object o) {
              onDetailLoaded((AnimeDetail) o);
            }

            public void onDetailLoaded(AnimeDetail animeDetail) {
              super.onNext(animeDetail);
              detail = animeDetail;
              // Pages accumulate here, and nothing in this class clears the list.
              videos.addAll(animeDetail.getVideo());
              RxBus.getInstance().post(animeDetail);
            }
          }.setShowLoading(showLoading));
    }
    return request;
  }
}
