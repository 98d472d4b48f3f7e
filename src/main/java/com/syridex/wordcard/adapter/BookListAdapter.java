/*
 * Backs a RecyclerView of books with an optional header row at position 0. When headerView is set,
 * getItemViewType, getItemCount and bindHolder all shift book indexes by one. The header is bound
 * to looping farm-animal animations instead of book data. Item clicks go to an OnItemClickListener
 * with the adapter position, which includes the header.
 */
package com.syridex.wordcard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.file.ScreenUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.core.util.AnimationHelper;
import com.syridex.core.util.ImageLoader;
import com.syridex.wordcard.R;
import com.syridex.wordcard.bean.BookList;

import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private List<BookList.Book> books;
    /**
     * The single header view, wrapped directly by the header holder; null means there is no header
     * row.
     */
    private View headerView;
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BookListAdapter(List<BookList.Book> books) {
        this.books = books;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Reports a row inserted at 0, because getItemCount now adds one for the header.
        notifyItemInserted(0);
    }

    @Override public int getItemViewType(int position) {
        return headerView != null && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        // The header holder wraps headerView itself instead of inflating a layout.
        if (headerView != null && viewType == TYPE_HEADER) return new RecyclerViewHolder(headerView);
        View view = LayoutInflater.from(HimiApplication.context)
            .inflate(R.layout.wordcard_book_list_item, parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (itemClickListener != null) {
                    // getAdapterPosition counts the header, so with a header set, position 1 is
                    // books[0]. It can also be RecyclerView.NO_POSITION while the item is being
                    // removed.
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    public void bindHolder(RecyclerViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // With a header, position 3 binds books.get(2); without one, it binds books.get(3).
            BookList.Book book = books.get(headerView == null ? position : position - 1);
            ImageLoader.loadImageUri(book.image, holder.findImageView(R.id.book_cover));
            holder.setText(R.id.book_name, book.name);
        } else {
            // The sheep and chicken animations restart each time position 0 is bound.
            SimpleDraweeView sheepView = (SimpleDraweeView) holder.findView(R.id.word_sheep);
            ImageLoader.loadLoopingAnimation(sheepView, R.mipmap.happyranch_sheep);
            // Slide distances are multiplied by ScreenUtils.sizeRatio and truncated to int; a
            // ratio of 1.5 gives 90 for the sheep and 150 and 75 for the chickens.
            AnimationHelper.slideXOn(0, (int) (60 * ScreenUtils.sizeRatio), 2000, sheepView);

            SimpleDraweeView chickenView1 =
                (SimpleDraweeView) holder.findView(R.id.word_chicken1);
            ImageLoader.loadLoopingAnimation(chickenView1, R.mipmap.happyranch_chicken);
            AnimationHelper.slideXOn(0, (int) (100 * ScreenUtils.sizeRatio), 4000, chickenView1);

            SimpleDraweeView chickenView2 =
                (SimpleDraweeView) holder.findView(R.id.word_chicken2);
            ImageLoader.loadLoopingAnimation(chickenView2, R.mipmap.happyranch_chicken);
            AnimationHelper.slideXOn(0, (int) (50 * ScreenUtils.sizeRatio), 2400, chickenView2);
        }
    }

    @Override public int getItemCount() {
        // Adds one row for the header when present, so an empty book list with a header still
        // shows the header.
        return headerView == null ? books.size() : books.size() + 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setData(List<BookList.Book> list) {
        // A null list is ignored and the current books are kept; otherwise the reference is
        // replaced and every row is redrawn.
        if (list != null) {
            books = list;
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
