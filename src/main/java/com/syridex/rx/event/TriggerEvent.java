/*
 * Empty event type; posting an instance signals by class alone.
 */
package com.syridex.rx.event;

public class TriggerEvent {
    // 空事件
}
