package com.syridex.event;

import com.syridex.api.error.ApiException;
import com.syridex.api.error.ServerException;
import com.syridex.core.ToastUtils;
import com.syridex.rx.event.LoadingHideEvent;
import com.syridex.rx.event.LoadingShowEvent;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Reactive Streams subscriber that, when showLoading is set, posts LoadingShowEvent on subscribe
 * and LoadingHideEvent on each onNext and on onError or onComplete. onError also sorts failures:
 * an ApiException's message becomes a toast, a ServerException goes back onto the bus, and
 * anything else is printed.
 */
public class RxSubscriber<T> implements Subscriber<T> {
    private boolean showLoading;


    @Override
    public void onSubscribe(Subscription s) {
        // Requests unbounded demand, so the upstream never waits on backpressure.
        s.request(Long.MAX_VALUE);

        if (showLoading) {
            RxBus.getInstance().post(new LoadingShowEvent());
        }
    }

    @Override
    public void onNext(T t) {
        if (showLoading) {
            RxBus.getInstance().post(new LoadingHideEvent());
        }
    }

    @Override
    public void onError(Throwable t) {
        if (showLoading) {
            RxBus.getInstance().post(new LoadingHideEvent());
        }

        if (t instanceof ApiException) {
            ToastUtils.showToast(t.getMessage());
        } else if (t instanceof ServerException) {
            // Reposting the ServerException hands it to whatever subscribed to that type, on the
            // scheduler that subscriber chose.
            RxUtils.post(t);
        } else {
            t.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        if (showLoading) {
            RxBus.getInstance().post(new LoadingHideEvent());
        }
    }


    /**
     * Set this before subscribing. onSubscribe reads the flag to decide whether to post the show
     * event, so a later change would produce hide events with no matching show.
     */
    public RxSubscriber<T> setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }
}
