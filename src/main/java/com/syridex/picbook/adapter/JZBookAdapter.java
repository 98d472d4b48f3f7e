/*
 * A RecyclerView adapter that inflates one item layout per book and loads the book's cover into
 * it. Item taps are forwarded to an optional OnItemClickListener along with the holder's current
 * adapter position. setBooks replaces the held list and refreshes every item.
 */
package com.syridex.picbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.HimiApplication;
import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.core.util.ImageLoader;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.JZBooks;

import java.util.List;

public class JZBookAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private OnItemClickListener listener;
    private List<JZBooks.JZBook> books;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public JZBookAdapter(List<JZBooks.JZBook> books) {
        this.books = books;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(HimiApplication.context).inflate(
                R.layout.pb_list_item_book, parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(view);
        // The click handler is attached once per holder and reads the listener and position at tap
        // time, so a listener set later still receives clicks and positions follow rebinding.
        // getAdapterPosition can return RecyclerView.NO_POSITION while a change is pending.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        JZBooks.JZBook book = books.get(position);
        // Only the cover image is bound; the rest of the item layout stays as inflated.
        ImageLoader.loadImageUri(book.cover,
                (ImageView) holder.findView(R.id.book_cover));
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setBooks(List<JZBooks.JZBook> books) {
        // Null is ignored, so the current list stays.
        if (books != null) {
            this.books = books;
            notifyDataSetChanged();
        }
    }

}
