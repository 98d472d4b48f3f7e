/*
 * Reports an error as event "3002" with a time, a string code and a message. It also records the
 * wall-clock time of the latest report in a shared static.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class ErrorReporter {

    /**
     * -1 until the first report, then the milliseconds taken at the start of the most recent
     * report call.
     */
    public static long lastReportTime = -1;  //时间戳: 上一次上报的系统时间，毫秒

    public static void report(ErrorInfo errorInfo, Context context) {
        lastReportTime = System.currentTimeMillis();
        String args = buildMessage(errorInfo);
        String url = new LogTrackBuilder(context).buildUrl("3002", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(ErrorInfo errorInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("vt=").append(errorInfo.time).append("&");
        // errorCode and errorMsg both default to null; if left unset, each is appended as the text
        // "null".
        builder.append("error_code=").append(errorInfo.errorCode).append("&");
        builder.append("error_msg=").append(errorInfo.errorMsg);

        return TrackUtils.encode(builder.toString());
    }

    public static class ErrorInfo {
        public long time = 0L;
        public String errorCode = null;
        public String errorMsg = null;
    }
}
