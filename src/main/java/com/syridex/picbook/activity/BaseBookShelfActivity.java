/*
 * Shelf screen with a vertical list of level icons beside a four-column book grid and
 * swipe-to-refresh. onCreate inflates the layout, restores the selected level index, sets the span
 * count, builds the views, then calls initLoadingViews to load books for that level. Subclasses
 * supply the level codes and bus subscriptions in subscribeEvents, an icon selector per code in
 * getLevelSelector, and the loading itself in initLoadingViews. Creation, tapping a new level and
 * pulling to refresh all end in initLoadingViews. currentLevel is the shared index into levelCodes
 * read by the level adapter, the click handler and subclasses.
 */
package com.syridex.picbook.activity;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syridex.core.activity.CloudAnimationActivity;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.util.DialogUtils;
import com.syridex.picbook.R;
import com.syridex.picbook.decoration.ShelfItemDecoration;

import java.util.ArrayList;

public abstract class BaseBookShelfActivity extends CloudAnimationActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected ImageView titleImage;
    protected View background;
    /**
     * Column count for both the book grid and its shelf decoration, so initSpanCount must run
     * before initViews builds them.
     */
    protected int spanCount;
    /**
     * Position of the selected level in levelCodes, starting at 0, and kept across recreation
     * under the "index" key.
     */
    protected int currentLevel;
    protected SwipeRefreshLayout refreshLayout;
    protected ListView levelList;
    protected ListBaseAdapter levelAdapter;
    protected ArrayList<String> levelCodes;
    /**
     * Icon currently drawn at 1.3x scale, remembered so the next selection can shrink it back.
     */
    protected View selectedLevelView;
    protected RecyclerView bookList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.pb_activity_book_shelf);
        if (savedInstanceState != null) {
            currentLevel = savedInstanceState.getInt("index");
        }
        initSpanCount();
        initViews();
        initLoadingViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back, so the two must change together.
        outState.putInt("index", currentLevel);
    }

    private void initSpanCount(){
        spanCount = 4;
    }

    //加载View
    private void initViews(){
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_tips).setOnClickListener(this);
        background = findView(R.id.rl_bg);
        titleImage = (ImageView) findView(R.id.title);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_blue, R.color.refresh_green,
                R.color.refresh_yellow, R.color.refresh_red);
        refreshLayout.setOnRefreshListener(this);
        bookList = (RecyclerView) findView(R.id.book_list);
        bookList.setLayoutManager(new GridLayoutManager(this, spanCount));
        bookList.addItemDecoration(new ShelfItemDecoration(spanCount));
        levelList = (ListView) findView(R.id.level_list);
        //订阅事件
        subscribeEvents();
        // levelCodes is handed to the adapter here, so subscribeEvents, called just above, must
        // already have assigned it.
        levelAdapter = new ListBaseAdapter<String>(levelCodes) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.pb_list_item_level;
            }

            @Override
            public void convert(CommonViewHolder holder, String levelCode, int position,
                                ViewGroup parent) {
                ImageView level = (ImageView) holder.findView(R.id.iv_level);
                // Every row that is not selected is reset to normal scale and unselected, because
                // a row view can be reused for another position and would otherwise keep an old
                // 1.3x scale.
                if (currentLevel == position){
                    selectLevelView(level);
                    //确保selector置为选中
                    level.setSelected(true);
                }else {
                    level.setScaleX(1.0f);
                    level.setScaleY(1.0f);
                    //确保selector置为未选中
                    level.setSelected(false);
                }
                level.setImageResource(getLevelSelector(levelCode));
            }
        };
        levelList.setAdapter(levelAdapter);
        levelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected level does nothing. Otherwise the grid scrolls to
                // the top, the index changes, the tapped icon grows at once, books for the new
                // level load, and the list is rebound so each row's selected state matches.
                if (currentLevel != position) {
                    bookList.scrollToPosition(0);
                    currentLevel = position;
                    CommonViewHolder holder = ((CommonViewHolder) view.getTag());
                    selectLevelView(holder.findView(R.id.iv_level));
                    initLoadingViews();
                    levelAdapter.notifyDataSetChanged();
                }
            }
        });

        // For host package names that contain either string the back button is hidden, and
        // INVISIBLE keeps its space in the layout.
        if (getPackageName().contains("qupeiyin") ||
                getPackageName().contains("zuoyebang")){
            findView(R.id.btn_back).setVisibility(View.INVISIBLE);
        }
    }

    public abstract void initLoadingViews();

    /**
     * 订阅事件
     */
    public abstract void subscribeEvents();

    @DrawableRes
    public abstract int getLevelSelector(String levelCode);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_tips) {
            DialogUtils.showDubTips(this);
        }
    }

    protected void selectLevelView(View selectView) {
        // Selecting the same view again changes nothing; otherwise the previous icon returns to
        // 1.0 and the new one grows to 1.3.
        if (selectView != selectedLevelView) {
            if (selectedLevelView != null) {
                selectedLevelView.setScaleX(1.0f);
                selectedLevelView.setScaleY(1.0f);
            }
            selectView.setScaleX(1.3f);
            selectView.setScaleY(1.3f);
            selectedLevelView = selectView;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only reloads the current level; in JZ_BookShelfActivity the spinner is
        // turned off in showBooks when data arrives.
        initLoadingViews();
    }
}
