/*
 * Adapts a List to a ListView: getView gets a CommonViewHolder for the position's layout, passes
 * it with the item to the subclass's convert, and returns the holder's row.
 */
package com.syridex.core.adapter;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 封装公共ViewHolder的Adapter实现
 * @param <T> dat
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

    private List<T> items;

    /**
     * The list must be non-null, since getCount calls size on it.
     */
    public ListBaseAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null for positions at or past the end instead of throwing.
        return (position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(convertView, parent, getLayoutId(position));
        convert(holder, getItem(position), position, parent);
        return holder.getItemView();
    }

    public List<T> getData() {
        return this.items;
    }

    /**
     * A null list is ignored and the current data kept; otherwise the list is replaced and the
     * view refreshed.
     */
    public void setData(List<T> data) {
        if (data != null) {
            this.items = data;
            super.notifyDataSetChanged();
        }
    }

    @LayoutRes
    public abstract int getLayoutId(int position);

    public abstract void convert(CommonViewHolder holder, T item, int position, ViewGroup parent);

}
