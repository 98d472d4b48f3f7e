/*
 * Shows the plans of one category as a two-column grid and keeps it in sync with CategoryRequest.
 * onCreate reads the category id, creates the request and subscribes to KeepEvent on RxBus.
 * onCreateView builds the grid over the shared menus list. Each onResume, and each KeepEvent,
 * triggers a load whose callback is onResult. onResult rebuilds menus, inserts the recommendation
 * card and switches the empty view. The subscription is disposed in onDestroy.
 */
package com.syridex.keep.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syridex.core.ui.BaseFragment;
import com.syridex.keep.KeepResources;
import com.syridex.keep.adapter.KeepMenuAdapter;
import com.syridex.keep.bean.KeepCategoryData;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.ResultCallback;
import com.syridex.keep.bean.event.KeepEvent;
import com.syridex.keep.presenter.CategoryRequest;
import com.syridex.event.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：学习计划列表Fragment.
 *
 */
public class KeepListFragment extends BaseFragment implements ResultCallback<KeepCategoryData>{
    /**
     * The grid's span lookup indexes this list and the adapter is built from it, so onResult
     * clears and refills it instead of assigning a new list.
     */
    private List<KeepMenu> menus; // 所有的keepMenu对应的数据列表
    private View emptyView;
    private KeepMenuAdapter adapter;
    /** 列表刷新事件的订阅 **/
    private Disposable subscription;
    private CategoryRequest categoryRequest;
    /**
     * Sent as category_id; -1 selects the completed-plans query in CategoryRequest and the
     * matching empty prompt below.
     */
    private int categoryId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menus = new ArrayList<>();
        categoryRequest = CategoryRequest.create();
        // Bundle.getInt returns 0 when "extra_id" is absent, so a missing argument behaves as
        // category 0.
        categoryId = getArguments().getInt("extra_id");
        subscribeEvents();
    }

    private void subscribeEvents() {
        subscription = RxBus.getInstance()
                .toObservable(KeepEvent.class)
                .subscribe(new Consumer<KeepEvent>() {
                    @Override
                    public void accept(KeepEvent event) throws Exception {
                        // Event-driven reloads always pass isLocal false, so they only hit the
                        // network.
                        categoryRequest.loadCategory(categoryId, false, KeepListFragment.this);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(KeepResources.layout.fragment_keep_list, container, false);
        RecyclerView recyclerView = findView(rootView, KeepResources.id.keep_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                KeepMenu menu = menus.get(position);
                boolean fullSpan = menu.isRecommend() || menu.getStatus() == 1;
                return fullSpan ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new KeepMenuAdapter(context, menus);
        recyclerView.setAdapter(adapter);
        emptyView = findView(rootView, KeepResources.id.empty_layout);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLocal is true only for category 0 while nothing is loaded yet, so the bundled asset
        // data fills the first screen before the network reply.
        categoryRequest.loadCategory(categoryId,
                menus.size() == 0 && categoryId == 0, this);
    }

    @Override
    public void onResult(KeepCategoryData result) {
        menus.clear();
        // 先添加计划列表，建立Menu项
        List<KeepMenu> keepMenuList = result.getPlan_list();
        // Counts every plan with status 1; the recommendation is inserted at that index. Example:
        // statuses [1, 1, 0] give winedAt 2, so the recommendation becomes the third item.
        int winedAt = 0;
        int listSize = keepMenuList != null ? keepMenuList.size() : 0;
        for (int i = 0; i < listSize; i++) {
            KeepMenu menu = keepMenuList.get(i);
            if (menu.getStatus() == 1) {
                winedAt++;
            }
            menus.add(menu);
        }
        // 添加推荐的Menu项
        KeepMenu recommend = result.getRecommendation();
        // Only a recommendation with a positive id is shown; the flag makes the span lookup give
        // it a full row.
        if (recommend != null && recommend.getId() > 0) {
            recommend.setRecommend(true);
            menus.add(winedAt, recommend);
        }

        // A list that is empty after a reload shows the empty view, with a prompt that depends on
        // the category.
        adapter.notifyDataSetChanged();
        if (menus.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else if (categoryId == -1) {
            // 已完成分类列表为空
            emptyView.setVisibility(View.VISIBLE);
            ((TextView)emptyView.findViewById(KeepResources.id.empty_prompt)).setText("你还没有完成任何计划哦，\n快去开启一个试试吧!");
        } else {
            emptyView.setVisibility(View.VISIBLE);
            ((TextView)emptyView.findViewById(KeepResources.id.empty_prompt)).setText("该分类暂无学习计划!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops later KeepEvents from starting loads once the fragment is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
