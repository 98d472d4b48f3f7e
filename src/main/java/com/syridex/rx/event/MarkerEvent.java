package com.syridex.rx.event;

/**
 * Carries no data; subscribers react to receiving this type alone.
 */
public class MarkerEvent {
    // Empty intentionally
    // 空事件
}
