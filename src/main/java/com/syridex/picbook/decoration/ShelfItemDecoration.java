/*
 * Draws a shelf divider image under each grid row of a RecyclerView and sets the spacing of each
 * item. getItemOffsets reserves the divider's height below every item, a top gap for the first row
 * and a left gap chosen by column. onDraw then paints the divider across the padded width under
 * the first attached child of each row. The drawable and the dimensions are read once in the
 * constructor.
 */
package com.syridex.picbook.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.file.ResourceUtils;
import com.syridex.picbook.R;

public class ShelfItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    private int spaceTop = 0;
    private int spaceFirst = 0;
    private int spaceSecond = 0;
    private int spaceThird = 0;
    private int spaceFourth = 0;

    /**
     * Places the divider 12 px above the child's bottom edge plus margin, so it overlaps the item
     * slightly.
     */
    private final int bottomOffset = -12;
    private int spanCount;

    /**
     * spanCount must be positive: zero stops the draw loop from advancing and makes the modulo in
     * getItemOffsets throw.
     */
    public ShelfItemDecoration(int spanCount) {
        this.spanCount = spanCount;
        // 底部样式图
        divider = ResourceUtils.getDrawable(R.drawable.pb_shelf_divid);
        // 获取列表的间距
        spaceTop = ResourceUtils.getDimensionPixelOffset(R.dimen.pb_recycle_spcae_top);
        spaceFirst = ResourceUtils.getDimensionPixelOffset(R.dimen.pb_recycle_spcae_1);
        spaceSecond = ResourceUtils.getDimensionPixelOffset(R.dimen.pb_recycle_spcae_2);
        spaceThird = ResourceUtils.getDimensionPixelOffset(R.dimen.pb_recycle_spcae_3);
        spaceFourth = ResourceUtils.getDimensionPixelOffset(R.dimen.pb_recycle_spcae_4);

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Steps through the attached children one row at a time and treats child i as the first of
        // its row, which holds when the first attached child starts a row.
        for (int i = 0; i < childCount; i+=spanCount) {
            final View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin + bottomOffset;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());

        // Example with spanCount 3: positions 0 to 2 get spaceTop, position 4 is column 1 and gets
        // spaceSecond, and any column past the fourth keeps left 0.
        if (itemPosition < spanCount) {
            outRect.top = spaceTop;
        }

        int index = itemPosition % spanCount;
        if (index == 0) {
            outRect.left = spaceFirst;
        } else if (index == 1) {
            outRect.left = spaceSecond;
        } else if (index == 2) {
            outRect.left = spaceThird;
        } else if (index == 3) {
            outRect.left = spaceFourth;
        }
    }
}
