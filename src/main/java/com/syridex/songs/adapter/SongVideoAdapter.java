/*
 * Shows a song's videos as a list with the animated header first and the videos grouped three per
 * row below it. buildSections flattens the video list into SongVideoItem rows. convert gives each
 * content row a three-column RecyclerView backed by SongVideoGridAdapter. The video list from the
 * constructor is kept so that notifyDataSetChanged can regroup it.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.util.AnimationHelper;
import com.syridex.core.R2;
import com.syridex.songs.bean.SongDetail;

import java.util.ArrayList;
import java.util.List;

public class SongVideoAdapter extends ListBaseAdapter<SongVideoAdapter.SongVideoItem> {
    private Context context;
    private List<SongDetail.VideoBean> videos;

    public SongVideoAdapter(Context context, List<SongDetail.VideoBean> videos) {
        super(buildSections(videos));
        this.context = context;
        this.videos = videos;
    }

    /**
     * One header item comes first, then a new row is opened at each index divisible by three. 7
     * videos give a header plus rows of 3, 3 and 1, four items in all; an empty list yields only
     * the header, and a null list throws NullPointerException at size().
     */
    private static List<SongVideoItem> buildSections(List<SongDetail.VideoBean> content) {
        List<SongVideoItem> data = new ArrayList<>();

        data.add(new SongVideoItem(SongVideoItem.TYPE_HEADER, null));

        List<SongDetail.VideoBean> tempContent = null;
        int count = content.size();
        for (int i=0; i<count; i++) {
            // group videos into rows of three
            if ( i % 3 == 0) {
                tempContent = new ArrayList<>();
                data.add(new SongVideoItem(SongVideoItem.TYPE_CONTENT, tempContent));
                tempContent.add(content.get(i));
            } else {
                tempContent.add(content.get(i));
            }
        }
        return data;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the rows from the kept list reference, so additions to that same list object
        // appear after this call.
        setData(buildSections(videos));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself: 0 for the header, 1 for a row of videos.
        return ((SongVideoItem) getItem(position)).type;
    }

    @Override
    public int getLayoutId(int position) {
        return getItemViewType(position) == 0 ? R2.layout.song_item_list_header : R2.layout.song_item_list_video_content;
    }

    @Override
    public void convert(CommonViewHolder viewHolder, SongVideoItem item, int position, ViewGroup parent) {
        if (1 == getItemViewType(position)) {
            RecyclerView recyclerView = (RecyclerView) viewHolder.findView(R2.id.song_rv_menu_row);
            // The layout manager is attached only once per reused row view, but the adapter is
            // swapped on each bind so the row shows its own videos.
            if (recyclerView.getLayoutManager() == null) {
                GridLayoutManager layoutManager = new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
            }
            recyclerView.setAdapter(new SongVideoGridAdapter(context, item.videos));
        } else {
            AnimationHelper.slideYOn(0, 20, 2000, viewHolder.findView(R2.id.songs_statelite));
            AnimationHelper.slideYOn(10, -10, 1800, viewHolder.findView(R2.id.songs_star));
            AnimationHelper.slideYOn(15, -5, 2200, viewHolder.findView(R2.id.songs_himi));
            AnimationHelper.scaleOn(1f, 1.3f, 300, viewHolder.findView(R2.id.songs_rocket_fire));
        }
    }

    public static class SongVideoItem {

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_CONTENT = 1;
        public static final int TYPE_OTHER = 2;

        public int type;
        public List<SongDetail.VideoBean> videos;

        public SongVideoItem(int type, List<SongDetail.VideoBean> videos) {
            this.type = type;
            this.videos = videos;
        }
    }
}
