/*
 * Pages through the song list using the song_list API action into songs, posting each SongMenuData
 * on RxBus. Before the first network page, a bundled asset list is applied so the menu has content
 * at once. When a later answer carries the same p as the data already applied, applyData replaces
 * the list instead of appending.
 */
package com.syridex.songs.repository;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.util.AssetJsonLoader;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.songs.bean.SongMenuData;

import java.util.ArrayList;
import java.util.List;

public class SongMenuLoader {

    public SongMenuData data;
    public List<SongMenuData.SongsBean> songs = new ArrayList<>();

    public ApiRequest load(boolean showLoading) {
        ApiRequest request;
        // No further pages: post an empty result so the list stops refreshing.
        if (data != null && !data.isHas_more()) {
            RxBus.getInstance().post(new SongMenuData());
            return null;
        }

        // The next page is the p of the last applied data; right after the asset is applied, that
        // is the asset's p.
        final int nextPage = data == null ? 0 : data.getP();
        // The first page is shown from the bundled asset while it loads.
        if (nextPage == 0) {
            applyData(AssetJsonLoader.loadJson("interface/data_songs_list.txt", SongMenuData.class));
            // The asset already fills the list, so the first network request runs without the
            // loading indicator.
            showLoading = false;
        }
        request = ApiRequest.create(1, ApiConfig.BASE_URL).setCache(false)
            .setResponseType(new TypeToken<SongMenuData>() {
            }.getType())
            .addParams("action", "song_list", "p", String.valueOf(nextPage))
            .subscribe(new RxSubscriber() {
                @Override public void onNext(Object loaded) {
                    handleLoaded((SongMenuData) loaded);
                }

                public void handleLoaded(SongMenuData loaded) {
                    super.onNext(loaded);
                    applyData(loaded);
                }
            }.setShowLoading(showLoading));
        return request;
    }

    /**
     * Null input is ignored, and nothing is posted for it.
     */
    private void applyData(SongMenuData loaded) {
        if (loaded != null) {
            // Same page again: replace the list instead of appending to it.
            if (data != null && data.getP() == loaded.getP()) {
                songs.clear();
            }
            data = loaded;
            // With an asset page of p 0 followed by a network page of p 0, the asset songs are
            // cleared first; a network page with p 1 is appended instead.
            songs.addAll(loaded.getSongs());
            RxBus.getInstance().post(loaded);
        }
    }
}
