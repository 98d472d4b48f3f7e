/*
 * Sends event "2003" with a single vt value and stamps lastStartTime with the current time on
 * every call.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class ElapsedReporter {

    /**
     * -1 means no report has been sent yet.
     */
    public static long lastStartTime = -1;  //时间戳: 上一次上报的系统时间，毫秒

    public static void report(long lastDragTime, Context context) {
        lastStartTime = System.currentTimeMillis();
        // The argument named lastDragTime is sent unchanged as vt; e.g. 3200 becomes "vt=3200".
        String args = buildMessage(lastDragTime);
        String url = new LogTrackBuilder(context).buildUrl("2003", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(long elapse) {
        StringBuilder builder = new StringBuilder();
        builder.append("vt=").append(elapse);

        return TrackUtils.encode(builder.toString());
    }
}
