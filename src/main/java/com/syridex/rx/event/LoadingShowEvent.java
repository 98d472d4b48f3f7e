/*
 * RxSubscriber posts this in onSubscribe when showLoading is set; it carries no data.
 */
package com.syridex.rx.event;

public class LoadingShowEvent {
    // 空事件
}
