/*
 * Reads the app's UMENG_CHANNEL meta-data value, falling back to a caller default when it cannot.
 */
package com.syridex.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The distribution channel named by the manifest's UMENG_CHANNEL meta-data.
 */
public class ChannelUtils {

    public static String getChannelOrDefault(Context context, String defChannel) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A value the manifest stores as a number is not a String, so getString gives null and
            // the default is used, as it is for an empty value.
            String channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            return TextUtils.isEmpty(channel) ? defChannel : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return defChannel;
        }
    }
}
