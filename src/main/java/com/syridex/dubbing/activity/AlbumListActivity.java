/*
 * Shows the album grid and loads further pages as the user scrolls. Page 1 asks the API for
 * "dubbing_index" and later pages for "show_albums". Each response is kept in albumList, so the
 * endless-scroll listener can check has_more and use the server-given next page. subscribeEvents
 * builds the adapter once and then only refreshes it. Tapping an album opens AlbumDetailActivity
 * with that album's id and title.
 */
package com.syridex.dubbing.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.core.listener.EndlessScrollListener;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.ImageLoader;
import com.syridex.dubbing.R;
import com.syridex.dubbing.bean.AlbumList;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiRequest;
import com.syridex.net.ApiConfig;

import java.util.ArrayList;

public class AlbumListActivity extends BaseGridActivity {

    private String action;
    private AlbumList albumList;
    private AlbumListAdapter adapter;

    @Override
    public void loadData(final int page) {
        // The endpoint depends on the page. Page 1 uses "dubbing_index", and any other page, such
        // as 3, uses "show_albums".
        if (page == 1)
            action = "dubbing_index";
        else
            action = "show_albums";
        // Caching is off and no loading indicator is shown, unlike the album detail request.
        ApiRequest.create(1, ApiConfig.API_URL).setCache(false).setResponseType(new com.google.gson.reflect.TypeToken<AlbumList>(){}.getType())
                .addParams("action", action, "p", String.valueOf(page))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleList((AlbumList) o);
                    }

                    public void handleList(AlbumList list) {
                        super.onNext(list);
                        // The latest response is stored before the emptiness check, so onLoadMore
                        // always sees the newest has_more and next values.
                        albumList = list;
                        if (list != null && list.album.size() != 0) {
                            setData(list.album, page);
                        }
                    }
                }.setShowLoading(false));
    }

    @Override
    public void initLoadingViews() {
        findView(R.id.root_view).setBackgroundResource(R.mipmap.dub2_bg_album);
        ((ImageView) findView(R.id.title)).setImageResource(R.mipmap.dub2_title_dub);
        recyclerView.addOnScrollListener(new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // With no data yet, loading restarts at page 1. Otherwise the next page number
                // comes from the server, and only while has_more is set. For example, has_more
                // true with next 3 calls loadData(3).
                if (dataList == null)
                    loadData(1);
                else if (albumList.has_more)
                    loadData(albumList.next);
            }
        });
    }

    @Override
    public void subscribeEvents() {
        if (adapter == null) {
            adapter = new AlbumListAdapter(dataList);
            adapter.setOnItemClickListener(new BaseGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AnalyticsEvents.logEvent(AlbumListActivity.this, "island_dub_unit");
                    Intent intent = new Intent(AlbumListActivity.this, AlbumDetailActivity.class);
                    // The "id" and "title" keys are exactly the ones AlbumDetailActivity reads in
                    // its onCreate.
                    intent.putExtra("id", ((AlbumList.Album) dataList.get(position)).id);
                    intent.putExtra("title", ((AlbumList.Album) dataList.get(position)).title);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(dataList);
        }
    }

    class AlbumListAdapter extends BaseGridAdapter {

        public AlbumListAdapter(ArrayList dataList) {
            super(dataList);
        }

        @Override
        public int getLayoutId() {
            return R.layout.album_list_item;
        }

        @Override
        public void bindHolder(RecyclerViewHolder holder, int position) {
            // The row is read from the activity's dataList, the same list the click handler
            // indexes.
            AlbumList.Album item = (AlbumList.Album) AlbumListActivity.this.dataList.get(position);
            ImageLoader.loadImageUri(item.pic, holder.findImageView(R.id.cover));
            holder.setText(R.id.title, item.title);
        }
    }
}
