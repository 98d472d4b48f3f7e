/*
 * Shows centered toasts from a resource id or a string, on any thread. A call made off the main
 * thread hops to it through a one-item Flowable observed on the Android main scheduler, and a call
 * already on the main thread shows the toast directly. Every path ends in showToastOnMain.
 */
package com.syridex.core;

import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.syridex.file.ResourceUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Toasts are centered and use HimiApplication.instance, which must be set before the first call.
 */
public class ToastUtils {
    public static void showToast(int resId) {
        showToast(ResourceUtils.getString(resId));
    }

    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(final String text, final int duration) {
        // Null or empty text is dropped here, before any thread switch or toast creation.
        if (TextUtils.isEmpty(text)) return;
        // 如果当前是子线程，切换到主线程中显示
        // 如果当前是主线程，直接显示
        if (Looper.myLooper() != Looper.getMainLooper()) { // Check current thread is not UI thread
            // The emitter sends the text once and never completes. observeOn delivers it on the
            // main looper, and the outer call's duration is captured in the consumer.
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> e) throws Exception {
                    e.onNext(text);
                }
            }, BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            showToastOnMain(s, duration);
                        }
                    });
        } else {
            showToastOnMain(text, duration);
        }
    }

    /**
     * Runs only on the main thread, because both branches of showToast reach it there.
     */
    private static void showToastOnMain(String text, int duration) {
        Toast toast = Toast.makeText(HimiApplication.instance, text, duration);
        setCenterGravity(toast);
        toast.show();
    }

    /**
     * Public so that toasts built elsewhere can get the same placement; a null toast is ignored.
     * Offsets of 0, 0 put the toast exactly at the center.
     */
    public static void setCenterGravity(Toast toast) {
        if (toast != null) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }
}
