package com.baidu.speech;

/**
 * Event entry point. EventManagerImpl throws AndroidRuntimeException when any of these methods is
 * called off the main thread.
 */
public interface EventManager {
    /**
     * 发送event到SDK内部事件分发队列.
     * 必须保证在UI线程进行调用
     *
     * @param name 事件名称
     * @param params 事件json串
     * @param data 事件数据
     * @param offset data的偏移量
     * @param length data的长度
     */
    public void sendEvent(String name, String params, byte[] data, int offset, int length);

    /**
     * 注册Listener到EventManager.
     * 必须保证在UI线程进行调用
     *
     * @param listener 要注册的监听器
     */
    public void addListener(EventListener listener);

    /**
     * 取消注册Listener.
     * 必须保证在UI线程进行调用
     *
     * @param listener 要取消的监听器
     */
    public void removeListener(EventListener listener);
}
