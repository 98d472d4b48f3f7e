/*
 * Supplies the phonics unit list and opens a unit's screen. loadUnits first posts the list bundled
 * in the app assets so subscribers get data at once, then starts a cached network request whose
 * result is posted again.
 */
package com.syridex.phonics.loader;

import android.content.Context;
import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.util.AssetJsonLoader;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.phonics.activity.PhonicsUnitActivity;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.bean.Units;

public class UnitListLoader {

    public UnitListLoader() {
    }

    public ApiRequest loadUnits() {
        Units units = AssetJsonLoader.loadJson("interface/data_phonics_list.txt", Units.class);
        // Because the asset copy is posted before the request, RxBus subscribers for Units may
        // receive two lists: the bundled one, then the remote one.
        saveUnits(units);
        return ApiRequest.create(1, ApiConfig.API_URL)
            .setCache(true)
            .setResponseType(new TypeToken<Units>(){}.getType())
            .addParams(new String[]{"action", "spelling_index"})
            .subscribe(new RxSubscriber<Units>() {
                @Override
                public void onNext(Units units) {
                    handleResult(units);
                }

                /**
                 * 解析返回数据
                 */
                public void handleResult(Units units) {
                    super.onNext(units);
                    saveUnits(units);
                }
            }.setShowLoading(false));
    }

    private void saveUnits(Units units) {
        // Null lists are dropped, so subscribers never receive a null Units.
        if (units != null) {
            RxBus.getInstance().post(units);
        }
    }

    public void startUnitActivity(Context context, MenuItem menuItem) {
        Intent intent = new Intent(context.getApplicationContext(), PhonicsUnitActivity.class);
        // The unit travels as a Parcelable under extra_data.
        intent.putExtra("extra_data", menuItem);
        context.startActivity(intent);
    }
}
