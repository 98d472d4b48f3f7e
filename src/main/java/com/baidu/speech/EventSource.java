/*
 * Declares the single hook through which an EventManager is attached to receive this object's
 * events.
 */
package com.baidu.speech;

/**
 * 声明这个类可以接收EventManager的请求
 */
public interface EventSource {
    void setEventListener(EventManager listener);
}
