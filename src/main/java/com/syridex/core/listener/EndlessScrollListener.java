/*
 * A scroll listener that calls onLoadMore when the last item is visible after a forward scroll,
 * and remembers the item count at which it last asked.
 */
package com.syridex.core.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a grid scrolled down reaches its last item, once per page:
 * not again until more items have arrived (or reset() was called).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final GridLayoutManager layoutManager;
    private int requestedAt = -1;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 || dx > 0) {
            int count = layoutManager.getItemCount();
            // Example: with 20 items, last visible position 19 and requestedAt -1, it loads and
            // stores 20, and it won't fire again until the count exceeds 20.
            if (count > requestedAt && layoutManager.findLastVisibleItemPosition() >= count - 1) {
                requestedAt = count;
                onLoadMore();
            }
        }
    }

    /**
     * Call this when the list is cleared, so that a smaller item count can trigger loading again.
     */
    public void reset() {
        requestedAt = -1;
    }

    public abstract void onLoadMore();
}
