/*
 * Binds a flat list of videos through ListBaseAdapter, one per cell, reusing the grid video layout
 * with its cover image and a name in the Grobold typeface. Unlike SongVideoGridAdapter, it sets no
 * tap handling and does no grouping into rows.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.util.FontManager;
import com.syridex.core.R2;
import com.syridex.songs.bean.SongDetail;

import java.util.List;

public class SongVideoItemAdapter extends ListBaseAdapter<SongDetail.VideoBean> {
    private Context context;

    public SongVideoItemAdapter(Context context, List<SongDetail.VideoBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public int getLayoutId(int position) {
        // Every position uses the same cell layout that SongVideoGridAdapter inflates.
        return R2.layout.song_item_grid_video;
    }

    @Override
    public void convert(CommonViewHolder viewHolder, SongDetail.VideoBean item, int positon, ViewGroup parent) {
        SimpleDraweeView cover = (SimpleDraweeView) viewHolder.findView(R2.id.song_sdv_cover);
        cover.setImageURI(item.getPlay_pic());

        TextView index = (TextView) viewHolder.findView(R2.id.song_tv_index);
        index.setTypeface(FontManager.getGroboldTypeface(context.getAssets()));
        index.setText(item.getName());
    }
}
