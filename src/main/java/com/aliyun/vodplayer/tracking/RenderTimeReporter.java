/*
 * Sends event "9004" with a video render time and an audio render time, building the URL through a
 * new LogTrackBuilder.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class RenderTimeReporter {

    public static void report(RenderTimeInfo renderTimeInfo, Context context) {
        String args = buildMessage(renderTimeInfo);
        String url = new LogTrackBuilder(context).buildUrl("9004", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(RenderTimeInfo renderTimeInfo) {
        StringBuilder builder = new StringBuilder();
        // Uses the keys "vrt" and "art" rather than "vt"; e.g. 120 and 80 give "vrt=120&art=80"
        // before encoding.
        builder.append("vrt=").append(renderTimeInfo.videoRenderTime).append("&");
        builder.append("art=").append(renderTimeInfo.audioRenderTime);

        return TrackUtils.encode(builder.toString());
    }

    public static class RenderTimeInfo {
        public long videoRenderTime = 0L;
        public long audioRenderTime = 0L;
    }
}
