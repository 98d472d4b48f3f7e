/*
 * Binds StoryList.Story items to grid cells that show a cover, an episode count and a name, and
 * forwards cell taps to a single ItemClickListener. The RecyclerView callbacks delegate to
 * createHolder and bindHolder, and setStories replaces the data and redraws the grid.
 */
package com.syridex.lcx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.HimiApplication;
import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.lcx.R;
import com.syridex.lcx.bean.StoryList;

import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter {
    private ItemClickListener clickListener;
    private List<StoryList.Story> stories;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecyclerViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StoryAdapter(List<StoryList.Story> stories) {
        this.stories = stories;
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching to it, because the RecyclerView adds the view
        // itself.
        View itemView = LayoutInflater.from(HimiApplication.instance).inflate(R.layout.lcx_book_list_item, parent, false);


        final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read at click time with getAdapterPosition, so it follows
                    // data changes; it can be RecyclerView.NO_POSITION (-1) while an update is
                    // pending.
                    clickListener.onItemClick(itemView, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void bindHolder(RecyclerViewHolder holder, int position) {
        StoryList.Story story = stories.get(position);
        ImageLoader.loadImageUri(story.pic, holder.findImageView(R.id.book_cover));
        // The episode count is shown followed by a fixed suffix character.
        holder.setText(R.id.num, story.episode_count + "集");
        holder.setText(R.id.book_name, story.name);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid rather than failing.
        return stories == null ? 0 : stories.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * A null list is ignored and the current stories stay displayed; otherwise the whole grid is
     * redrawn.
     */
    public void setStories(List<StoryList.Story> list) {
        if (list != null) {
            this.stories = list;
            notifyDataSetChanged();
        }
    }

}
