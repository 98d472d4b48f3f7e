/*
 * Names the two task type values, 0 and 1.
 */
package com.syridex.keep.constant;

public class KeepTaskType {
    public final static int TYPE_FIRST = 0;
    public final static int TYPE_SECOND = 1;
}
