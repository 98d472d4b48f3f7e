/*
 * Lists word books in a four-column grid under a full-width header and opens a book's detail
 * screen on tap. Pages come from the server with action word_index: page 1 loads in onCreate, and
 * the endless-scroll listener asks for further pages while the last response reports has_more.
 * Each response replaces bookList, and showBooks either appends to or replaces the books list that
 * both the adapter and the click handler read. The adapter is built on the first response and only
 * updated with setData after that. Background music and a one-time intro sound follow the resume,
 * pause and destroy lifecycle.
 */
package com.syridex.wordcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.activity.CloudAnimationActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.listener.EndlessScrollListener;
import com.syridex.core.util.SceneMusic;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxSubscriber;
import com.syridex.wordcard.R;
import com.syridex.wordcard.adapter.BookListAdapter;
import com.syridex.wordcard.bean.BookList;
import com.syridex.wordcard.book.BookSpaceDecoration;
import com.syridex.wordcard.widget.DandelionView;

import java.util.ArrayList;

public class WordCard_BookListActivity extends CloudAnimationActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    protected SwipeRefreshLayout refreshLayout;
    private DandelionView dandelionView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Created by refreshAdapter on the first shown response; null means nothing has been shown
     * yet.
     */
    private BookListAdapter adapter;
    /**
     * The most recent page response. Its p and has_more fields drive the next request.
     */
    private BookList bookList;
    /**
     * The books currently shown, shared with the adapter. Later pages are added to this same list.
     */
    private ArrayList<BookList.Book> books;

    private final String soundPath = "sound/Words.mp3";
    private final String statKey = SceneMusic.sceneMusicPath(5);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.wordcard_activity_book_list);
        findView(R.id.btn_back).setOnClickListener(this);
        dandelionView = (DandelionView) findView(R.id.dandelionview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_blue, R.color.refresh_green, R.color.refresh_yellow, R.color.refresh_red);
        refreshLayout.setOnRefreshListener(this);
        // The pull gesture is switched off, so it never triggers onRefresh. showBooks still clears
        // any refreshing state.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) findView(R.id.list);
        layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BookSpaceDecoration(4));
        recyclerView.addOnScrollListener(new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // Before any response has arrived there is no page number, so page 1 is requested.
                // After that, the request uses the page value p from the last response and stops
                // once has_more is false.
                if (bookList == null) {
                    loadBooks(1);
                } else {
                    if (bookList.has_more) {
                        loadBooks(bookList.p);
                    }
                }
            }
        });
        loadBooks(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intro sound plays only while the flag stored under this class's simple name is
        // unset. Setting the flag right away makes later resumes skip the sound, while the scene
        // music resumes every time.
        if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            SoundManager.getInstance().playMusic(soundPath, false);
            ConfigPrefs.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
        SceneMusic.playMusic(statKey);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both sounds are paused here and released or stopped in onDestroy, matching what onResume
        // started.
        SoundManager.getInstance().pauseMusic(soundPath);
        SceneMusic.pauseMusic(statKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().releaseMusic(soundPath);
        SceneMusic.stopMusic(statKey);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus change, both when focus is gained and when it is lost.
        dandelionView.start();
    }

    private void loadBooks(final int page) {
        // This request is cached and is not passed to addSubscription. page is final so that the
        // callback knows which page it answered.
        ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setCache(true)
                .setResponseType(new TypeToken<BookList>() {}.getType())
                .addParams("action", "word_index", "p", String.valueOf(page))
                .subscribe(new RxSubscriber<BookList>() {
                    @Override
                    public void onNext(BookList data) {
                        onBooksLoaded(data);
                    }

                    public void onBooksLoaded(final BookList books) {
                        super.onNext(books);
                        // bookList is set here and again in showBooks, to the same object.
                        bookList = books;
                        showBooks(bookList, page);
                    }
                }.setShowLoading(false));
    }

    private void showBooks(BookList newBookList, int page) {
        if (newBookList != null) {
            bookList = newBookList;
            // Example: a page 1 response sets books to its list, and a page 2 response then
            // appends its books to that same list. This means books must already be non-null from
            // an earlier page 1.
            if (page > 1) {
                books.addAll(bookList.books);
            } else if (bookList.books != null || adapter == null) {
                books = bookList.books;
            }

            refreshLayout.setRefreshing(false);
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        // The first call builds the adapter, its click handler, the header and the span rules;
        // later calls only hand over the current list.
        if (adapter == null) {
            adapter = new BookListAdapter(books);
            adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int postion) {
                    AnalyticsEvents.logEvent(WordCard_BookListActivity.this, "island_words_group");
                    Intent intent = new Intent(WordCard_BookListActivity.this, WordCard_BookDetailActivity.class);
                    // position 0 is the list header
                    intent.putExtra("id", books.get(postion - 1).id);
                    // The adapter position, which counts the header, is passed as the index; the
                    // detail screen receives it as word_book_index.
                    intent.putExtra("word_book_index", postion);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
            // The header is attached after setAdapter and sits at adapter position 0, which both
            // the click handler and the span lookup assume.
            addListHeader(recyclerView);

            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 4, the header at position 0 fills the whole row and
                    // each book takes one span, giving four books per row.
                    if (position == 0) {
                        return layoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        } else {
            adapter.setData(books);
        }
    }

    private void addListHeader(RecyclerView recyclerView) {
        View header = LayoutInflater.from(this).inflate(R.layout.wordcard_booklist_list_head, recyclerView, false);
        adapter.setHeaderView(header);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // pull-to-refresh is disabled
    }
}
