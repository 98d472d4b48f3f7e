/*
 * Shows the story catalogue as a four-column grid loaded from the network and opens
 * LCX_AudioActivity for the tapped story. loadStories fetches the list, handleStories keeps it in
 * stories, and setupAdapter creates the adapter once and only refreshes it afterwards.
 */
package com.syridex.lcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.activity.BaseActivity;
import com.syridex.lcx.R;
import com.syridex.lcx.adapter.StoryAdapter;
import com.syridex.lcx.bean.StoryList;
import com.syridex.lcx.decoration.DividerDecoration;
import com.syridex.lcx.widget.FlowerView;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxSubscriber;

import java.util.ArrayList;

public class LCX_BookListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private FlowerView flowerView;
    private StoryAdapter storyAdapter;
    private ArrayList<StoryList.Story> stories;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcx_activity_book_list);

        flowerView= (FlowerView) findView(R.id.flowerview);
        recyclerView= (RecyclerView) findView(R.id.list);
        // Four columns, matching the count given to DividerDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.addItemDecoration(new DividerDecoration(4));
        loadStories();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        flowerView.start();
    }

    private void loadStories() {
        ApiRequest request = ApiRequest.create(1, ApiConfig.HIMI_URL);
        ApiRequest disposable = request.setCache(true).setResponseType(new TypeToken<StoryList>() {
        }.getType()).addParams(new String[]{"action", "story_list"}).subscribe(new RxSubscriber() {
            @Override public void onNext(Object o) {
                handleStories((StoryList) o);
            }

            public void handleStories(StoryList list) {
                super.onNext(list);
                // The first response is always stored, even if its list is null. Later responses
                // replace the list only when it is non-null, so earlier data stays on screen.
                if (list.story != null || storyAdapter == null) {
                    stories = list.story;
                }
                setupAdapter();
            }
        }.setShowLoading(true));
        addSubscription(disposable);
    }

    private void setupAdapter() {
        if (storyAdapter == null) {
            storyAdapter = new StoryAdapter(stories);
            storyAdapter.setItemClickListener(new StoryAdapter.ItemClickListener() {
                @Override public void onItemClick(View view, int position) {
                    // Passes the story's id as the "id" extra; LCX_AudioActivity treats a nonzero
                    // id as a single episode to play.
                    Intent intent = new Intent(LCX_BookListActivity.this, LCX_AudioActivity.class);
                    intent.putExtra("id", stories.get(position).id);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(storyAdapter);
        } else {
            storyAdapter.setStories(stories);
        }
    }

}
