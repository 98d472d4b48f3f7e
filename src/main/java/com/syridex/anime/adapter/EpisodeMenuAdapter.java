/*
 * Flattens a series' episode list into a vertical list whose first row is an animated header and
 * whose remaining rows each hold up to three episodes. buildRows does the grouping, and each
 * content row is bound to a nested three-column RecyclerView backed by a fresh EpisodeAdapter over
 * that row's slice. The source list is kept so notifyDataSetChanged can regroup it after callers
 * change it.
 */
package com.syridex.anime.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.anime.R;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.util.AnimationHelper;
import com.syridex.core.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EpisodeMenuAdapter extends ListBaseAdapter<EpisodeMenuAdapter.EpisodeRow> {


    private Context context;
    /**
     * Same list object given to the constructor; it is regrouped on every notifyDataSetChanged.
     */
    private List<AnimeDetail.VideoBean> videos;


    public EpisodeMenuAdapter(Context context, List<AnimeDetail.VideoBean> videos) {
        super(buildRows(videos));
        this.context = context;
        this.videos = videos;
    }

    // 一个头部行，之后每 3 个视频组成一行
    private static List<EpisodeRow> buildRows(List<AnimeDetail.VideoBean> videos) {
        // Static so it can run inside the super call before any field is set. Example: 7 videos
        // give the header plus rows [0,1,2], [3,4,5] and [6], 4 rows in all; an empty list gives
        // the header alone.
        List<EpisodeRow> rows = new ArrayList<>();
        rows.add(new EpisodeRow(EpisodeRow.TYPE_HEADER, null));
        EpisodeRow row = null;
        int size = videos.size();
        for (int i = 0; i < size; i++) {
            // Index 0 always opens a row, so row is never null when the add below runs.
            if (i % 3 == 0) {
                row = new EpisodeRow(EpisodeRow.TYPE_ROW, new ArrayList<AnimeDetail.VideoBean>());
                rows.add(row);
            }
            row.videos.add(videos.get(i));
        }
        return rows;
    }

    @Override
    public void notifyDataSetChanged() {

        // Regroups from the current videos list and passes the new rows to setData instead of
        // calling the superclass method.
        setData(buildRows(videos));

    }

    @Override
    public int getViewTypeCount() {
        // Two types, header and content row, the only two values buildRows produces.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((EpisodeRow) getItem(position)).type;
    }


    @Override
    public int getLayoutId(int position) {
        return getItemViewType(position) == EpisodeRow.TYPE_HEADER ? R.layout.anime_item_list_header
                : R.layout.anime_item_list_video_content;
    }

    @Override
    public void convert(CommonViewHolder commonViewHolder, EpisodeRow bean, int position, ViewGroup parent) {
        if (EpisodeRow.TYPE_ROW == getItemViewType(position)) {
            RecyclerView recyclerView = (RecyclerView) commonViewHolder
                    .findView(R.id.anime_rv_menu_row);
            // A recycled row view keeps its layout manager, so one is created only on the first
            // bind, while the adapter is replaced on every bind.
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
            }
            recyclerView.setAdapter(new EpisodeAdapter(context, bean.videos));
        } else {
            SimpleDraweeView tree = (SimpleDraweeView) commonViewHolder
                    .findView(R.id.anime_tree);

            // Header branch: both looping animations and the slide are restarted each time the
            // header view is bound.
            ImageLoader.loadLoopingAnimation(tree, R.raw.desert_tree);

            SimpleDraweeView luotuo = (SimpleDraweeView) commonViewHolder
                    .findView(R.id.anim_luotuo);
            ImageLoader.loadLoopingAnimation(luotuo, R.raw.desert_luotuo);
            AnimationHelper.slideXOn(0, 200, 9000, luotuo);
        }
    }

    public static class EpisodeRow {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ROW = 1;
        public static final int TYPE_OTHER = 2;

        public int type;

        /**
         * Null for the header row; one to three episodes for a content row.
         */
        public List<AnimeDetail.VideoBean> videos;

        public EpisodeRow(int type, List<AnimeDetail.VideoBean> videos) {
            this.type = type;
            this.videos = videos;
        }
    }

}
