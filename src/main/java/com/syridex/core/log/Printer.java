/*
 * Contract for the logger behind the static PrettyLogger facade. Level methods take a format
 * message with arguments, json and xml print structured text, and withTag returns the LogSettings
 * that getSettings exposes.
 */
package com.syridex.core.log;

public interface Printer {

    /**
     * Log the debugging information.
     * @param message
     * @param args
     */
    void debug(String message, Object... args);

    void info(String message, Object... args);

    void verbose(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void wtf(String message, Object... args);

    void json(String json);

    void xml(String xml);

    /**
     * Returns a Printer view using the given tag and stack depth; PrettyLogger passes null for the
     * tag to keep the default.
     */
    Printer withMethodCount(String key, int methodCount);

    /**
     * 添加自定义的Tag
     * @param key TAG
     */
    LogSettings withTag(String key);

    void logThrowable(Throwable throwable, String message, Object... args);

    LogSettings getSettings();

}
