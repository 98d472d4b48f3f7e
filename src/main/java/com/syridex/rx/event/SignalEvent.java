package com.syridex.rx.event;

/**
 * No fields; posting a new instance is the whole signal.
 */
public class SignalEvent {
    // Empty intentionally
    // 空事件
}
