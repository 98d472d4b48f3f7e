/*
 * Reports an error as event "4001" carrying its time, numeric code and message, built into a URL
 * by a new LogTrackBuilder.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class ErrorCodeReporter {

    public static void report(ErrorCodeInfo errorCodeInfo, Context context) {
        String args = buildMessage(errorCodeInfo);
        String url = new LogTrackBuilder(context).buildUrl("4001", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(ErrorCodeInfo errorCodeInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("vt=").append(errorCodeInfo.time).append("&");
        builder.append("error_code=").append(errorCodeInfo.errorCode).append("&");
        // A null errorMsg is appended by StringBuilder as the text "null", so an unfilled
        // ErrorCodeInfo sends "vt=0&error_code=0&error_msg=null".
        builder.append("error_msg=").append(errorCodeInfo.errorMsg);

        return TrackUtils.encode(builder.toString());
    }

    public static class ErrorCodeInfo {
        public long time = 0L;
        public int errorCode = 0;
        public String errorMsg = null;
    }
}
