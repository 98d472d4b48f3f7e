/*
 * Binds one grid cell per episode, showing its cover and name, and turns a tap into a launch of
 * the player screen that matches the episode's play type. EpisodeMenuAdapter creates one instance
 * per row with at most three episodes, so the list held here is one row's slice, not the whole
 * series. The view holder is an empty anonymous subclass, so every bind looks its views up again
 * with findViewById.
 */
package com.syridex.anime.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.anime.R;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.YoukuVideoActivity;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.FontManager;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder both read it directly.
     */
    private List<AnimeDetail.VideoBean> videos;

    public EpisodeAdapter(Context context, List<AnimeDetail.VideoBean> videos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.videos = videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.anime_item_grid_video, parent, false);

        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final AnimeDetail.VideoBean video = videos.get(position);

        SimpleDraweeView sdv = (SimpleDraweeView) holder.itemView.findViewById(R.id.anime_sdv_cover);
        sdv.setImageURI(video.getPic());
        TextView tv = (TextView) holder.itemView.findViewById(R.id.anime_tv_name);
        tv.setTypeface(FontManager.getArialTypeface(context.getAssets()));
        tv.setText(video.getName().toString());
        // A new listener replaces the one left from whatever item this recycled view showed
        // before, so the captured video always matches the cell on screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The event is logged before the play type is checked, so taps on unsupported
                // types are counted too.
                AnalyticsEvents.logEvent(context, "island_cartoon_episode");

                // 按播放器类型选择播放页面
                Intent intent = null;
                // Only these three exact, case-sensitive strings are matched; any other value
                // leaves intent null, and a null play type makes this String switch throw
                // NullPointerException.
                switch (video.getPlay()) {
                    case "web_player":
                        intent = new Intent(context.getApplicationContext(), WebActivity.class);
                        // The web player gets only the play URL, not the id or name.
                        intent.putExtra("url", video.getPlay_url());
                        break;
                    case "aliyun_player":
                        intent = new Intent(context.getApplicationContext(), AliyunVideoActivity.class);
                        // Both native players get the same three keys and the same constant type
                        // value 3, so either activity reads them the same way.
                        intent.putExtra("extra_id", video.getId());
                        intent.putExtra("extra_type", 3);
                        intent.putExtra("extra_name", video.getName());
                        break;
                    case "youku_player":
                        intent = new Intent(context.getApplicationContext(), YoukuVideoActivity.class);
                        intent.putExtra("extra_id", video.getId());
                        intent.putExtra("extra_type", 3);
                        intent.putExtra("extra_name", video.getName());
                        break;
                }
                // An unmatched type ends here with a toast and no activity start.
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
