/*
 * Event type with no fields; its class alone tells subscribers what happened.
 */
package com.syridex.rx.event;

public class BeaconEvent {
    // 空事件
}
