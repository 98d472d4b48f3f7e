/*
 * Pages through one song's videos using the song_detail API action, appending each page to videos
 * and posting it on RxBus for the detail screen. The last response is kept in detail. Its p value
 * becomes the next request's page, and its has_more flag ends paging.
 */
package com.syridex.songs.repository;

import com.google.gson.reflect.TypeToken;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.songs.bean.SongDetail;
import com.syridex.songs.bean.SongMenuData;

import java.util.ArrayList;
import java.util.List;

public class SongDetailLoader {

    public SongMenuData.SongsBean song;
    public SongDetail detail;
    public List<SongDetail.VideoBean> videos;

    public SongDetailLoader(SongMenuData.SongsBean song) {
        this.song = song;
        videos = new ArrayList<>();
    }

    /**
     * showLoading is passed to the subscriber. The method returns null when no request is made.
     */
    public ApiRequest load(boolean showLoading) {
        // No further pages: post an empty result so the list stops refreshing.
        if (detail != null && !detail.isHas_more()) {
            RxBus.getInstance().post(new SongDetail());
            return null;
        }

        // The first call asks for page 0. After that the page is whatever p the last response
        // carried; a response with p 2 makes the next call request page 2.
        final int nextPage = detail == null ? 0 : detail.getP();

        return ApiRequest.create(1, ApiConfig.BASE_URL).setCache(false)
            .setResponseType(new TypeToken<SongDetail>() {
            }.getType())
            .addParams("action", "song_detail", "id", String.valueOf(song.getId()), "p",
                String.valueOf(nextPage))
            .subscribe(new RxSubscriber() {
                @Override public void onNext(Object loaded) {
                    handleLoaded((SongDetail) loaded);
                }

                // The response is stored before it is posted, so a listener that calls load again
                // already sees the new p and has_more.
                public void handleLoaded(SongDetail loaded) {
                    super.onNext(loaded);
                    detail = loaded;
                    videos.addAll(loaded.getVideo());
                    RxBus.getInstance().post(loaded);
                }
            }.setShowLoading(showLoading));
    }
}
