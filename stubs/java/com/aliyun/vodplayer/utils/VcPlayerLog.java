// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.utils.VcPlayerLog (vendor SDK, not
// served): the player's log, written to android.util.Log while enabled.
package com.aliyun.vodplayer.utils;

import android.util.Log;

public class VcPlayerLog {
    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    public static void d(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        if (enabled) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (enabled) Log.e(tag, message);
    }
}
