/*
 * Names three menu status ints; DONE is what marks success on the result screen.
 */
package com.syridex.keep.constant;

public class KeepStatus {
    public final static int UNCLAIM = 0;
    public final static int RUNNING = 1;
    public final static int DONE = 2;
}
