/*
 * Turns a millisecond count into an mm:ss clock string, adding a leading hh: only when at least
 * one whole hour is present.
 */
package com.syridex.core.util;

public class TimeFormatter {

    public static String formatTime(int duration) {

        String necSecond;
        String necMinute;
        String necHour;

        // Worked example: 3,725,000 ms gives second 3725 % 60 = 5, minute 62 % 60 = 2 and hour 1,
        // so the result is "01:02:05".
        int second = duration / 1000;
        second = second % 60;

        int minute = duration / 1000 / 60;
        minute = minute % 60;
        int hour = duration / 1000 / 60 / 60;
        String result = "";

        // Hours are not wrapped, so 100 hours prints as "100:"; with zero hours the hour part is
        // left out.
        if (hour > 9) {
            necHour = hour + ":";
            result += necHour;
        } else if (hour > 0) {
            necHour = "0" + hour + ":";
            result += necHour;
        }

        // Minutes and seconds are always two digits, even when zero, so 5,000 ms gives "00:05".
        if (minute > 9) {
            necMinute = minute + ":";
            result += necMinute;
        } else if (minute > 0) {
            necMinute = "0" + minute + ":";
            result += necMinute;
        } else {
            necMinute = "00:";
            result += necMinute;
        }

        if (second > 9) {
            necSecond = second + "";
            result += necSecond;
        } else if (second > 0) {
            necSecond = "0" + second;
            result += necSecond;
        } else {
            necSecond = "00";
            result += necSecond;
        }

        return result;

    }
}
