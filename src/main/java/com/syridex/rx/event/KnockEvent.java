package com.syridex.rx.event;

/**
 * Marker with no fields; a fresh instance per post suffices.
 */
public class KnockEvent {
    // Empty intentionally
    // 空事件
}
