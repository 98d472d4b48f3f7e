/*
 * Grid adapter over the given list whose first row uses the recommend layout and every other row
 * the normal menu layout. convert binds nothing, so rows show their layouts as inflated.
 */
package com.syridex.keep.adapter;

import android.view.ViewGroup;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.keep.KeepResources;

import java.util.List;

public class MenuGridAdapter extends ListBaseAdapter<Object> {
    public MenuGridAdapter(List<Object> data) {
        super(data);
    }

    @Override
    public int getLayoutId(int position) {
        return position == 0 ? KeepResources.layout.keep_item_grid_menu_recommend : KeepResources.layout.keep_item_grid_menu;
    }

    @Override
    public void convert(CommonViewHolder holder, Object data, int position, ViewGroup parent) {
    }
}
