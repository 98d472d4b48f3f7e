/*
 * Shows a fixed list of seven age rows, each an image picked by row position, with a check mark on
 * the row whose position equals the selected age. The selection comes from the constructor or from
 * setSelectedAge, which redraws the list. The backing item list stays empty because rows are
 * driven by position, not by data.
 */
package com.syridex.keep.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.file.ResourceUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.keep.KeepResources;

import java.util.ArrayList;

public class AgeAdapter extends ListBaseAdapter<Nullable> {
    private int selectedAge;

    public AgeAdapter() {
        this(0);
    }

    public AgeAdapter(int selected) {
        super(new ArrayList<Nullable>());
        this.selectedAge = selected;
    }

    public void setSelectedAge(int selectedAge) {
        this.selectedAge = selectedAge;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public int getLayoutId(int position) {
        return KeepResources.layout.keep_item_list_age;
    }

    @Override
    public void convert(CommonViewHolder holder, Nullable data, int position, ViewGroup parent) {
        // For position 3 the name is "keep_text_age_3"; getIdentifier returns 0 when no drawable
        // has that name.
        String name = "keep_text_age_" + position;
        int resId = ResourceUtils.getResources().getIdentifier(name, "drawable", HimiApplication.packageName);
        holder.setImageResource(KeepResources.id.age_text, resId);

        View checkImageView = holder.findView(KeepResources.id.ic_choose);
        checkImageView.setVisibility(selectedAge == position ? View.VISIBLE : View.INVISIBLE);

    }

}
