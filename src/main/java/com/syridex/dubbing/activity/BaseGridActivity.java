/*
 * onCreate inflates the layout, sets up a four-column grid, lets the subclass prepare its loading
 * views and requests page 1. Subclasses fetch pages in loadData and pass the results to setData,
 * which merges them into dataList and calls subscribeEvents.
 */
package com.syridex.dubbing.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.syridex.core.activity.BaseActivity;
import com.syridex.dubbing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged grid screen: a background, a title image, an optional tag and a 4-column grid. Page 1 is
 * loaded on create.
 */
public abstract class BaseGridActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    /**
     * Stays null until the first page arrives.
     */
    protected ArrayList dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.dubbing_grid_activity);
        recyclerView = findView(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        initLoadingViews();
        loadData(1);
    }

    public abstract void loadData(int page);

    public abstract void initLoadingViews();

    /**
     * Gives dataList to the grid's adapter.
     */
    public abstract void subscribeEvents();

    /**
     * Page 1 replaces the items and later pages are added after them.
     */
    public void setData(List list, int page) {
        // A null dataList is also rebuilt, so a later page that arrives first still starts a fresh
        // list. list must not be null, since both the copy and addAll need it.
        if (page == 1 || dataList == null) {
            dataList = new ArrayList(list);
        } else {
            dataList.addAll(list);
        }
        // This runs after every page, so subscribeEvents must cope with repeated calls.
        subscribeEvents();
    }
}
