/*
 * Shows the games of one book, identified by the int extra "extra_id", in a list backed by a
 * GameListManager that is created here and shared with the adapter. Three bus subscriptions keep
 * the screen current. Finished games refresh the list. Download progress drives an overlay and,
 * once a download completes, opens the matching game screen. Count events raise a game's play
 * count. All subscriptions are collected in one list and disposed in onDestroy, which also clears
 * the manager's cache.
 */
package com.syridex.games.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.event.RxBus;
import com.syridex.rx.event.CountEvent;
import com.syridex.games.GameResources.IdResources;
import com.syridex.games.GameResources.LayoutResources;
import com.syridex.games.adapter.GameListAdapter;
import com.syridex.games.bean.Games;
import com.syridex.games.event.DownloadProgressEvent;
import com.syridex.games.event.GameFinishEvent;
import com.syridex.games.logic.GameListManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GameListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the book id and the loaded games; the adapter, the download handler and the count
     * handler all read this same instance.
     */
    private GameListManager gameData;
    private GameListAdapter adapter;
    /**
     * Every bus subscription made in subscribeEvents is added here so onDestroy can dispose them
     * together.
     */
    private List<Disposable> subscriptions;
    private View downloadingLayout;
    private ImageView downloadingAnimView;
    private ProgressBar downloadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.game_activity_list);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        // A missing extra yields -1, so an absent id and a negative id both end the screen before
        // any field is set; onDestroy checks gameData and subscriptions for null because of this
        // path.
        int bookId = getIntent().getIntExtra("extra_id", -1);
        if (bookId < 0) {
            finish();
            ToastUtils.showToast("参数id 错误!");
        } else {
            gameData = new GameListManager(bookId);
            subscriptions = new ArrayList<>();
            findView(IdResources.game_iv_back).setOnClickListener(this);
            ListView lv_games = (ListView) findView(IdResources.game_list);
            adapter = new GameListAdapter(this, gameData);
            lv_games.setAdapter(adapter);

            downloadingLayout = findView(IdResources.rl_downloading);
            downloadingAnimView = (ImageView) findView(IdResources.downloading_anim_view);
            downloadProgress = (ProgressBar) findView(IdResources.keep_download_progress);
            findView(IdResources.close_downloading).setOnClickListener(this);

            subscribeEvents();
            // The list request is kept by the base activity, which offers a retry when it fails.
            addSubscription(gameData.requestGameList());
        }
    }

    private void subscribeEvents() {

        Disposable finish = RxBus.getInstance().toObservable(GameFinishEvent.class).subscribe(new Consumer<GameFinishEvent>() {
            @Override
            public void accept(GameFinishEvent gameFinishEvent) throws Exception {
                adapter.notifyDataSetChanged();
            }
        });
        subscriptions.add(finish);

        // Progress events are moved to the main thread because the handler changes the overlay
        // views and starts activities.
        Disposable download = RxBus.getInstance().toObservable(DownloadProgressEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownloadProgressEvent>() {
                    @Override
                    public void accept(DownloadProgressEvent event) throws Exception {
                        updateDownloading(event);
                        // A finished event first hides the overlay through updateDownloading, then
                        // opens the game only if its id is still found in the manager.
                        if (event.isFinished()) {
                            Games.GameBean game = gameData.findGameById(event.gameId);
                            if (game != null) {
                                Intent intent = new Intent();
                                // The game type picks the screen. The extras match what
                                // GameMoleActivity reads: the game as a parcelable, the book id,
                                // and the game id as "task_id", which that screen sends back in a
                                // CountEvent.
                                if ("memory".equals(game.getActivity_type())) {
                                    intent.setClass(getApplicationContext(), GameCardActivity.class);
                                } else if ("mole".equals(game.getActivity_type())) {
                                    intent.setClass(getApplicationContext(), GameMoleActivity.class);
                                }
                                intent.putExtra("extra_data", game);
                                intent.putExtra("extra_id", gameData.bookId);
                                intent.putExtra("task_id", game.getId());
                                startActivity(intent);
                            }
                        }

                    }
                });
        subscriptions.add(download);


        // Here the event's count field carries a game id, since GameMoleActivity posts CountEvent
        // with its "task_id". For id 7, the first game with id 7 gets play_times raised by one and
        // the list redraws; the loop stops at that match, and no match changes nothing.
        Disposable count = RxBus.getInstance().toObservable(CountEvent.class).subscribe(new Consumer<CountEvent>() {
            @Override
            public void accept(CountEvent event) throws Exception {

                for (Games.GameBean gameBean : gameData.games) {
                    if (gameBean.getId() == event.count) {
                        gameBean.setPlay_times(gameBean.getPlay_times() + 1);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
        subscriptions.add(count);
    }

    private void showDownloading(DownloadProgressEvent event) {
        downloadingLayout.setVisibility(View.VISIBLE);
        // The maximum is set before the progress so that a value above the old maximum is not
        // clamped; with total 200 and progress 50 the bar shows a quarter.
        downloadProgress.setMax(event.total);
        downloadProgress.setProgress(event.progress);
    }

    private void updateDownloading(DownloadProgressEvent event) {
        // Only an active, unfinished download keeps the overlay. The first such event sets the
        // bar's maximum, and later ones only move the progress, so total is read once each time
        // the overlay appears.
        if (event.downloading && !event.isFinished()) {
            if (downloadingLayout.getVisibility() != View.VISIBLE) {
                showDownloading(event);
            } else {
                downloadProgress.setProgress(event.progress);
            }
        } else {
            hideDownloading();
        }
    }

    private void hideDownloading() {
        downloadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameData != null) {
            gameData.clearCache();
        }
        if (subscriptions != null) {
            // Subscriptions already disposed are skipped; the rest are disposed so no handler runs
            // against this finished activity.
            for (Disposable disposable : subscriptions) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (IdResources.game_iv_back == id) {
            onBackPressed();
        } else if (IdResources.close_downloading == id) {
            // The manager's cache is cleared before the overlay is hidden; a later unfinished
            // progress event would find the overlay gone and show it again.
            gameData.clearCache();
            hideDownloading();
        }

    }
}
