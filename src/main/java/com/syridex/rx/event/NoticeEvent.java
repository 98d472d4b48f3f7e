package com.syridex.rx.event;

/**
 * Empty marker type; receivers tell it apart only by class.
 */
public class NoticeEvent {
    // Empty intentionally
    // 空事件
}
