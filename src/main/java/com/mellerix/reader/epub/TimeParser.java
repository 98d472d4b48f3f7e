/*
 * Converts a clock string into whole milliseconds. It accepts colon forms hh:mm:ss and mm:ss, or a
 * single number with an h, min, ms or s suffix; a bare number is taken as seconds.
 */
package com.mellerix.reader.epub;

public class TimeParser {
    private static final int HOUR_MS = 60 * 60 * 1000;
    private static final int MINUTE_MS =  60 * 1000;
    private static final int SECOND_MS = 1000;
    private static final int MILLI_MS = 1;

    /**
     * Suffixes are tested in the order h, min, ms, s, and ms must come before s because "250ms"
     * also contains "s". E.g. "1.5min" gives 90000, "01:02:03.5" gives 3723500 and "2:30" gives
     * 150000. Each colon part is truncated to int on its own, and four or more parts give 0.
     */
    public static int parseClockTime(String clockTime) {

        int millis = 0;

        String[] parts = clockTime.split(":");

        switch (parts.length) {
            case 1:
                if (clockTime.indexOf("h") != -1) {
                    String seconds = clockTime.substring(0, clockTime.indexOf("h"));
                    millis = (int)(HOUR_MS * Float.valueOf(seconds));
                }
                else if (clockTime.indexOf("min") != -1) {
                    String seconds = clockTime.substring(0, clockTime.indexOf("min"));
                    millis = (int)(MINUTE_MS * Float.valueOf(seconds));
                }
                else if (clockTime.indexOf("ms") != -1) {
                    String seconds = clockTime.substring(0, clockTime.indexOf("ms"));
                    millis = (int)(MILLI_MS * Float.valueOf(seconds));
                }
                else if (clockTime.indexOf("s") != -1) {
                    String seconds = clockTime.substring(0, clockTime.indexOf("s"));
                    millis = (int)(SECOND_MS * Float.valueOf(seconds));
                }
                else {
                    millis = (int) (SECOND_MS * Float.valueOf(clockTime));
                }
                break;
            case 2:
                millis += (int) (Float.valueOf(parts[0]) * MINUTE_MS);
                millis += (int) (Float.valueOf(parts[1]) * SECOND_MS);
                break;
            case 3:
                millis += (int) (Float.valueOf(parts[0]) * HOUR_MS);
                millis += (int) (Float.valueOf(parts[1]) * MINUTE_MS);
                millis += (int) (Float.valueOf(parts[2]) * SECOND_MS);
                break;
            default:
                millis = 0;
        }

        return millis;
    }

}
