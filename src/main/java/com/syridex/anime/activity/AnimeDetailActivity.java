/*
 * Shows one cartoon's cover, name and episode count above a paged episode list that grows on
 * pull-up. The cartoon arrives as a CartoonBean in the "extra_data" intent extra, and an
 * AnimeDetailLoader is built from it. The loader appends each fetched page to its videos list,
 * which the EpisodeMenuAdapter shares, and then posts the page on RxBus. The bus subscription made
 * here stops the refresh spinner and either toasts or redraws, and onDestroy disposes it.
 */
package com.syridex.anime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.anime.R;
import com.syridex.anime.adapter.EpisodeMenuAdapter;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.anime.data.AnimeDetailLoader;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.util.FontManager;
import com.syridex.event.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AnimeDetailActivity extends BaseActivity
    implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

  private EpisodeMenuAdapter adapter;
  private AnimeDetailLoader loader;
  private Disposable subscription;
  private PullToRefreshListView listView;

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    inflateContent(R.layout.anime_activity_detail);
    loadDetail();
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // loadDetail returns before subscribing when the extra is missing, so subscription can still
    // be null here.
    if (subscription != null && !subscription.isDisposed()) {
      subscription.dispose();
    }
  }

  private void loadDetail() {
    AnimeMenuData.CartoonBean cartoon =
        getIntent().getParcelableExtra("extra_data");
    // Without a cartoon nothing is bound and no listeners are set, and loader stays null, so the
    // screen stays empty.
    if (cartoon == null) {
      return;
    }
    loader = new AnimeDetailLoader(cartoon);
    findView(R.id.anime_iv_back).setOnClickListener(this);
    ((SimpleDraweeView) findView(R.id.anime_sdv_cover)).setImageURI(
        cartoon.getPic());
    TextView view = (TextView) findView(R.id.anime_tv_episodes);
    view.setTypeface(FontManager.getChineseTypeface(getAssets()));
    view.setText(getString(R.string.anime_episodes,
        String.valueOf(cartoon.getVideo_count())));

    TextView nameView = (TextView) findView(R.id.anime_tv_name);
    nameView.setTypeface(FontManager.getChineseTypeface(getAssets()));
    nameView.setText(cartoon.getName());

    listView = (PullToRefreshListView) findView(R.id.anime_prlv_episodes);
    listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");//上拉刷新
    listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");//刷新时
    listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");//拉动达到一定距离
    // The adapter receives the loader's own videos list, not a copy, so notifyDataSetChanged after
    // the loader appends is enough to show new episodes.
    adapter = new EpisodeMenuAdapter(this, loader.videos);
    listView.setAdapter(adapter);
    listView.setOnRefreshListener(this);

    // The subscription receives every AnimeDetail posted while it is active. An empty one is what
    // the loader posts once the last response reported no further pages.
    subscription = RxBus.getInstance()
        .toObservable(AnimeDetail.class)
        .subscribe(new Consumer<AnimeDetail>() {
          @Override public void accept(AnimeDetail detail) throws Exception {
            listView.onRefreshComplete();
            if (detail.isEmpty()) {
              ToastUtils.showToast("没有更多数据了");
            } else {
              adapter.notifyDataSetChanged();
            }
          }
        });

    // The loader was just created, so detail is null on this first call and load always builds and
    // returns a request.
    showSubscription(loader.load(true));
  }

  @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {

  }

  /**
   * Each pull-up asks for the next page, and the spinner stops only when the bus delivers the
   * answer.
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
