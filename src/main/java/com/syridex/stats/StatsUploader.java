/*
 * Sends one "app_launch" analytics event with the version, channel, device model and SDK level; as
 * a Runnable, it runs on whatever thread the caller picks.
 */
package com.syridex.stats;

import android.content.Context;
import android.os.Build;

import com.syridex.core2.BaseApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the launch, with the app version, channel and device, to the analytics service.
 */
public class StatsUploader implements Runnable {
    private final Context context;

    public StatsUploader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Map<String, String> stats = new HashMap<>();
        stats.put("version", BaseApplication.versionName);
        stats.put("channel", BaseApplication.channel);
        stats.put("model", Build.MODEL);
        // The map holds only strings, so the SDK level is converted, e.g. 28 becomes "28".
        stats.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        MobclickAgent.onEvent(context, "app_launch", stats);
    }
}
