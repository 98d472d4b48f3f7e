/*
 * Sends one tracking event with code "3001" carrying a time and a cost, building the URL through a
 * new LogTrackBuilder and handing it to TrackUtils.sendRequest.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class CostReporter {

    public static void report(CostInfo costInfo, Context context) {
        String args = buildMessage(costInfo);
        String url = new LogTrackBuilder(context).buildUrl("3001", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(CostInfo costInfo) {
        StringBuilder builder = new StringBuilder();
        // e.g. time 1000 and cost 250 give "vt=1000&cost=250", which goes through
        // TrackUtils.encode as a whole before becoming the args value.
        builder.append("vt=").append(costInfo.time).append("&");
        builder.append("cost=").append(costInfo.cost);

        return TrackUtils.encode(builder.toString());
    }

    public static class CostInfo {
        public long time = 0L;
        public long cost = 0L;
    }
}
