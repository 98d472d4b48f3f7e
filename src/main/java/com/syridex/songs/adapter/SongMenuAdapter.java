/*
 * Shows a song menu as a list whose first row is an animated header and whose other rows each hold
 * up to four songs. buildSections flattens the song list into SongMenuItem rows. convert gives
 * each content row its own four-column RecyclerView backed by SongMenuGridAdapter. The song list
 * from the constructor is kept so that notifyDataSetChanged can regroup it.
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
import com.syridex.songs.bean.SongMenuData.SongsBean;

import java.util.ArrayList;
import java.util.List;

public class SongMenuAdapter extends ListBaseAdapter<SongMenuAdapter.SongMenuItem> {
    private Context context;
    private List<SongsBean> songs;

    public SongMenuAdapter(Context context, List<SongsBean> songBeen) {
        super(buildSections(songBeen));
        this.context = context;
        this.songs = songBeen;
    }

    /**
     * Starts with one header item, then opens a new row at every fourth song. 10 songs give a
     * header plus rows of 4, 4 and 2, so 4 items; an empty list gives just the header, and a null
     * list throws NullPointerException at size().
     */
    private static List<SongMenuItem> buildSections(List<SongsBean> content) {
        List<SongMenuItem> data = new ArrayList<>();

        data.add(new SongMenuItem(SongMenuItem.TYPE_HEADER, null));

        List<SongsBean> tempContent = null;
        int count = content.size();
        for (int i=0; i<count; i++) {
            // group songs into rows of four
            if ( i % 4 == 0) {
                tempContent = new ArrayList<>();
                data.add(new SongMenuItem(SongMenuItem.TYPE_CONTENT, tempContent));
                tempContent.add(content.get(i));
            } else {
                tempContent.add(content.get(i));
            }
        }
        return data;
    }

    @Override
    public void notifyDataSetChanged() {
        // Regroups the list held since construction, so changes made to that same list object show
        // up in the rebuilt rows.
        setData(buildSections(songs));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((SongMenuItem) getItem(position)).type;
    }

    @Override
    public int getLayoutId(int position) {
        return getItemViewType(position) == 0 ? R2.layout.song_item_list_header : R2.layout.song_item_list_menu_content;
    }

    @Override
    public void convert(CommonViewHolder viewHolder, SongMenuItem item, int position, ViewGroup parent) {
        if (1 == getItemViewType(position)) {
            RecyclerView recyclerView = (RecyclerView) viewHolder.findView(R2.id.song_rv_menu_row);
            // Row views are reused, so the grid layout manager is attached only the first time,
            // while the adapter is replaced on every bind to show this row's songs.
            if (recyclerView.getLayoutManager() == null) {
                GridLayoutManager layoutManager = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
            }
            recyclerView.setAdapter(new SongMenuGridAdapter(context, item.songs));
        } else {
            AnimationHelper.slideYOn(0, 20, 2000, viewHolder.findView(R2.id.songs_statelite));
            AnimationHelper.slideYOn(10, -10, 1800, viewHolder.findView(R2.id.songs_star));
            AnimationHelper.slideYOn(15, -5, 2200, viewHolder.findView(R2.id.songs_himi));
            AnimationHelper.scaleOn(1f, 1.3f, 300, viewHolder.findView(R2.id.songs_rocket_fire));
        }
    }

    public static class SongMenuItem {

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_CONTENT = 1;
        public static final int TYPE_OTHER = 2;

        public int type;
        /**
         * Null for the header item, otherwise the songs of one row, at most four.
         */
        public List<SongsBean> songs;

        public SongMenuItem(int type, List<SongsBean> songs) {
            this.type = type;
            this.songs = songs;
        }
    }
}
