/*
 * Sends event "2002" with the elapsed value, then clears the shared request id so that later
 * events are no longer grouped with this playback.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class PlayStopReporter {

    public static void report(long elapsed, Context context) {
        String args = buildMessage(elapsed);
        String url = new LogTrackBuilder(context).buildUrl("2002", args);

        TrackUtils.sendRequest(url);

        // Must run after buildUrl; clearing first would send the stop event itself with a null
        // "ri".
        LogTrackBuilder.clearRequestId();
    }

    private static String buildMessage(long elapsed) {
        StringBuilder builder = new StringBuilder();
        builder.append("vt=").append(elapsed);

        return TrackUtils.encode(builder.toString());
    }
}
