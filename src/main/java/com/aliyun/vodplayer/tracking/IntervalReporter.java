/*
 * Sends event "9001" with a time and an interval. It uses a new LogTrackBuilder, so the shared
 * static values in effect at call time are included.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class IntervalReporter {

    public static void report(IntervalInfo intervalInfo, Context context) {
        String args = buildMessage(intervalInfo);
        String url = new LogTrackBuilder(context).buildUrl("9001", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(IntervalInfo intervalInfo) {
        StringBuilder builder = new StringBuilder();
        // Both fields default to 0, so an unfilled IntervalInfo sends "vt=0&interval=0".
        builder.append("vt=").append(intervalInfo.time).append("&");
        builder.append("interval=").append(intervalInfo.interval);

        return TrackUtils.encode(builder.toString());
    }

    public static class IntervalInfo {
        public long time = 0L;
        public long interval = 0L;
    }
}
