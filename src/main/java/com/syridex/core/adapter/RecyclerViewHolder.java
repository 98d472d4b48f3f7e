/*
 * RecyclerView holder with the same id-keyed view cache and chainable setters as CommonViewHolder.
 * The adapter creates it from an inflated row, and each setter looks its view up through
 * findCachedView and returns this holder.
 */
package com.syridex.core.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 封装子项公共方法的通用ViewHolder
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the view inside itemView; ids not found are stored as null and searched
     * again on the next call.
     */
    private SparseArray<View> views = new SparseArray<>();
    /**
     * Own reference to the row, set in the constructor next to the one RecyclerView.ViewHolder
     * keeps.
     */
    private View itemView;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The result type comes from the caller's assignment; a wrong type throws ClassCastException
     * at that point.
     */
    public <T extends View> T findView(int id) {
        return findCachedView(id);
    }

    // util method
    public ImageView findImageView(int id) {
        return findView(id);
    }

    // ****************************public*************************
    public RecyclerViewHolder setVisibleIf(int id, boolean visible) {
        return setVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    public RecyclerViewHolder setVisibility(int id, int visibility) {
        findView(id).setVisibility(visibility);
        return this;
    }

    public RecyclerViewHolder setBackgroundColor(int id, int color) {
        findView(id).setBackgroundColor(color);
        return this;
    }

    public RecyclerViewHolder setBackgroundResource(int id, int resourceId) {
        findView(id).setBackgroundResource(resourceId);
        return this;
    }

    public RecyclerViewHolder setText(int id, CharSequence text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public RecyclerViewHolder setTextWithColor(int id, CharSequence text, int color) {
        TextView tv = findView(id);
        tv.setText(text);
        tv.setTextColor(color);
        return this;
    }

    public RecyclerViewHolder setTextWithColorAndSize(int id, CharSequence text, int color, float size) {
        TextView tv = findView(id);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(size);
        return this;
    }

    public RecyclerViewHolder setTextColor(int id, int color) {
        ((TextView) findView(id)).setTextColor(color);
        return this;
    }

    /**
     * The size goes to TextView.setTextSize(float), read as scaled pixels.
     */
    public RecyclerViewHolder setTextSize(int id, float size) {
        ((TextView) findView(id)).setTextSize(size);
        return this;
    }

    public RecyclerViewHolder setImageResource(int id, int resId) {
        ((ImageView) findView(id)).setImageResource(resId);
        return this;
    }

    public RecyclerViewHolder setImageDrawable(int id, Drawable drawable) {
        ((ImageView) findView(id)).setImageDrawable(drawable);
        return this;
    }

    public RecyclerViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ((ImageView) findView(id)).setImageBitmap(bitmap);
        return this;
    }

    /**
     * Adds SUBPIXEL_TEXT_FLAG by OR so the existing paint flags are kept.
     */
    public RecyclerViewHolder setTypeface(int id, Typeface typeface) {
        TextView tv = findCachedView(id);
        tv.setTypeface(typeface);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    public RecyclerViewHolder setTag(int id, Object tag) {
        findCachedView(id).setTag(tag);
        return this;
    }

    public RecyclerViewHolder setTagWithKey(int id, int key, Object tag) {
        findCachedView(id).setTag(key, tag);
        return this;
    }

    /**
     * The view must implement Checkable, otherwise the assignment throws.
     */
    public RecyclerViewHolder setChecked(int id, boolean flag) {
        Checkable view = findCachedView(id);
        view.setChecked(flag);
        return this;
    }

    public RecyclerViewHolder setSelected(int id, boolean flag) {
        findCachedView(id).setSelected(flag);
        return this;
    }

    /**
     * The first call per id runs findViewById on itemView; later calls return the cached view.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findCachedView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

}
