/*
 * Decorates a RecyclerView grid of spanCount columns. getItemOffsets reserves room below each item
 * equal to the divider's intrinsic height and gives it a left inset chosen by its column, pos %
 * spanCount. onDrawOver paints the divider across the padded width once per row, below the first
 * child of that row. The drawable and all spacing dimensions are loaded once, in the constructor.
 */
package com.syridex.lcx.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.file.ResourceUtils;
import com.syridex.lcx.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int paddingOffset;
    private int firstSpace;
    private int secondSpace;
    private int thirdSpace;
    private int fourthSpace;
    private int spanCount;

    /**
     * spanCount must be positive, since it is used as a modulus and as the loop step; only columns
     * 0 to 3 have an inset, and later columns keep a left offset of 0.
     */
    public DividerDecoration(int spanCount) {
        this.spanCount = spanCount;
        divider = ResourceUtils.getDrawable(R.drawable.lcx_list_divider);
        paddingOffset = ResourceUtils.getDimensionPixelOffset(R.dimen.lcx_recycle_divider_padding);
        firstSpace = ResourceUtils.getDimensionPixelOffset(R.dimen.lcx_recycle_spcae_1);
        secondSpace = ResourceUtils.getDimensionPixelOffset(R.dimen.lcx_recycle_spcae_2);
        thirdSpace = ResourceUtils.getDimensionPixelOffset(R.dimen.lcx_recycle_spcae_3);
        fourthSpace = ResourceUtils.getDimensionPixelOffset(R.dimen.lcx_recycle_spcae_4);
    }

    // Draws one divider per row, below the first child of each row
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView v = new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin plus paddingOffset and is as tall
            // as its intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            top = top + paddingOffset;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
            // Together with the loop's i++, this advances by spanCount, so with 3 columns the
            // visited children are 0, 3, 6 and so on.
            i = i + spanCount -1;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Can be RecyclerView.NO_POSITION (-1) for a view being removed; -1 % spanCount is -1 in
        // Java, which matches no branch, so the left inset stays 0.
        int pos = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());

        int index = pos % spanCount;

        if(index == 0){
            outRect.left = firstSpace;
        } else if(index == 1){
            outRect.left = secondSpace;
        } else if(index == 2){
            outRect.left = thirdSpace;
        } else if(index == 3){
            outRect.left = fourthSpace;
        }
    }
}
