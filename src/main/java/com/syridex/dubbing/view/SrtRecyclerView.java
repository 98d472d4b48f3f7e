/*
 * A RecyclerView that damps flings: fling keeps the horizontal velocity as given but passes only
 * about a fifth of the vertical velocity to the base class, so a swipe scrolls a shorter distance.
 */
package com.syridex.dubbing.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SrtRecyclerView extends RecyclerView {

    /**
     * Declared as a double but set from a float literal, so it holds the float nearest to 0.2.
     */
    private double scaleFactor = 0.2f;

    public SrtRecyclerView(Context context) {
        this(context,null);
    }

    public SrtRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SrtRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Slows down vertical flings
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The int cast truncates toward zero: 3000 px/s becomes 600, -37 becomes -7, and 4 becomes
        // 0.
        return super.fling(velocityX, (int) (velocityY * scaleFactor));
    }
}
