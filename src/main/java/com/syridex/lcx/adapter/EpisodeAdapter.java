/*
 * Renders episode list rows with 1-based numbers and colours the name of the selected row with the
 * highlight colour, and every other name white.
 */
package com.syridex.lcx.adapter;

import android.graphics.Color;
import android.view.ViewGroup;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.audio.Episodes;
import com.syridex.lcx.R;

import java.util.List;

public class EpisodeAdapter extends ListBaseAdapter<Episodes.EpisodeID> {

    private int highlightColor = Color.parseColor("#a1e574");
    /**
     * Starts at 0, so the first row is highlighted before any selection is set.
     */
    private int selectedPosition;

    public EpisodeAdapter(List<Episodes.EpisodeID> list) {
        super(list);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws every row so that the old highlight is cleared.
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.lcx_episode_list_item;
    }

    @Override
    public void convert(CommonViewHolder holder, Episodes.EpisodeID item, int position, ViewGroup parent) {

        holder.setText(R.id.num, String.valueOf(position + 1));
        holder.setText(R.id.name, item.name);
        // Both branches set the colour because row views are reused and would otherwise keep an
        // earlier highlight.
        if (selectedPosition == position) {
            holder.setTextColor(R.id.name, highlightColor);
        }else{
            holder.setTextColor(R.id.name, Color.WHITE);
        }
    }
}
