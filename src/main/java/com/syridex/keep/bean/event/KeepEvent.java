package com.syridex.keep.bean.event;

/**
 * 功能描述：重新加载学习计划列表的事件
 *
 */
public class KeepEvent {
}
