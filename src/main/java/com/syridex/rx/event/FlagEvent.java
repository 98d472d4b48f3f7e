/*
 * Carries no data; only its class tells it apart from other events.
 */
package com.syridex.rx.event;

public class FlagEvent {
    // 空事件
}
