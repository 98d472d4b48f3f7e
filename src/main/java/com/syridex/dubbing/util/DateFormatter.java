/*
 * Formats epoch milliseconds as local "yyyy-MM-dd HH:mm" text, with a new formatter on each call.
 */
package com.syridex.dubbing.util;

import java.text.SimpleDateFormat;

public class DateFormatter {

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time);
    }
}
