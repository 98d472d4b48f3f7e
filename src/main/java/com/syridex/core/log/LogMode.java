/*
 * Chooses between full and reduced log output for the logger.
 */
package com.syridex.core.log;

/**
 * 输出方式，全量还是缺省一些
 */
public enum LogMode {
    FULL, NONE
}
