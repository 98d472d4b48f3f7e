package com.baidu.speech;

/**
 * Receives events from an EventManager; the payload is data from offset for length bytes.
 */
public interface EventListener {

    /**
     * onEvent listener 接口, 需要在子类实现该接口.
     * 
     * @params name 事件的名称名称, 每个 SDK 都有自己定义的事件
     * @params params 详见接口
     * @params data 文本化的事件信息
     * @params offset data 数据的偏移值
     * @params length data 数据的长度.
     */

    public void onEvent(String name, String params, byte[] data, int offset, int length);
}
