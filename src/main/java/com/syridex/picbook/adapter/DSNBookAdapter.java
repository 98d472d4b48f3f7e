/*
 * A RecyclerView adapter that shows each book of the list it holds in a DSNBookView, calling
 * setBookData on every bind. The constructor keeps the caller's list reference, and setBooks swaps
 * in a new list and refreshes every item.
 */
package com.syridex.picbook.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syridex.core.HimiApplication;
import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.picbook.bean.DSNBooks;
import com.syridex.picbook.ui.DSNBookView;

import java.util.List;

public class DSNBookAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private List<DSNBooks.DSNBook> books;

    public DSNBookAdapter(List<DSNBooks.DSNBook> books) {
        this.books = books;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are built with the application context rather than the parent's context.
        DSNBookView bookView = new DSNBookView(HimiApplication.context);
        return new RecyclerViewHolder(bookView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        DSNBookView bookView = (DSNBookView) holder.getItemView();
        bookView.setBookData(books.get(position));
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    public void setBooks(List<DSNBooks.DSNBook> books) {
        // A null list is ignored, and the current one is kept.
        if (books != null) {
            this.books = books;
            notifyDataSetChanged();
        }
    }

}
