/*
 * ViewHolder that remembers each child view it has looked up by id, so repeated findView calls
 * during binding do not search the item view tree again.
 */
package com.syridex.dubbing.util;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * RecyclerView.Adapter中的ViewHolder，使用SparseArray的findView，提升View获取速度
 */
public class SparseViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views;

    public SparseViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<View>();
    }

    /**
     * The first call for an id runs findViewById and caches the result; later calls return the
     * cached view. The cast is unchecked, so the wrong T fails only at the caller's assignment.
     */
    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
