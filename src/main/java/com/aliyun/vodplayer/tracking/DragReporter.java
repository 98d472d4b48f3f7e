/*
 * Reports a seek as event "2004" with the positions it moved from and to, and records in a shared
 * static when the last such report was made.
 */
package com.aliyun.vodplayer.tracking;

import android.content.Context;

public class DragReporter {

    /**
     * Set at the start of each report call, in milliseconds since the epoch, and 0 until the first
     * drag is reported; public and static, so every caller sees the same value.
     */
    public static long lastDragTime = 0;  //时间戳: 上一次拖动的系统时间

    public static void report(DragInfo dragInfo, Context context) {
        lastDragTime = System.currentTimeMillis();
        String args = buildMessage(dragInfo);
        String url = new LogTrackBuilder(context).buildUrl("2004", args);

        TrackUtils.sendRequest(url);
    }

    private static String buildMessage(DragInfo dragInfo) {
        StringBuilder builder = new StringBuilder();
        // e.g. from 5000 to 12000 gives "drag_from_timestamp=5000&drag_to_timestamp=12000" before
        // encoding.
        builder.append("drag_from_timestamp=").append(dragInfo.dragFromTimestamp).append("&");
        builder.append("drag_to_timestamp=").append(dragInfo.dragToTimestamp);

        return TrackUtils.encode(builder.toString());
    }

    public static class DragInfo {
        public long dragFromTimestamp = 0L;
        public long dragToTimestamp = 0L;
    }
}
