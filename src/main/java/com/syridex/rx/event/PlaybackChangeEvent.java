package com.syridex.rx.event;

/**
 * Posted by AudioService when the current episode or the play/pause state changes.
 */
public class PlaybackChangeEvent {
    // 空事件
}
