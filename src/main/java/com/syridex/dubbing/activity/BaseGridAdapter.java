/*
 * Subclasses supply the cell layout and bind each position. The adapter inflates the cells, counts
 * items from the list it holds and routes taps to one optional listener. updateItems swaps the
 * list and redraws every cell.
 */
package com.syridex.dubbing.activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.adapter.RecyclerViewHolder;

import java.util.ArrayList;

/**
 * Grid adapter of BaseGridActivity: one getLayoutId() cell per item of the list, tap reported
 * with the item's position.
 */
public abstract class BaseGridAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private ArrayList dataList;
    private OnItemClickListener listener;

    /**
     * Keeps the given list itself, so later changes by the caller show up once the adapter is
     * notified.
     */
    public BaseGridAdapter(ArrayList dataList) {
        this.dataList = dataList;
    }

    public abstract int getLayoutId();

    public abstract void bindHolder(RecyclerViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateItems(ArrayList dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        bindHolder(holder, position);
        // A fresh click listener is set on each bind. It reads listener at tap time, so a listener
        // set after binding still works.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the current position rather than the bound one, and
                    // can be NO_POSITION (-1) while a change is pending.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }
}
