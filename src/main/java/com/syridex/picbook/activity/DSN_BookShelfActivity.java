/*
 * A book shelf screen that fills the inherited grid list from a paged server listing. It shows a
 * bundled asset copy of the list first, then requests page 1 for the current level's category
 * code, and an endless-scroll listener asks for later pages while the last response reports
 * has_more. Every loaded page goes through onBooksLoaded, which replaces or appends to the shared
 * list and pushes it to the adapter. On resume it plays scene music, runs an intro the first time,
 * and deletes any path stored under "book_path" on a background thread; pause and destroy stop and
 * release the same sounds.
 */
package com.syridex.picbook.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import com.syridex.file.FileUtils;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.listener.EndlessScrollListener;
import com.syridex.core.util.AssetJsonLoader;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.SceneMusic;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.LoadingHideEvent;
import com.syridex.rx.event.LoadingShowEvent;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.adapter.DSNBookAdapter;
import com.syridex.picbook.bean.DSNBooks;
import com.syridex.picbook.level.LevelCodes;
import com.syridex.picbook.ui.DSNBookView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 迪士尼绘本列表
 */
public class DSN_BookShelfActivity extends BaseBookShelfActivity {

    /**
     * Played only on the first resume, and paused or released under this same path.
     */
    private final String bgmPath = "sound/FantasyLand.mp3";

    private DSNBookAdapter adapter;
    private ArrayList<DSNBooks.DSNBook> books;

    private final String sessionKey = SceneMusic.sceneMusicPath(2);
    private EndlessScrollListener endlessScrollListener;
    /**
     * The last response received; it holds has_more and the p value used for the next page
     * request.
     */
    private DSNBooks bookData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleImage.setImageResource(R.drawable.tx_disneyland_zh);
        background.setBackgroundResource(R.drawable.dsn_bookshelf_bg);
        endlessScrollListener = new EndlessScrollListener((GridLayoutManager) bookList.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // With no response yet, the whole load restarts. Otherwise a request is made only
                // while the server reports more pages, and its p value is used as the page.
                if (bookData == null) {
                    initLoadingViews();
                } else if (bookData.has_more) {
                    loadPage(bookData.p);
                }
            }
        };
        bookList.addOnScrollListener(endlessScrollListener);
    }

    @Override
    public void initLoadingViews() {
        // Resetting the scroll listener lets it trigger again after a reload; the null check
        // covers calls made before onCreate has created it.
        if (endlessScrollListener != null) {
            endlessScrollListener.reset();
        }
        String assetPath = "interface/data_dsn_list.txt";
        // The bundled list is shown as page 1 at once, so the shelf is not empty while the network
        // request for page 1 is pending; that response then replaces it.
        onBooksLoaded(AssetJsonLoader.loadJson(assetPath, DSNBooks.class), 1);
        loadPage(1);
    }

    private void loadPage(final int page) {
        ApiRequest.create(1, ApiConfig.API_URL).setCache(true)
                .setResponseType(new com.google.gson.reflect.TypeToken<DSNBooks>(){}.getType())
                .addParams("action", "disney_book_list", "category_id", levelCodes.get(currentLevel),
                        "p", String.valueOf(page))
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((DSNBooks) o);
                    }

                    public void onResult(DSNBooks data) {
                        super.onNext(data);
                        onBooksLoaded(data, page);
                    }
                });
    }

    private void onBooksLoaded(DSNBooks data, int page) {
        if (data != null) {
            bookData = data;
            // Page 1 replaces the list and later pages append to it; for example, page 1 with 10
            // books and then page 2 with 10 books gives 20. Null data is ignored and leaves the
            // refresh spinner as it was.
            if (page > 1) {
                books.addAll(data.books);
            } else {
                books = data.books;
            }
            refreshLayout.setRefreshing(false);
            updateAdapter();
        }
    }

    @Override
    public void subscribeEvents() {
        levelCodes = LevelCodes.NUMBERS;
    }

    @Override
    public int getLevelSelector(String code) {
        return LevelCodes.dsnLevelSelector(code);
    }

    private void updateAdapter() {
        if (adapter == null) {
            adapter = new DSNBookAdapter(books);
            bookList.setAdapter(adapter);
        } else {
            adapter.setBooks(books);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The class's simple name is the prefs key for the intro, so the sound and the dub tips
        // dialog appear on the first resume and the stored flag skips them afterwards.
        String bgm = getClass().getSimpleName();
        if (!ConfigPrefs.getInstance().getBoolean(bgm, false)) {
            SoundManager.getInstance().playMusic(bgmPath, false);
            DialogUtils.showDubTips(this);
            ConfigPrefs.getInstance().putBoolean(bgm, true);
        }
        SceneMusic.playMusic(sessionKey);
        // Deletes the stored book_path off the main thread and clears the key only if the delete
        // returns without throwing. The finally block hides the loading indicator in both
        // outcomes. The emitter is never signalled, so the success consumer never runs.
        Flowable.create(new FlowableOnSubscribe<Object>() {
            @Override
            public void subscribe(FlowableEmitter<Object> objectFlowableEmitter) throws Exception {
                RxBus.getInstance().post(new LoadingShowEvent());
                String path = ConfigPrefs.getInstance().getString("book_path", "");
                if (!TextUtils.isEmpty(path)) {
                    try {
                        FileUtils.delete(path, true);
                        ConfigPrefs.getInstance().putString("book_path", "");
                    } finally {
                        RxBus.getInstance().post(new LoadingHideEvent());
                    }
                } else {
                    RxBus.getInstance().post(new LoadingHideEvent());
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The stored path is kept, so the delete runs again on the next resume.
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().pauseMusic(bgmPath);
        SceneMusic.pauseMusic(sessionKey);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseChildViews();
        SoundManager.getInstance().releaseMusic(bgmPath);
        SceneMusic.stopMusic(sessionKey);
    }

    private void releaseChildViews() {
        // Every child is cast to DSNBookView, the only view type DSNBookAdapter creates, and each
        // child releases its own resources before the activity goes away.
        for (int i = bookList.getChildCount() - 1; i >= 0; i--) {
            DSNBookView bookView = (DSNBookView) bookList.getChildAt(i);
            bookView.release();
        }
    }

}
