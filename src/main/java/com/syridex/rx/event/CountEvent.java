/*
 * Event carrying one int, count, set by the constructor.
 */
package com.syridex.rx.event;

public class CountEvent {

    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
