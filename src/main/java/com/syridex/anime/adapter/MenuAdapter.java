/*
 * Turns the list of cartoon series into a vertical menu: an animated header row first, then rows
 * of up to four series each. buildRows groups the list, and convert gives each content row a
 * nested four-column RecyclerView with its own MenuGridAdapter over that row's series. The source
 * list is kept so that notifyDataSetChanged regroups it from its current contents.
 */
package com.syridex.anime.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.anime.R;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.util.AnimationHelper;
import com.syridex.core.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ListBaseAdapter<MenuAdapter.MenuRow> {


    private Context context;
    /**
     * Kept by reference so later changes to the list show up when notifyDataSetChanged regroups
     * it.
     */
    private List<AnimeMenuData.CartoonBean> cartoons;


    public MenuAdapter(Context context, List<AnimeMenuData.CartoonBean> cartoons) {
        super(buildRows(cartoons));
        this.context = context;
        this.cartoons = cartoons;
    }

    // 一个头部行，之后每 4 个条目组成一行
    private static List<MenuRow> buildRows(List<AnimeMenuData.CartoonBean> cartoons) {
        // Static because the super call needs the rows before fields exist. Example: 9 series give
        // the header plus rows of 4, 4 and 1, so 4 rows; an empty list yields only the header.
        List<MenuRow> rows = new ArrayList<>();
        rows.add(new MenuRow(MenuRow.TYPE_HEADER, null));
        MenuRow row = null;
        int size = cartoons.size();
        for (int i = 0; i < size; i++) {
            // Every fourth index starts a new row, index 0 included, so row is set before the
            // first add.
            if (i % 4 == 0) {
                row = new MenuRow(MenuRow.TYPE_ROW, new ArrayList<AnimeMenuData.CartoonBean>());
                rows.add(row);
            }
            // Rows therefore hold at most four series, which MenuGridAdapter relies on when it
            // picks bottom lines by position % 4.
            row.cartoons.add(cartoons.get(i));
        }
        return rows;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the grouping from cartoons and hands it to setData rather than calling the
        // superclass method.
        setData(buildRows(cartoons));
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two types buildRows emits: header and content row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return ((MenuRow) getItem(position)).type;
    }


    @Override
    public int getLayoutId(int position) {
        return getItemViewType(position) == MenuRow.TYPE_HEADER ? R.layout.anime_item_list_header
                : R.layout.anime_item_list_menu_content;
    }

    @Override
    public void convert(CommonViewHolder commonViewHolder, MenuRow bean, int position, ViewGroup parent) {
        if (MenuRow.TYPE_ROW == getItemViewType(position)) {
            RecyclerView recyclerView = (RecyclerView) commonViewHolder
                    .findView(R.id.anime_rv_menu_row);
            // Set only once per row view, since a recycled view keeps its manager; the grid
            // adapter is still replaced on every bind.
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false));
            }
            recyclerView.setAdapter(new MenuGridAdapter(context, bean.cartoons));
        } else {
            SimpleDraweeView tree = (SimpleDraweeView) commonViewHolder
                    .findView(R.id.anime_tree);

            // Header branch: the looping images and the slide animation are started again each
            // time this view is bound.
            ImageLoader.loadLoopingAnimation(tree, R.raw.desert_tree);

            SimpleDraweeView luotuo = (SimpleDraweeView) commonViewHolder
                    .findView(R.id.anim_luotuo);
            ImageLoader.loadLoopingAnimation(luotuo, R.raw.desert_luotuo);
            AnimationHelper.slideXOn(0, 200, 9000, luotuo);
        }
    }

    public static class MenuRow {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ROW = 1;
        public static final int TYPE_OTHER = 2;

        public int type;

        /**
         * Null for the header; one to four series for a content row.
         */
        public List<AnimeMenuData.CartoonBean> cartoons;

        public MenuRow(int type, List<AnimeMenuData.CartoonBean> cartoons) {
            this.type = type;
            this.cartoons = cartoons;
        }
    }

}
