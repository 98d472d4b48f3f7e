package com.syridex.event;

import io.a.m.f;
import io.a.x;

/**
 * 事件总线（单例）
 */
public class RxBus {
    private static volatile RxBus instance;
    private final f bus = io.a.m.c_2.P().aa();

    /**
     * Double-checked lazy singleton; volatile makes the unlocked read see a fully built instance.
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
        bus.b_(obj);
    }

    public <T> x<T> toObservable(Class<T> eventType) {
        return bus.b(eventType);
    }
}
