/*
 * Shows recommended plans for one category in a horizontal list, given the category's id and name
 * as extras. The adapter is built on recommendManager.recommendations. The request's outcome
 * arrives as a KeepRecommends event on the RxBus, and the handler only refreshes the adapter. The
 * subscription made in loadRecommends is disposed of in onDestroy.
 */
package com.syridex.keep.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syridex.core.activity.BaseActivity;
import com.syridex.event.RxBus;
import com.syridex.keep.R;
import com.syridex.keep.adapter.RecommendMenuAdapter;
import com.syridex.keep.bean.KeepRecommends;
import com.syridex.keep.presenter.RecommendRequest;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class KeepRecommendActivity extends BaseActivity implements View.OnClickListener{

    private RecommendMenuAdapter recommendAdapter;
    private RecommendRequest recommendManager;
    /**
     * Stays null when the activity finishes early for a missing id.
     */
    private Disposable subscription;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep_recommend);
        loadRecommends();
    }

    private void loadRecommends() {
        int category_id = getIntent().getIntExtra("extra_id",-1);
        String category_name = getIntent().getStringExtra("extra_name");
        // A missing id defaults to -1, so a missing or negative id closes the screen.
        if (category_id < 0) {finish();return;}
        else {
            recommendManager = new RecommendRequest();
            findView(R.id.keep_iv_close).setOnClickListener(this);
            TextView categoryView = (TextView) findView(R.id.keep_tv_complete_name);
            categoryView.setText(getString(R.string.keep_prompt_title,category_name));
            RecyclerView recommendView = (RecyclerView) findView(R.id.keep_list);
            recommendView.setLayoutManager(new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false));
            // The adapter reads the request's own list, so on notify it shows whatever that list
            // holds at that moment.
            recommendAdapter = new RecommendMenuAdapter(this, recommendManager.recommendations);
            recommendView.setAdapter(recommendAdapter);
            // Subscribed before the fetch starts, so a result posted for it has a receiver.
            subscription = RxBus.getInstance().toObservable(KeepRecommends.class)
                    .subscribe(new Consumer<KeepRecommends>() {
                        @Override public void accept(KeepRecommends result) throws Exception {
                            recommendAdapter.notifyDataSetChanged();
                        }
                    });
            addContentView(recommendManager.fetchRecommendations(category_id));
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early finish in loadRecommends.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override public void onClick(View v) {
        if (R.id.keep_iv_close == v.getId()) {
            finish();
        }
    }
}
