/*
 * Sends event "2011" with a time and a cost, laid out like the other cost reports but under its
 * own event code.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class EventCostReporter {

    public static void report(EventCostInfo eventCostInfo, Context context) {
        String args = buildMessage(eventCostInfo);
        String url = new LogTrackBuilder(context).buildUrl("2011", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(EventCostInfo eventCostInfo) {
        StringBuilder builder = new StringBuilder();
        // e.g. time 1500 and cost 40 give "vt=1500&cost=40", which is encoded and then sent as the
        // args value.
        builder.append("vt=").append(eventCostInfo.time).append("&");
        builder.append("cost=").append(eventCostInfo.cost);

        return TrackUtils.encode(builder.toString());
    }

    public static class EventCostInfo {
        public long time = 0L;
        public long cost = 0L;
    }
}
