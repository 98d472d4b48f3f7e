/*
 * Lists song menus in a list that pages on pull-up, while playing scene music and, one second
 * after creation, a shooting-star particle effect over the decor view. SongMenuLoader fills the
 * songs list and posts each SongMenuData on RxBus. The subscription in setUpMenu stops the refresh
 * spinner and then redraws the list or shows a no-more-data toast. Audio starts in onResume and
 * pauses in onPause. onDestroy disposes the subscription, cancels the stars and releases both
 * tracks.
 */
package com.syridex.songs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.plattysoft.leonids.ParticleSystem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.file.ResourceUtils;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.CloudAnimationActivity;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.SceneMusic;
import com.syridex.event.RxBus;
import com.syridex.songs.R;
import com.syridex.songs.adapter.SongMenuAdapter;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.songs.repository.SongMenuLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SongMenuActivity extends CloudAnimationActivity
    implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private SongMenuLoader loader;
    private Disposable subscription;
    private SongMenuAdapter adapter;
    private PullToRefreshListView listView;
    private ParticleSystem starEffect;
    private View decorView;
    /**
     * Intro track; it plays only while the ConfigPrefs flag for this class is unset, and is
     * released in onDestroy.
     */
    private final String musicPath = "sound/Songs.mp3";
    private final String sceneMusic = SceneMusic.sceneMusicPath(4);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.song_activity_menu);
        setUpMenu();
    }

    /**
     * Needs decorView, which setUpMenu assigns before posting the delayed call that builds
     * this.
     */
    private ParticleSystem createStarEffect() {
        // At most 12 shooting stars, each living 10000 ms, scaled between 0.5 and 1.1 and rotated
        // a fixed 30 degrees, emitted two per second from the top of decorView.
        ParticleSystem emitter =
            new ParticleSystem(this, 12, ResourceUtils.getDrawable(R.drawable.spacestation_shootingstar), 10000L)
                .setSpeedByComponentsRange(-0.01F, 0.01F, -0.01F, 0.002F)
                .setScaleRange(0.5F, 1.1F)
                .setAccelerationModuleAndAndAngleRange(2e-7F, 3e-7F, 0, 0)
                .setInitialRotationRange(30, 30)
                .setSpeedModuleAndAngleRange(0.09F, 0.18F, 30, 30);
        // 48 = Gravity.TOP
        emitter.emitWithGravity(decorView, 48, 2);
        return emitter;
    }

    @Override protected void onResume() {
        super.onResume();
        // The intro sound plays only the first time this screen is shown.
        if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            SoundManager.getInstance().playMusic(musicPath, false);
            // The flag is keyed by the class's simple name; setting it stops the intro from
            // playing on later resumes.
            ConfigPrefs.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
        // Scene music restarts on every resume and is only paused, not released, in onPause.
        SceneMusic.playMusic(sceneMusic);
    }

    @Override protected void onPause() {
        super.onPause();
        SoundManager.getInstance().pauseMusic(musicPath);
        SceneMusic.pauseMusic(sceneMusic);
    }

    private void setUpMenu() {
        loader = new SongMenuLoader();

        findView(R.id.song_iv_back).setOnClickListener(this);

        listView = (PullToRefreshListView) findView(R.id.song_lv_menu);
        // The adapter gets loader.songs, the list the loader fills, so notifyDataSetChanged is
        // enough to show each new page.
        adapter = new SongMenuAdapter(this, loader.songs);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        // Kept for createStarEffect, which runs a second later.
        decorView = findView(R.id.anim_decore_view);

        // Every SongMenuData event ends with listView.onRefreshComplete(). An empty event means the server
        // reported no further pages.
        subscription = RxBus.getInstance().toObservable(SongMenuData.class).subscribe(new Consumer<SongMenuData>() {
            @Override public void accept(SongMenuData menuData) throws Exception {
                listView.onRefreshComplete();
                if (menuData.isEmpty()) {
                    ToastUtils.showToast("没有更多数据了");
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Must come after subscribing. On the first page the loader applies the bundled asset and
        // posts it synchronously, so this listener has to be registered already.
        loader.load(true);
        // Stars start after a 1000 ms delay. Until then starEffect stays null, which onDestroy
        // checks for.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                starEffect = createStarEffect();
            }
        }, 1000);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (starEffect != null) {
            starEffect.cancel();
        }
        SoundManager.getInstance().releaseMusic(musicPath);
        SceneMusic.stopMusic(sceneMusic);
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Each pull-up asks for the page number carried by the last applied data. After a page
        // without more data, it posts an empty SongMenuData instead of sending a request.
        loader.load(false);
    }

    @Override public void onClick(View v) {
        if (R.id.song_iv_back == v.getId()) {
            onBackPressed();
        }
    }
}
