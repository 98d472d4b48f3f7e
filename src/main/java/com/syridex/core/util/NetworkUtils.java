/*
 * Reports whether the active network is connected and is Wi-Fi, getting the system service through
 * the application instance.
 */
package com.syridex.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syridex.core2.BaseApplication;

public class NetworkUtils {

    public static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as not on Wi-Fi.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
