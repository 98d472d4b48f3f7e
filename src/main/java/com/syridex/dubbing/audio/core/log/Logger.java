/*
 * Sends warnings to Android's log at warn level under the tag "audio".
 */
package com.syridex.dubbing.audio.core.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "audio";

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
