/*
 * Event carrying one long value, timeMillis, set by the constructor.
 */
package com.syridex.rx.event;

public class TimeEvent {
    public long timeMillis;

    public TimeEvent(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
