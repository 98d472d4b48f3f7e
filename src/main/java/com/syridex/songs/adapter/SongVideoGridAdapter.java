/*
 * Fills one row of the video list with video cells showing a cover and a name, and launches a
 * player when a cell is tapped. The player screen is chosen from the video's play string, and an
 * unknown string shows a toast instead of starting anything. Positions are local to the row, since
 * each SongVideoAdapter row builds its own instance.
 */
package com.syridex.songs.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.HimiVideoActivity_1;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.FontManager;
import com.syridex.core.ToastUtils;
import com.syridex.core.R2;
import com.syridex.songs.bean.SongDetail;

import java.util.List;

public class SongVideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private LayoutInflater inflater;
    private List<SongDetail.VideoBean> videos;
    private Context context;

    public SongVideoGridAdapter(Context context, List<SongDetail.VideoBean> videos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R2.layout.song_item_grid_video, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and the
        // child views are found again on each bind.
        return new RecyclerView.ViewHolder(itemView) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SongDetail.VideoBean video = videos.get(position);

        SimpleDraweeView cover = (SimpleDraweeView) holder.itemView.findViewById(R2.id.song_sdv_cover);
        cover.setImageURI(video.getPlay_pic());

        TextView index = (TextView) holder.itemView.findViewById(R2.id.song_tv_index);
        index.setTypeface(FontManager.getArialTypeface(context.getAssets()));
        index.setText(video.getName());


        // The listener is replaced on every bind, so a reused cell launches the video it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the play type is checked, so taps on unsupported
                // videos are counted too.
                AnalyticsEvents.logEvent(context, "island_songs_audio");

                Intent intent = null;
                // Switching on a String throws NullPointerException when getPlay() returns null.
                // The web player gets only the play URL, while the two native players both get the
                // id, the fixed type 4 and the name.
                switch (video.getPlay()) {
                    case "web_player":
                        intent = new Intent(context.getApplicationContext(), WebActivity.class);
                        intent.putExtra("url", video.getPlay_url());
                        break;
                    case "aliyun_player":
                        intent = new Intent(context.getApplicationContext(), AliyunVideoActivity.class);
                        intent.putExtra("extra_id", video.getId());
                        intent.putExtra("extra_type", 4);
                        intent.putExtra("extra_name", video.getName());
                        break;
                    case "youku_player":
                        intent = new Intent(context.getApplicationContext(), HimiVideoActivity_1.class);
                        intent.putExtra("extra_id", video.getId());
                        intent.putExtra("extra_type", 4);
                        intent.putExtra("extra_name", video.getName());
                        break;
                    default:
                        break;
                }

                // The intent stays null only for a play string other than the three handled above.
                if (intent == null) {
                    ToastUtils.showToast("不支持的视频类型");
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
