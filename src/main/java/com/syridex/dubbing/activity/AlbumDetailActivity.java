/*
 * Shows the videos of one album in a grid, using the album id and title passed in the launching
 * intent. loadData requests one page of the album's videos and passes any non-empty result to the
 * base class's setData. subscribeEvents builds the adapter on its first call and wires taps to
 * open DubbingDetailActivity for the tapped video. Later calls only refresh the adapter's items.
 * Both the adapter and the click handler index the activity's shared dataList.
 */
package com.syridex.dubbing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.ImageLoader;
import com.syridex.dubbing.R;
import com.syridex.dubbing.bean.AlbumDetail;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiRequest;
import com.syridex.net.ApiConfig;

import java.util.ArrayList;

public class AlbumDetailActivity extends BaseGridActivity {

    private int albumId;
    private String albumTitle;
    private AlbumDetailAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that albumId and albumTitle are already set
        // if the base class's creation leads into initLoadingViews or loadData. A missing "id"
        // gives 0 and a missing "title" gives null.
        albumId = getIntent().getIntExtra("id", 0);
        albumTitle = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLoadingViews() {
        findView(R.id.root_view).setBackgroundResource(R.mipmap.dub2_bg_videos);
        ((ImageView) findView(R.id.title)).setImageResource(R.mipmap.dub2_title_dub);
        findView(R.id.tag).setVisibility(View.VISIBLE);
        ((TextView) findView(R.id.tag)).setText(albumTitle);
    }

    @Override
    public void loadData(final int page) {
        // The response is cached and parsed by Gson into AlbumDetail. The request for page 2 of
        // album 7 sends action=album_index, id=7, p=2.
        ApiRequest.create(1, ApiConfig.API_URL).setCache(true).setResponseType(new com.google.gson.reflect.TypeToken<AlbumDetail>(){}.getType())
                .addParams("action", "album_index", "id", String.valueOf(albumId), "p", String.valueOf(page))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleDetail((AlbumDetail) o);
                    }

                    public void handleDetail(AlbumDetail detail) {
                        // The result goes through RxSubscriber's own onNext handling before the
                        // grid data is touched.
                        super.onNext(detail);
                        // A null response or one with no videos leaves the current list as it is,
                        // so setData is only called with items.
                        if (detail != null && detail.video.size() != 0) {
                            setData(detail.video, page);
                        }
                    }
                }.setShowLoading(true));
    }

    @Override
    public void subscribeEvents() {
        // Only the first call creates the adapter and attaches it to the RecyclerView. Later calls
        // push the current dataList into that same adapter.
        if (adapter == null) {
            adapter = new AlbumDetailAdapter(dataList);
            adapter.setOnItemClickListener(new BaseGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AnalyticsEvents.logEvent(AlbumDetailActivity.this, "island_dub_unit_video");
                    Intent intent = new Intent(AlbumDetailActivity.this, DubbingDetailActivity.class);
                    // The position indexes dataList, the same list bindHolder reads from, so the
                    // tapped cell and the video id stay in step.
                    intent.putExtra("id", ((AlbumDetail.Video) dataList.get(position)).id);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(dataList);
        }
    }

    class AlbumDetailAdapter extends BaseGridAdapter {

        public AlbumDetailAdapter(ArrayList dataList) {
            super(dataList);
        }

        @Override
        public int getLayoutId() {
            return R.layout.video_list_item;
        }

        @Override
        public void bindHolder(RecyclerViewHolder holder, int position) {
            // The row is read from the outer activity's dataList, not from a list held by the
            // adapter.
            AlbumDetail.Video item = (AlbumDetail.Video) AlbumDetailActivity.this.dataList.get(position);
            ImageLoader.loadImageUri(item.pic, holder.findImageView(R.id.cover));
            holder.setText(R.id.title, item.title);
        }
    }
}
