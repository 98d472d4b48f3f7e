/*
 * Lists cartoons in a paged list that grows on pull-up, and plays this screen's music.
 * AnimeMenuLoader owns the cartoons list that MenuAdapter shows, and it posts every page it
 * applies on RxBus. The subscription made here stops the spinner and redraws, or toasts when an
 * empty AnimeMenuData marks the end. Music follows the lifecycle: it starts in onResume, pauses in
 * onPause, and is released and stopped in onDestroy.
 */
package com.syridex.anime.activity;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.anime.R;
import com.syridex.anime.adapter.MenuAdapter;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.anime.data.AnimeMenuLoader;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.CloudAnimationActivity;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.SceneMusic;
import com.syridex.event.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 动画列表
 */
public class AnimeMenuActivity extends CloudAnimationActivity
    implements View.OnClickListener,
    PullToRefreshBase.OnRefreshListener2 {

  /**
   * The same tag is passed to every SceneMusic call, so play, pause and stop all address one
   * track.
   */
  private final String pageTag = SceneMusic.sceneMusicPath(3);//当前页面标识

  private final String bgmPath = "sound/Cartoons.mp3";
  private MenuAdapter adapter;
  private AnimeMenuLoader loader;
  private Disposable subscription;
  private PullToRefreshListView listView;

  @Override
  protected void onCreate( Bundle bundle) {
    super.onCreate(bundle);
    inflateContent(R.layout.anime_activity_menu);
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is keyed by the class's simple name and set right after the first play. Once it is
    // stored, later resumes skip bgmPath and rely on SceneMusic alone.
    if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(),
        false)) {
      SoundManager.getInstance().playMusic(bgmPath, false);
      ConfigPrefs.getInstance().putBoolean(getClass().getSimpleName(), true);
    }

    SceneMusic.playMusic(pageTag);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // bgmPath is paused on every pause, even when the matching resume did not start it.
    SoundManager.getInstance().pauseMusic(bgmPath);
    SceneMusic.pauseMusic(pageTag);
  }

  private void initViews() {
    loader = new AnimeMenuLoader();
    findView(R.id.anime_iv_back).setOnClickListener(this);

    listView = (PullToRefreshListView) findView(R.id.anime_lv_menu);
    adapter = new MenuAdapter(this, loader.cartoons);
    listView.setAdapter(adapter);
    listView.setOnRefreshListener(this);

    listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");//上拉刷新
    listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");//刷新时
    listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");//拉动达到一定距离

    // This must be subscribed before load(true). The first load applies the bundled asset data and
    // posts it synchronously, so that post would be missed otherwise.
    subscription = RxBus.getInstance()
        .toObservable(AnimeMenuData.class)
        .subscribe(new Consumer<AnimeMenuData>() {
          @Override public void accept(AnimeMenuData animeMenuData)
              throws Exception {
            listView.onRefreshComplete();
            if (animeMenuData.isEmpty()) {
              ToastUtils.showToast("没有更多数据了");
            } else {
              adapter.notifyDataSetChanged();
            }
          }
        });
    // The loader overrides showLoading for page 0, because the bundled list is already on screen.
    loader.load(true);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    SoundManager.getInstance().releaseMusic(bgmPath);
    SceneMusic.stopMusic(pageTag);

    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
    }
  }

  @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {

  }

  /**
   * Later loads skip the asset data and fetch the next page from the server.
   */
  @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    loader.load(false);
  }

  @Override public void onClick(View view) {
    if (R.id.anime_iv_back == view.getId()) {
      onBackPressed();
    }
  }
}
