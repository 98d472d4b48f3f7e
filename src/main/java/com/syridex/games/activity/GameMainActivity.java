/*
 * Shows the game menu in a pull-to-refresh list that loads further pages when pulled up, with a
 * falling-snow view and background music. The adapter wraps the manager's menus list directly. A
 * request fills that list, and a CardResetEvent on the bus redraws it and ends the loading
 * spinner. Music starts in onResume, pauses in onPause and is released or stopped in onDestroy;
 * the snow animation follows window focus.
 */
package com.syridex.games.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.CloudAnimationActivity;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.SceneMusic;
import com.syridex.core.view.SnowflakeView;
import com.syridex.event.RxBus;
import com.syridex.games.GameResources.IdResources;
import com.syridex.games.GameResources.LayoutResources;
import com.syridex.games.adapter.GameMenuAdapter;
import com.syridex.games.event.CardResetEvent;
import com.syridex.games.logic.GameMenuManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class GameMainActivity extends CloudAnimationActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private GameMenuManager menuManager;
    private GameMenuAdapter adapter;
    private Disposable subscription;
    private SnowflakeView snowflakeView;
    private PullToRefreshListView listView;
    /**
     * Intro track: started at most once per unset flag in onResume, paused with the scene music
     * and released in onDestroy.
     */
    private final String gamesMusic = "sound/Games.mp3";
    private final String sceneMusic = SceneMusic.sceneMusicPath(6);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(LayoutResources.game_activity_main_menu);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the intro music is only played the first time this screen is shown
        if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            SoundManager.getInstance().playMusic(gamesMusic, false);
            ConfigPrefs.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
        // Unlike the intro, the scene music is started on every resume.
        SceneMusic.playMusic(sceneMusic);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoundManager.getInstance().pauseMusic(gamesMusic);
        SceneMusic.pauseMusic(sceneMusic);
    }

    private void init() {
        menuManager = new GameMenuManager();
        findView(IdResources.game_iv_back).setOnClickListener(this);
        snowflakeView = (SnowflakeView) findView(IdResources.snowflakeview);
        listView = (PullToRefreshListView) findView(IdResources.game_list);
        // The proxy for (false, true) covers only the end loading layout, so these labels apply to
        // the pull-up loader and not to the pull-down header.
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        // The adapter keeps the manager's own list, so new menus need no new list, only
        // notifyDataSetChanged.
        adapter = new GameMenuAdapter(this, menuManager.menus);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // This handler is the only place the spinner ends after a page is requested, so a load not
        // followed by a CardResetEvent leaves it running.
        subscription = RxBus.getInstance().toObservable(CardResetEvent.class).subscribe(new Consumer<CardResetEvent>() {
            @Override
            public void accept(CardResetEvent cardResetEvent) throws Exception {
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        });
        menuManager.requestMenu();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Snow moves only while the window has focus and pauses whenever focus is lost.
        if (hasFocus) {
            snowflakeView.resume();
        } else {
            snowflakeView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().releaseMusic(gamesMusic);
        SceneMusic.stopMusic(sceneMusic);
        // The subscription may be null if init did not get that far; an already disposed one is
        // left alone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onClick(View view) {
        if (IdResources.game_iv_back == view.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With no further pages the spinner is ended after 200 ms through a Handler on the main
        // looper and a toast is shown. Otherwise the next page is requested and the bus handler
        // ends the spinner.
        if (!menuManager.hasMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200L);
            ToastUtils.showToast("没有更多数据了");
        } else {
            menuManager.requestMenu();
        }
    }
}
