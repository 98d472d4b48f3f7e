/*
 * Process-wide event bus. post pushes any object into one PublishSubject, and toObservable filters
 * that stream by class, so a subscriber receives only events posted after it subscribes.
 */
package com.syridex.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线（单例）
 */
public class RxBus {
    private static volatile RxBus instance;
    /**
     * toSerialized lets several threads call post at once while subscribers still receive events
     * one at a time.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    /**
     * Double-checked locking: the volatile field makes the built instance visible to other
     * threads.
     */
    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object obj) {
        bus.onNext(obj);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
