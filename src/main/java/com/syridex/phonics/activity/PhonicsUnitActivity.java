/*
 * Reads the unit from the intent, subscribes to ABCs events, and asks UnitDownloader to load the
 * letter groups. Each ABCs event rebuilds the whole tile row. Every tile gets its MenuItem as its
 * tag, a download state, and a click handler that passes the tile to the downloader.
 */
package com.syridex.phonics.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.core.activity.BaseActivity;
import com.syridex.event.RxUtils;
import com.syridex.phonics.R;
import com.syridex.phonics.bean.ABCs;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.loader.UnitDownloader;
import com.syridex.phonics.view.AbcItemView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * One unit (extra_data: its MenuItem): a row of letter-group tiles from spelling_unit_index. A tile
 * not yet on the device downloads its zip when tapped; a downloaded one opens the word game.
 */
public class PhonicsUnitActivity extends BaseActivity implements View.OnClickListener {

    private UnitDownloader downloader;
    private LinearLayout tilesLayout;
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.phonics_activity_unit);
        // The caller must put a MenuItem under extra_data; without one, unit is null and the next
        // lines throw.
        MenuItem unit = getIntent().getParcelableExtra("extra_data");
        findView(R.id.phonics_iv_back).setOnClickListener(this);
        ((TextView) findView(R.id.phonics_tv_unit)).setText(unit.name);
        tilesLayout = findView(R.id.phonics_ll_abcs);
        downloader = new UnitDownloader(unit);

        subscription = RxUtils.subscribe(ABCs.class, true, new Consumer<ABCs>() {
            @Override
            public void accept(ABCs data) {
                showLetters(data);
            }
        });
        addSubscription(downloader.loadLetters());
    }

    private void showLetters(ABCs data) {
        // Clearing first makes a later ABCs event replace the row rather than add to it. A null
        // list then leaves the row empty.
        tilesLayout.removeAllViews();
        if (data.getAbcs() == null) return;
        for (MenuItem item : data.getAbcs()) {
            final AbcItemView itemView = new AbcItemView(this);
            // The tag carries the item along with the view that is handed to
            // downloader.onItemClick.
            itemView.setTag(item);
            // A tile without an image URL keeps whatever AbcItemView shows by default.
            if (!TextUtils.isEmpty(item.image)) {
                itemView.setImageUrl(Uri.parse(item.image));
            }
            // The state is worked out once, when the row is built, and is not refreshed by this
            // activity afterwards.
            itemView.setState(UnitDownloader.isDownloaded(item) ? AbcItemView.STATE_DOWNLOADED : AbcItemView.STATE_DOWNLOAD);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloader.onItemClick(PhonicsUnitActivity.this, itemView);
                }
            });
            tilesLayout.addView(itemView);
        }
    }

    @Override
    protected void onDestroy() {
        RxUtils.dispose(subscription);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.phonics_iv_back) {
            finish();
        }
    }
}
