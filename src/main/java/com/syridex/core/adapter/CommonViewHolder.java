/*
 * Holds one ListView row's views and caches lookups by id, so each row searches its view tree once
 * per id however often it is rebound. get either inflates a new row and attaches a new holder as
 * its tag, or takes the holder back from a recycled row's tag. The chainable setters all look
 * views up through the cache and return this holder.
 */
package com.syridex.core.adapter;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 封装子项公共方法的通用ViewHolder
 */
public class CommonViewHolder {

    /**
     * Maps a view id to the view found in itemView; a missing id stores null, so it is searched
     * again on the next call.
     */
    private SparseArray<View> views = new SparseArray<>();
    private View itemView;

    /**
     * Private so that holders come only from get, which makes every row's tag hold its holder.
     */
    private CommonViewHolder(View itemView) {
        this.itemView = itemView;
        itemView.setTag(this);
    }

    /**
     * convertView must be null or a row this method produced, since its tag is cast back to a
     * holder. layoutId is used only when inflating, so a recycled row is returned as it is
     * whatever id is passed. Inflating with attachToRoot false lets the list add the row itself
     * while the parent still supplies the layout params.
     */
    public static CommonViewHolder get(View convertView, ViewGroup parent, int layoutId) {
        CommonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new CommonViewHolder(convertView);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The result type is inferred from the caller's assignment, and a mismatch throws
     * ClassCastException there.
     */
    public <T extends View> T findView(int id) {
        return findCachedView(id);
    }

    // ****************************public*************************
    public CommonViewHolder setVisibleIf(int id, boolean visible) {
        return setVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    public CommonViewHolder setVisibility(int id, int visibility) {
        findView(id).setVisibility(visibility);
        return this;
    }

    public CommonViewHolder setBackgroundColor(int id, int color) {
        findView(id).setBackgroundColor(color);
        return this;
    }

    public CommonViewHolder setBackgroundResource(int id, int resourceId) {
        findView(id).setBackgroundResource(resourceId);
        return this;
    }

    /**
     * The int is widened to the float View.setAlpha takes, on which 0 is transparent and 1 opaque.
     */
    public CommonViewHolder setAlpha(int id, int alpha) {
        findView(id).setAlpha(alpha);
        return this;
    }

    public CommonViewHolder setText(int id, CharSequence text) {
        ((TextView) findView(id)).setText(text);
        return this;
    }

    public CommonViewHolder setTextWithColor(int id, CharSequence text, int color) {
        TextView tv = findView(id);
        tv.setText(text);
        tv.setTextColor(color);
        return this;
    }

    public CommonViewHolder setTextWithColorAndSize(int id, CharSequence text, int color, float size) {
        TextView tv = findView(id);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(size);
        return this;
    }

    /**
     * Resolves the color resource through the row's context before delegating to setTextColor.
     */
    public CommonViewHolder setTextColorRes(int id, int resolve) {
        return setTextColor(id, itemView.getContext().getResources().getColor(resolve));
    }

    public CommonViewHolder setTextColor(int id, int color) {
        ((TextView) findView(id)).setTextColor(color);
        return this;
    }

    /**
     * The size goes to TextView.setTextSize(float), which reads it as scaled pixels.
     */
    public CommonViewHolder setTextSize(int id, float size) {
        ((TextView) findView(id)).setTextSize(size);
        return this;
    }

    public CommonViewHolder setImageResource(int id, int resId) {
        ((ImageView) findView(id)).setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageDrawable(int id, Drawable drawable) {
        ((ImageView) findView(id)).setImageDrawable(drawable);
        return this;
    }

    public CommonViewHolder setImageBitmap(int id, Bitmap bitmap) {
        ((ImageView) findView(id)).setImageBitmap(bitmap);
        return this;
    }

    /**
     * ORs in SUBPIXEL_TEXT_FLAG so the view's existing paint flags are kept.
     */
    public CommonViewHolder setTypeface(int id, Typeface typeface) {
        TextView tv = findCachedView(id);
        tv.setTypeface(typeface);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        return this;
    }

    public CommonViewHolder setTag(int id, Object tag) {
        findCachedView(id).setTag(tag);
        return this;
    }

    public CommonViewHolder setTagWithKey(int id, int key, Object tag) {
        findCachedView(id).setTag(key, tag);
        return this;
    }

    /**
     * The view with this id must implement Checkable, or the cast throws.
     */
    public CommonViewHolder setChecked(int id, boolean flag) {
        ((Checkable) findCachedView(id)).setChecked(flag);
        return this;
    }

    public CommonViewHolder setSelected(int id, boolean flag) {
        findCachedView(id).setSelected(flag);
        return this;
    }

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
