package com.syridex.core.log;

/**
 * 设置
 */
public final class LogSettings {

    /**
     * Defaults are two method lines, thread shown, no offset and full output.
     */
    private int methodCount = 2;
    private boolean showThread = true;
    private int methodOffset = 0;
    private LogMode logMode = LogMode.FULL;

    /**
     * No setter turns thread display back on.
     */
    public LogSettings disableThread() {
        showThread = false;
        return this;
    }

    /**
     * @param logMode 设置输出形式（全量，或缺省部分）
     * @return Logger Settings
     */
    public LogSettings setLogMode(LogMode logMode) {
        this.logMode = logMode;
        return this;
    }

    /**
     * Determines how logs will printed
     *
     * @param methodCount how many method line to show. default 2
     * @return Settings object
     */
    public LogSettings setMethodCount(int methodCount) {
        // Negative counts are clamped to 0; setMethodOffset has no such check.
        if (methodCount < 0) {
            methodCount = 0;
        }
        this.methodCount = methodCount;
        return this;
    }

    /**
     * Determines how logs will printed
     *
     * @param methodOffset number of log line to skip. default 0
     * @return Settings object
     */
    public LogSettings setMethodOffset(int methodOffset) {
        this.methodOffset = methodOffset;
        return this;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public boolean isShowThread() {
        return showThread;
    }

    public LogMode getLogMode() {
        return logMode;
    }

    public int getMethodOffset() {
        return methodOffset;
    }
}
