/*
 * Spaces the items of a multi-column RecyclerView grid. The item at adapter position 0 gets only a
 * bottom offset of its own. Every later item gets a different bottom offset plus left and right
 * insets chosen by its column, with columns counted from position 1.
 */
package com.syridex.wordcard.book;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.file.ResourceUtils;
import com.syridex.wordcard.R;

public class BookSpaceDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int columns;

    /**
     * 创建一个新的实例 BookSpaceDecoration.
     * @param columns 列数
     */
    public BookSpaceDecoration(int columns) {
        super();
        this.columns = columns;
        space = ResourceUtils.getDimensionPixelOffset(R.dimen.wordcard_book_list_space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        /*第几列数据*/
        int column = (index - 1) % columns;
        /*左右补充和(space)差除去列（0-space）*/
        int result1 = space - column * space / columns;
        /*右*/
        int result2 = (column + 1) * space / columns;
        if (index == 0) {
            // set() zeroes left, top and right, so only the bottom offset is applied here.
            outRect.set(0, 0, 0, ResourceUtils.getDimensionPixelOffset(R.dimen.wordcard_book_list_outrect_top_firstrow));
        } else {
            outRect.set(0, 0, 0, ResourceUtils.getDimensionPixelOffset(R.dimen.wordcard_book_list_outrect_top));
            outRect.left = result1;
            outRect.right = result2;
        }
    }

}
