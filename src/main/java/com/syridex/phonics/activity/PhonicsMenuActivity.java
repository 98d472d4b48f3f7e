/*
 * Builds a grid backed by the units list, subscribes to Units events through RxUtils, and then
 * asks UnitListLoader to load. Each Units event with a non-null list replaces units wholesale and
 * refreshes the adapter. The same loader handles both the load and the tap that starts a unit
 * screen.
 */
package com.syridex.phonics.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.activity.CloudAnimationActivity;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.util.ImageLoader;
import com.syridex.event.RxUtils;
import com.syridex.phonics.R;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.bean.Units;
import com.syridex.phonics.loader.UnitListLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Phonics island: the grid of units. The bundled list shows first, then the spelling_index reply
 * replaces it. A tap opens the unit's letter groups.
 */
public class PhonicsMenuActivity extends CloudAnimationActivity implements View.OnClickListener {

    /**
     * The one list that the adapter shows and the click handler indexes into. It changes only on a
     * Units event, which keeps grid positions and list indices in step.
     */
    private final List<MenuItem> units = new ArrayList<>();
    private UnitListLoader loader;
    private ListBaseAdapter<MenuItem> adapter;
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.phonics_activity_menu);
        findView(R.id.phonics_iv_back).setOnClickListener(this);
        loader = new UnitListLoader();

        GridView gridView = findView(R.id.phonics_gv_units);
        adapter = new ListBaseAdapter<MenuItem>(units) {
            @Override
            public int getLayoutId(int position) {
                return R.layout.phonics_item_unit;
            }

            @Override
            public void convert(CommonViewHolder holder, MenuItem item, int position, ViewGroup parent) {
                ImageLoader.loadImageUri(item.image, (SimpleDraweeView) holder.findView(R.id.phonics_sdv_unit));
                holder.setText(R.id.phonics_tv_unit, item.name);
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the grid and matches units, because every change to units is
                // followed by notifyDataSetChanged.
                loader.startUnitActivity(PhonicsMenuActivity.this, units.get(position));
            }
        });

        // Subscribed before loading: the bundled list is posted at once.
        subscription = RxUtils.subscribe(Units.class, true, new Consumer<Units>() {
            @Override
            public void accept(Units data) {
                // A reply without units leaves the current grid as it is, instead of emptying it.
                if (data.getUnits() != null) {
                    units.clear();
                    units.addAll(data.getUnits());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The loader's disposable goes to the base class; the event subscription is kept in its
        // own field and disposed in onDestroy.
        addSubscription(loader.loadUnits());
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so a late Units event can't touch the adapter of a
        // finished screen.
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
