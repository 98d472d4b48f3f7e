// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.tracking.TrackUtils (vendor SDK,
// not served): helpers of the playback event log. The real SDK sends each event to Aliyun's log
// service; the stand-in sends nothing and only writes the event URL to the player log.
package com.aliyun.vodplayer.tracking;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import com.aliyun.vodplayer.utils.VcPlayerLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class TrackUtils {

    static String getHostName(Context context) {
        return context.getPackageName();
    }

    static String getDeviceUuid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? Build.MODEL : id;
    }

    static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    static void sendRequest(String url) {
        VcPlayerLog.d("TrackUtils", "not sent: " + url);
    }
}
