/*
 * Implements Printer by sending every level method through log. log checks the mode, formats the
 * message, optionally prefixes the thread name and appends a stack trace before calling
 * Log.println. The tag and one LogSettings instance are shared by all calls, so withTag changes
 * the tag for every later message, not just the next one.
 */
package com.syridex.core.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes to logcat under the current tag; LogMode.NONE silences it.
 */
class LoggerPrinter implements Printer {
    private String tag = "PRETTYLOGGER";
    private final LogSettings settings = new LogSettings();

    @Override
    public LogSettings withTag(String key) {
        // A null key keeps the current tag.
        if (key != null) {
            tag = key;
        }
        return settings;
    }

    @Override
    public Printer withMethodCount(String key, int methodCount) {
        withTag(key);
        settings.setMethodCount(methodCount);
        return this;
    }

    @Override
    public LogSettings getSettings() {
        return settings;
    }

    @Override
    public void debug(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void verbose(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void logThrowable(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void json(String json) {
        try {
            String text = json.trim();
            // A leading "[" picks JSONArray and anything else picks JSONObject, and toString(2)
            // indents by two spaces. Null or malformed input throws and is logged as invalid.
            debug(text.startsWith("[") ? new JSONArray(text).toString(2) : new JSONObject(text).toString(2));
        } catch (Exception e) {
            error("Invalid Json: " + json);
        }
    }

    @Override
    public void xml(String xml) {
        debug(xml);
    }

    private void log(int priority, Throwable throwable, String message, Object... args) {
        if (settings.getLogMode() == LogMode.NONE) {
            return;
        }
        // Formatting runs only when args are given, so a message with a literal % and no args
        // prints unchanged.
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        if (settings.isShowThread()) {
            text = "[" + Thread.currentThread().getName() + "] " + text;
        }
        if (throwable != null) {
            text += "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, text);
    }
}
