/*
 * Shows one song's cover, name and episode count from the SongsBean in the intent, and pages its
 * videos into a pull-to-refresh list. SongDetailLoader fetches each page and posts it on RxBus.
 * The subscription made in initViews receives those posts, ends the refresh spinner, and then
 * either redraws the list or shows a no-more-data toast. Only pulling up loads more; pulling down
 * does nothing. The subscription is disposed in onDestroy.
 */
package com.syridex.songs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.util.FontManager;
import com.syridex.event.RxBus;
import com.syridex.songs.R;
import com.syridex.songs.adapter.SongVideoAdapter;
import com.syridex.songs.bean.SongDetail;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.songs.repository.SongDetailLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SongDetailActivity extends BaseActivity implements View.OnClickListener,
    PullToRefreshBase.OnRefreshListener2 {

    /**
     * Listener for SongDetail posts, kept so onDestroy can dispose it.
     */
    private Disposable subscription;
    private PullToRefreshListView listView;
    private SongVideoAdapter adapter;
    private SongDetailLoader loader;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.song_activity_detail);
        initViews();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private void initViews() {
        // Without this extra the screen keeps only its inflated layout, and no loader, adapter or
        // subscription is created.
        SongMenuData.SongsBean song = getIntent().getParcelableExtra("extra_data");
        if (song == null) {
            return;
        }
        loader = new SongDetailLoader(song);
        findView(R.id.song_iv_back).setOnClickListener(this);
        SimpleDraweeView sdv = (SimpleDraweeView) findView(R.id.song_sdv_cover);
        sdv.setImageURI(song.getPic());

        TextView tvEpisodes = (TextView) findView(R.id.song_tv_episodes);
        tvEpisodes.setTypeface(FontManager.getChineseTypeface(getAssets()));
        // The video count is turned into a string and formatted into song_episodes; a count of 12
        // is passed as "12".
        tvEpisodes.setText(getString(R.string.song_episodes, String.valueOf(song.getVideo_count())));
        TextView tvName = (TextView) findView(R.id.song_tv_name);
        tvName.setTypeface(FontManager.getChineseTypeface(getAssets()));
        tvName.setText(song.getName());

        listView = (PullToRefreshListView) findView(R.id.song_prlv_episodes);
        // These labels apply only to the bottom loading layout, which is the one used for paging.
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // The adapter is handed loader.videos, the list each loaded page is appended to, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new SongVideoAdapter(this, loader.videos);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Registered before loader.load(true) runs, so no result can be posted before this
        // listener exists.
        subscription = RxBus.getInstance().toObservable(SongDetail.class)
            .subscribe(new Consumer<SongDetail>() {
                @Override public void accept(SongDetail songDetail) throws Exception {
                    // listView.onRefreshComplete() runs for every SongDetail event, including the empty one the
                    // loader posts once no pages remain.
                    listView.onRefreshComplete();
                    if (songDetail.isEmpty()) {
                        ToastUtils.showToast("没有更多数据了");
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        // The first page shows the loading indicator, and its request is registered with the
        // activity's disposables.
        addDisposable(loader.load(true));
    }

    @Override public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Nothing to do.
    }

    @Override public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Later pages load without the loading indicator. Once a page reports no more data, this
        // call posts an empty SongDetail instead of sending a request.
        loader.load(false);
    }

    @Override public void onClick(View v) {
        if (R.id.song_iv_back == v.getId()) {
            onBackPressed();
        }
    }
}
