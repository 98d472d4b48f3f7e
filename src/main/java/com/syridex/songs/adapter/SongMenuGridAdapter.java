/*
 * Fills one row of the song menu with song cells showing cover, episode count and name, and opens
 * the song when a cell is tapped. Each SongMenuAdapter row creates its own instance with that
 * row's songs, so positions here count only within the row. A song with exactly one video goes
 * straight to a web page, and any other count opens the song's detail screen.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.FontManager;
import com.syridex.core.R2;
import com.syridex.songs.activity.SongDetailActivity;
import com.syridex.songs.bean.SongMenuData.SongsBean;

import java.util.List;

public class SongMenuGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private LayoutInflater inflater;
    private List<SongsBean> songs;
    private Context context;

    public SongMenuGridAdapter(Context context, List<SongsBean> songBeen) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.songs = songBeen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R2.layout.song_item_grid_menu, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and the
        // child views are looked up again on every bind.
        return new RecyclerView.ViewHolder(itemView) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SongsBean song = songs.get(position);

        SimpleDraweeView cover = (SimpleDraweeView) holder.itemView.findViewById(R2.id.song_sdv_cover);
        cover.setImageURI(song.getPic());

        TextView episodes = (TextView) holder.itemView.findViewById(R2.id.song_tv_episodes);
        episodes.setTypeface(FontManager.getChineseTypeface(context.getAssets()));
        episodes.setText(context.getString(R2.string.song_episodes, String.valueOf(song.getVideo_count())));

        TextView name = (TextView) holder.itemView.findViewById(R2.id.song_tv_name);
        name.setTypeface(FontManager.getChineseTypeface(context.getAssets()));
        name.setText(song.getName());

        int res = R2.drawable.song_menu_bottom_line_2;
        switch (position % 4) {
            case 0:
                res = R2.drawable.song_menu_bottom_line_1;
                break;
            case 3:
                res = R2.drawable.song_menu_bottom_line_3;
                break;
        }
        ImageView bottomLine = (ImageView) holder.itemView.findViewById(R2.id.song_iv_bottom_line);
        bottomLine.setImageResource(res);

        // A new listener is set on every bind, so a reused cell always opens the song it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero videos also take the detail path, because only a count of exactly one is
                // treated as a single audio.
                if (song.getVideo_count() == 1) {
                    AnalyticsEvents.logEvent(context, "island_songs_audio");
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", song.getPlay_url());
                    context.startActivity(intent);
                } else {
                    AnalyticsEvents.logEvent(context, "island_songs_group");
                    Intent intent = new Intent(context, SongDetailActivity.class);
                    intent.putExtra("extra_data", song);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
