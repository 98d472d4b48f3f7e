package com.baidu.speech;

/**
 * 双向, 既能接受消息, 又能够产生消息
 */
public interface EventChannel extends EventManager, EventSource {
}
