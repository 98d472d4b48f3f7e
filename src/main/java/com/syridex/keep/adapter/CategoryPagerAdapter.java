/*
 * Builds one list fragment per category for a view pager and passes the category id to each
 * fragment as the "extra_id" argument. The list given to the constructor is kept as a field, so
 * the page count and ids follow that list. A new fragment is created each time the pager asks for
 * a page.
 */
package com.syridex.keep.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.syridex.keep.bean.KeepCategoryData;
import com.syridex.keep.list.KeepListFragment;

import java.util.List;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
    private List<KeepCategoryData.CategoryBean> categories;

    public CategoryPagerAdapter(FragmentManager fm, List<KeepCategoryData.CategoryBean> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        KeepListFragment fragment = new KeepListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_id", categories.get(position).getId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no fragment state across the host's state save
        // and restore.
        return null;
    }

    @Override
    public void finishUpdate(ViewGroup view) {
        try {
            super.finishUpdate(view);
        } catch (NullPointerException e) {
            // The exception is deliberately ignored.
        }
    }
}
