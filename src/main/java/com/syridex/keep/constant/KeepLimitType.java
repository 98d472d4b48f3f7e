/*
 * Names the limit type ints, matching KeepMenu's LIMIT_TYPE_ constants.
 */
package com.syridex.keep.constant;

public class KeepLimitType {
    public final static int NONE = 0;
    public final static int GLOBAL = 1;
    public final static int NODE = 2;
}
