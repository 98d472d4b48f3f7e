/*
 * RxSubscriber posts this when a stream emits, fails or completes while showLoading is set.
 */
package com.syridex.rx.event;

public class LoadingHideEvent {
    // 空事件
}
