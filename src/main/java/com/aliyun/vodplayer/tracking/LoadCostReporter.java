/*
 * Sends event "2010" with a time and a load cost, using the same vt and cost layout as the other
 * cost reporters.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class LoadCostReporter {

    public static void report(LoadCostInfo loadCostInfo, Context context) {
        String args = buildMessage(loadCostInfo);
        String url = new LogTrackBuilder(context).buildUrl("2010", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(LoadCostInfo loadCostInfo) {
        StringBuilder builder = new StringBuilder();
        // e.g. time 2000 and cost 350 give "vt=2000&cost=350", encoded before it becomes the args
        // value.
        builder.append("vt=").append(loadCostInfo.time).append("&");
        builder.append("cost=").append(loadCostInfo.cost);

        return TrackUtils.encode(builder.toString());
    }

    public static class LoadCostInfo {
        public long time = 0L;
        public long cost = 0L;
    }
}
