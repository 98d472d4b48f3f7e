package com.syridex.core.log;

/**
 * Logger is a wrapper of {@link Printer}
 */
public final class PrettyLogger {

    /**
     * This is the tag applied by init(). Every static method here goes through the single shared
     * printer below.
     */
    private static final String TAG = "PRETTYLOGGER";

    private static final Printer printer = new LoggerPrinter();

    private PrettyLogger() {
    }

    /**
     * It is used to get the settings object in order to change settings
     *
     * @return the settings object
     */
    public static LogSettings init() {
        // Returns LogSettings so setup calls such as setMethodCount can be chained.
        return printer.withTag(TAG);
    }

    /**
     * It is used to change the tag
     *
     * @param tag is the given string which will be used in Logger as TAG
     */
    public static LogSettings initTag(String tag) {
        return printer.withTag(tag);
    }

    public static Printer withTag(String tag) {
        // Keeps the printer's current method count and changes only the tag.
        return printer.withMethodCount(tag, printer.getSettings().getMethodCount());
    }

    /**
     * A view into Logger Settings for generating a one called method log
     *
     * @param methodCount number of method calls to be displayed
     * @return a print view into Pretty logger with current settings
     */
    public static Printer withMethodCount(int methodCount) {
        // Passes a null tag to the printer.
        return printer.withMethodCount(null, methodCount);
    }

    public static Printer withTagAndMethodCount(String tag, int methodCount) {
        return printer.withMethodCount(tag, methodCount);
    }

    /**
     * Prints debug log
     *
     * @param message to be logged
     * @param args    is there is string format in message
     */
    public static void debug(String message, Object... args) {
        printer.debug(message, args);
    }

    /**
     * Logs a message with no throwable attached
     *
     * @param message to be logged
     * @param args    is there is string format in message
     */
    public static void info(String message, Object... args) {
        // Goes through logThrowable with a null throwable rather than printer.info.
        printer.logThrowable(null, message, args);
    }

    public static void logThrowable(Throwable t, String message, Object... args) {
        // The throwable may be null, as info shows.
        printer.logThrowable(t, message, args);
    }

    /**
     * Prints warning log
     *
     * @param message to be logged
     * @param args    is there is string format in message
     */
    public static void verbose(String message, Object... args) {
        printer.warn(message, args);
    }

    /**
     * Prints error log
     *
     * @param message to be logged
     * @param args    is there is string format in message
     */
    public static void warn(String message, Object... args) {
        printer.error(message, args);
    }

    /**
     * Prints error log
     *
     * @param message to be logged
     * @param args    is there is string format in message
     */
    public static void error(String message, Object... args) {
        printer.error(message, args);
    }

    /**
     * Prints assert log
     *
     * @param message to be logged
     * @param args    is there is string format in message
     */
    public static void wtf(String message, Object... args) {
        printer.wtf(message, args);
    }

    /**
     * Formats the json content and print it
     *
     * @param json the json content
     */
    public static void json(String json) {
        printer.json(json);
    }

    /**
     * Formats the xml content and print it
     *
     * @param xml the xml content
     */
    public static void xml(String xml) {
        printer.xml(xml);
    }
}
