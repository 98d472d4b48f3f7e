/*
 * Book shelf screen built on BaseBookShelfActivity that uses the lettered codes from
 * LevelCodes.LETTERS as its levels. For the first level it shows a bundled JSON list at once, then
 * asks the API for the selected level and replaces the grid through showBooks and updateBookList.
 * Two bus subscriptions enable buttons on the book menu, and taps on the menu or the grid open
 * BookDetailActivity with a book id and a type. On the first visit it also plays the sound at
 * soundPath and shows the tips dialog, and scene music follows the resume, pause and destroy
 * lifecycle.
 */
package com.syridex.picbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.ToastUtils;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.AssetJsonLoader;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.SceneMusic;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.picbook.R;
import com.syridex.picbook.adapter.JZBookAdapter;
import com.syridex.picbook.bean.JZBooks;
import com.syridex.picbook.event.RefreshMenuEvent;
import com.syridex.picbook.event.RefreshReadEvent;
import com.syridex.picbook.level.LevelCodes;
import com.syridex.picbook.ui.BookMenuUi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * 绘本列表Activity
 */
public class JZ_BookShelfActivity extends BaseBookShelfActivity implements BookMenuUi.MenuListener{

    private final String soundPath = "sound/GuidedReading.mp3";
    /**
     * Token from SceneMusic used to play, pause and stop this screen's background music, while the
     * sound at soundPath is handled separately by SoundManager.
     */
    private final String sessionToken = SceneMusic.sceneMusicPath(1);
    private BookMenuUi menu;
    private ArrayList<JZBooks.JZBook> books;
    private JZBookAdapter bookAdapter;
    private Disposable refreshSubscription;
    private Disposable menuSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void subscribeEvents() {
        menu = (BookMenuUi) findView(R.id.book_menu);
        menu.setMenuListener(this);
        titleImage.setImageResource(R.drawable.tx_guidedreading_zh);
        background.setBackgroundResource(R.drawable.jz_bookshelf_bg);
        // Uses the static LETTERS list itself, so there are 16 levels and index 0 maps to "Aa".
        levelCodes = LevelCodes.LETTERS;
        // A RefreshMenuEvent enables both the read and play buttons, and a RefreshReadEvent
        // enables only the read button; both disposables are released in onDestroy.
        refreshSubscription = RxBus.getInstance().toObservable(RefreshMenuEvent.class)
                .subscribe(new Consumer<RefreshMenuEvent>() {
                    @Override
                    public void accept(RefreshMenuEvent event) throws Exception {
                        if (menu != null){
                            menu.setReadEnabled();
                            menu.setPlayEnabled();
                        }
                    }
                });
        menuSubscription = RxBus.getInstance().toObservable(RefreshReadEvent.class)
                .subscribe(new Consumer<RefreshReadEvent>() {
                    @Override
                    public void accept(RefreshReadEvent event) throws Exception {
                        if (menu != null) {
                            menu.setReadEnabled();
                        }
                    }
                });
    }

    @Override
    public int getLevelSelector(String levelCode){
        return LevelCodes.jzLevelSelector(levelCode);
    }

    @Override
    public void initLoadingViews() {
        // Only level 0 shows the local list first, so the grid is not empty while the request
        // runs; other levels wait for the network.
        if (currentLevel == 0) {
            //首次加载从本地取默认列表数据
            showBooks(AssetJsonLoader.loadJson("interface/data_jiazhou_list.txt",JZBooks.class));
        }

        // Requests the list for the selected code, for example "B" at index 2, with cat fixed at
        // "1" and caching on; the result goes through showBooks just like the local data.
        ApiRequest.create(1,ApiConfig.API_URL)
                .setCache(true)
                .setResponseType(new TypeToken<JZBooks>(){}.getType())
                .addParams("action","app_index",
                        "level",levelCodes.get(currentLevel),
                        "cat","1")
                .subscribe(new RxSubscriber<JZBooks>(){
                    @Override
                    public void onNext(JZBooks jzBooks) {
                        super.onNext(jzBooks);
                        showBooks(jzBooks);
                    }
                });
    }

    private void showBooks(JZBooks jzBooks) {
        if (jzBooks != null) {
            refreshLayout.setRefreshing(false);
            // Once the adapter exists, a null book list keeps the books already shown; before that
            // it is taken as is so the adapter can be created. Any non-null response stops the
            // refresh spinner.
            if (jzBooks.books != null || bookAdapter == null) {
                books = jzBooks.books;
            }
            updateBookList();
        }
    }

    private void updateBookList() {
        // The adapter is built once, and later calls only give it the new list.
        if (bookAdapter == null) {
            bookAdapter = new JZBookAdapter(books);
            bookAdapter.setListener(new JZBookAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    AnalyticsEvents.logEvent(JZ_BookShelfActivity.this, "island_guidedreading_book");
                    // Grid taps log an analytics event and open the detail page with type 0, the
                    // same type the menu's read button uses.
                    openBookDetail(0,books.get(position).id);
                }
            });
            bookList.setAdapter(bookAdapter);
        }else {
            bookAdapter.setBooks(books);
        }
    }
    @Override
    public void unsubscribeEvents() {
        // Only hides the book menu; the bus subscriptions are disposed in onDestroy.
        menu.setVisibility(View.GONE);
    }

    @Override
    public void onReadClick(String id) {
        openBookDetail(0,id);
    }

    @Override
    public void onTalkClick(String id) {
        openBookDetail(1,id);
    }

    @Override
    public void onPlayClick(String id) {
        ToastUtils.showToast("暂未开发游戏功能");
    }

    //启动绘本详情页面
    private void openBookDetail(int type,String id) {
        // BookDetailActivity receives the book id under "book" and, under "type", 0 from the read
        // actions or 1 from the talk action.
        Intent intent = new Intent(this,BookDetailActivity.class);
        intent.putExtra("book",id);
        intent.putExtra("type",type);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is keyed by the class's simple name, so the sound and the tips dialog appear
        // only until the first resume stores true.
        if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(),false)){
            SoundManager.getInstance().playMusic(soundPath,false);
            DialogUtils.showDubTips(this);
            ConfigPrefs.getInstance().putBoolean(getClass().getSimpleName(),true);
        }
        SceneMusic.playMusic(sessionToken);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().pauseMusic(soundPath);
        SceneMusic.pauseMusic(sessionToken);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放刷新,menu订阅
        RxUtils.dispose(refreshSubscription);
        RxUtils.dispose(menuSubscription);
        // Releases the sound at soundPath and stops the scene music so neither keeps playing after
        // the screen is gone.
        SoundManager.getInstance().releaseMusic(soundPath);
        SceneMusic.stopMusic(sessionToken);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the screen only when the menu is not visible.
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
