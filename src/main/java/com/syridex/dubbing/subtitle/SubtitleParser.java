/*
 * Turns SRT-style subtitle text into Subtitle objects and formats millisecond times for display.
 * parse splits the text into blocks and hands each block's time line to parseRange, which converts
 * both ends through toMillis; formatSeconds then renders the span. formatClock is a separate
 * helper that shows a position as minutes and seconds.
 */
package com.syridex.dubbing.subtitle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SubtitleParser {

    public static final long MILLIS_PER_SECOND = 1000L;
    public static final long MILLIS_PER_MINUTE = 60000L;
    public static final long MILLIS_PER_HOUR = 3600000L;
    private static final DecimalFormat SECONDS_FORMAT = new DecimalFormat("0.0");

    public SubtitleParser() {
    }

    // Parses SRT content: blocks separated by a blank line, each with index, time range and one or two text lines.
    public static List<Subtitle> parse(String content) {
        List list = new ArrayList();
        // Blocks and lines split only on CRLF. lines[0] is the index line and is never read.
        String[] blocks = content.split("\r\n\r\n");
        int count = blocks.length;

        for(int i = 0; i < count; ++i) {
            String block = blocks[i];
            String[] lines = block.split("\r\n");
            // Skips blocks with fewer than three lines, so text with LF-only breaks becomes one
            // single-line block and yields an empty list. Any lines after the fourth are dropped.
            if(lines != null && lines.length >= 3) {
                Subtitle sub = new Subtitle();
                sub.timeLine = lines[1];
                int[] range = parseRange(sub.timeLine);
                sub.startTime = range[0];
                sub.endTime = range[1];
                sub.duration = formatSeconds(sub.endTime - sub.startTime);
                sub.text = lines[2];
                if(lines.length == 4) {
                    sub.secondText = lines[3];
                } else {
                    sub.secondText = "";
                }

                list.add(sub);
            }
        }

        return list;
    }

    /**
     * For example, "00:01:02,500 --> 00:01:05,000" gives [62500, 65000], and parse turns the 2500
     * ms span into "2.5s". If the arrow is missing, indexOf returns -1 and substring throws.
     */
    public static int[] parseRange(String line) {
        int[] range = new int[2];
        int index = line.indexOf(" --> ");
        String begin = line.substring(0, index);
        String end = line.substring(index + 5);
        range[0] = toMillis(begin.split("[:,]"));
        range[1] = toMillis(end.split("[:,]"));
        return range;
    }

    /**
     * Expects hours, minutes, seconds and millis in that order; a non-numeric part, such as one
     * with a stray space, throws NumberFormatException.
     */
    public static int toMillis(String[] times) {
        int millis = 0;
        millis = (int)((long)millis + 3600000L * (long)Integer.valueOf(times[0]).intValue());
        millis = (int)((long)millis + 60000L * (long)Integer.valueOf(times[1]).intValue());
        millis = (int)((long)millis + 1000L * (long)Integer.valueOf(times[2]).intValue());
        millis += Integer.valueOf(times[3]).intValue();
        return millis;
    }

    /**
     * Minutes are not wrapped into hours: 125000 gives "02:05" and 3600000 gives "60:00". Leftover
     * millis are truncated.
     */
    public static String formatClock(long millis) {
        long secs = millis / 1000L;
        long min = secs / 60L;
        long sec = secs % 60L;
        StringBuilder builder = new StringBuilder();
        if(min < 10L) {
            builder.append(0);
        }

        builder.append(min);
        builder.append(":");
        if(sec < 10L) {
            builder.append(0);
        }

        builder.append(sec);
        return builder.toString();
    }

    /**
     * Rounds to one decimal place: 2500 gives "2.5s" and 1234 gives "1.2s".
     */
    public static String formatSeconds(int millis) {
        return SECONDS_FORMAT.format((float) millis / MILLIS_PER_SECOND) + "s";
    }
}
