package com.syridex.event;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Helpers around RxJava. They run a Runnable on the io scheduler with or without a main-thread
 * callback, dispose a Disposable if it is still live, and subscribe to or post on the RxBus
 * singleton.
 */
public class RxUtils {
    /**
     * The Flowable emits nothing; subscribeOn(io) only moves runnable.run onto an io thread. The
     * returned Disposable is dropped, so the task cannot be cancelled from here.
     */
    public static <T> void runOnIoThread(final Runnable runnable) {
        Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> subscriber) throws Exception {
                runnable.run();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * After running on io, the stream emits the runnable itself (cast to T) and completes,
     * observed on the main thread. The consumer therefore receives the Runnable object once the
     * work has finished.
     */
    public static <T> void runOnIoThreadWithCallback(final Runnable runnable, Consumer consumer) {
        Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public void subscribe(FlowableEmitter<T> subscriber) throws Exception {
                runnable.run();
                subscriber.onNext((T) runnable);
                subscriber.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Null and already disposed values are skipped, so repeated calls do no harm.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {

            disposable.dispose();
        }
    }

    /**
     * 订阅事件
     *
     * @param clazz  需要订阅的事件类型
     * @param isMain 是否在UI线程处理
     */
    public static <T> Disposable subscribe(Class clazz, boolean isMain, Consumer consumer) {
        // Filters the bus by clazz and delivers on the main scheduler or the io scheduler
        // according to isMain. Delivery stops only when the returned Disposable is disposed.
        return RxBus.getInstance()
                .toObservable(clazz)
                .observeOn(isMain ? AndroidSchedulers.mainThread() : Schedulers.io())
                .subscribe(consumer);
    }

    /**
     * 发送事件
     */
    public static void post(Object action) {
        RxBus.getInstance().post(action);
    }
}
