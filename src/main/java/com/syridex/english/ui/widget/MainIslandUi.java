/*
 * Builds a horizontally scrolling row of tappable islands, one for each id from TYPE_CARTOONS
 * through TYPE_STORY, with the island image above its name image from IconResources. Each island
 * carries its id as its tag, and onClick reads it back and passes it to the listener set by
 * setIslandClickListener. With no listener set, taps are ignored.
 */
package com.syridex.english.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syridex.english.icons.IconResources;

/**
 * The main screen's row of islands, one per module (ids IconResources.TYPE_CARTOONS to
 * TYPE_STORY), each with its name under it; a tap reports the island's id.
 */
public class MainIslandUi extends HorizontalScrollView implements View.OnClickListener {

    public interface IslandClickListener {
        void onIslandClick(int islandId);
    }

    private IslandClickListener islandClickListener;

    public MainIslandUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView accepts a single direct child, so the islands go into this one row.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Every integer between the two constants, inclusive, gets an island, so every value in
        // that range needs both icons.
        for (int id = IconResources.TYPE_CARTOONS; id <= IconResources.TYPE_STORY; id++) {
            LinearLayout island = new LinearLayout(context);
            island.setOrientation(LinearLayout.VERTICAL);
            island.setGravity(Gravity.CENTER_HORIZONTAL);
            // The tag is an Integer that onClick casts back, so storing another type here would
            // fail that cast.
            island.setTag(id);
            island.setOnClickListener(this);
            ImageView islandImage = new ImageView(context);
            islandImage.setImageResource(IconResources.getIslandIcon(id));
            island.addView(islandImage);
            ImageView nameImage = new ImageView(context);
            nameImage.setImageResource(IconResources.getCategoryIcon(id));
            island.addView(nameImage);
            row.addView(island);
        }
        addView(row);
    }

    public void setIslandClickListener(IslandClickListener listener) {
        islandClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (islandClickListener != null) {
            islandClickListener.onIslandClick((Integer) v.getTag());
        }
    }
}
