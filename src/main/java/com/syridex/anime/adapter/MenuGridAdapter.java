/*
 * Binds one cell per series inside a four-column menu row, showing cover, name and episode count,
 * and opens AnimeDetailActivity with the tapped series. MenuAdapter creates one instance per row,
 * so positions run from 0 to at most 3. A bottom-line drawable is picked from the position within
 * the row and from whether the cell is the row's last.
 */
package com.syridex.anime.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.anime.R;
import com.syridex.anime.activity.AnimeDetailActivity;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.FontManager;

import java.util.List;

public class MenuGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<AnimeMenuData.CartoonBean> cartoons;

    public MenuGridAdapter(Context context, List<AnimeMenuData.CartoonBean> cartoons) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cartoons = cartoons;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.anime_item_grid_menu, parent, false);

        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final AnimeMenuData.CartoonBean bean = cartoons.get(position);

        SimpleDraweeView sdv = (SimpleDraweeView) holder.itemView.findViewById(R.id.anime_sdv_cover);
        sdv.setImageURI(bean.getPic());
        TextView tv = (TextView) holder.itemView.findViewById(R.id.anime_tv_episodes);
        tv.setTypeface(FontManager.getChineseTypeface(context.getAssets()));
        // The episode count is turned into a string and inserted into the anime_episodes format
        // resource.
        tv.setText(context.getString(R.string.anime_episodes, String.valueOf(bean.getVideo_count())));
        tv = (TextView) holder.itemView.findViewById(R.id.anime_tv_name);
        tv.setTypeface(FontManager.getChineseTypeface(context.getAssets()));
        tv.setText(bean.getName());

        // Middle positions 1 and 2 keep line_2; position 0 takes line_1 and position 3 takes
        // line_3.
        int resId = R.drawable.anime_menu_bottom_line_2;
        switch (position % 4) {
            case 0:
                resId = R.drawable.anime_menu_bottom_line_1;
                break;
            case 3:
                resId = R.drawable.anime_menu_bottom_line_3;
                break;
        }
        // Runs after the switch so a short row still ends on line_3: in a two-item row, position 0
        // gets line_1 and position 1 gets line_3 instead of line_2, and a lone item gets line_3.
        if (position == getItemCount() - 1) {
            resId = R.drawable.anime_menu_bottom_line_3;
        }
        ImageView iv = (ImageView) holder.itemView.findViewById(R.id.anime_iv_bottom_line);
        iv.setImageResource(resId);

        // Rebound on every bind so the captured bean matches the recycled cell's current series.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsEvents.logEvent(context, "island_cartoon_series");

                // The whole bean travels under extra_data; unlike EpisodeAdapter, the intent is
                // built from the adapter's own context.
                Intent intent = new Intent(context, AnimeDetailActivity.class);
                intent.putExtra("extra_data", bean);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return cartoons.size();
    }
}
