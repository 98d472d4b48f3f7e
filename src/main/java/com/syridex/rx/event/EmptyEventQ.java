package com.syridex.rx.event;

/**
 * Posted by AudioService when a story episode has been loaded and starts playing.
 */
public class EmptyEventQ {
    // 空事件
}
