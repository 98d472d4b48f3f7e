package com.syridex.event.bean;

/**
 * 功能描述：打开登录或购买页面的事件
 */
public class OpenPurchaseEvent {
}
