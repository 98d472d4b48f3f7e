/*
 * Sends real ApiRequests through the app's request pipeline to local StubServer instances and
 * records what each subscriber receives. The tests cover a server error code, an unreachable
 * server with and without caching, an expired session, and a server status code. The pipeline can
 * answer by signing in again or by posting RxBus events, so events are collected alongside the
 * subscriber. The static app user and cookies are set up directly before requests that depend on
 * them.
 */
package com.syridex.net;

import com.google.gson.reflect.TypeToken;
import com.syridex.api.error.ApiException;
import com.syridex.api.error.ServerException;
import com.syridex.core.HimiApplication;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.http.CookieManager;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.host.Host;
import com.syridex.rx.event.ServerStatusEvent;
import com.syridex.rx.event.UserInfoClearedEvent;
import com.syridex.rx.event.UserInfoUpdatedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import stubserver.Actions;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The request pipeline (ApiRequest, HttpManager, CookieManager, RxSubscriber, RxBus) against the
 * API server's stand-in: how each kind of failure reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    /** Records what a request delivers. */
    static class Recorder<T> extends RxSubscriber<T> {
        /**
         * Every onNext value, in order of arrival.
         */
        final List<T> items = new ArrayList<>();
        Throwable error;
        boolean completed;

        @Override
        public void onNext(T t) {
            // Each override calls the superclass first, so RxSubscriber's own handling still runs
            // before the recorder stores anything.
            super.onNext(t);
            items.add(t);
        }

        @Override
        public void onError(Throwable t) {
            super.onError(t);
            error = t;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            completed = true;
        }

        /**
         * Any one of a value, an error or completion counts as an answer, so a request that
         * delivers a value is done even before it completes.
         */
        boolean done() {
            return error != null || completed || !items.isEmpty();
        }
    }

    /**
     * Subscribes a fresh recorder and waits for an answer; it fails if none arrives within the
     * limit.
     */
    private static <T> Recorder<T> send(ApiRequest request) {
        Recorder<T> recorder = new Recorder<>();
        request.subscribe(recorder);
        assertTrue("no answer", Host.runUntil(recorder::done, 10000));
        return recorder;
    }

    @Test
    public void errorCodeReachesSubscriberAsApiExceptionWithServerText() {
        // A sign-in with a wrong password makes the server return an error code, which must arrive
        // as an ApiException carrying the server's message text.
        Recorder<Selfinfo> r = send(ApiRequest.create(ApiRequest.TYPE_3, ApiConfig.USER_URL)
                .setResponseType(new TypeToken<Selfinfo>() {}.getType())
                .addParams("action", "signin", "identity", "13800000000", "password", "wrong"));
        assertTrue(r.error instanceof ApiException);
        assertEquals("用户名或密码错误", r.error.getMessage());
    }

    @Test
    public void unreachableServerGivesCachedAnswerElseServerExceptionCarryingRequest() throws Exception {
        // A separate server of its own can be stopped without affecting the shared one that other
        // requests use.
        StubServer own = new StubServer(0, new java.io.File("stubs/server"));
        String url = own.baseUrl() + "/app/himi";
        Recorder<Config> first = send(ApiRequest.create(ApiRequest.TYPE_1, url).setCache(true)
                .setResponseType(new TypeToken<Config>() {}.getType()).addParams("action", "config"));
        assertEquals(1, first.items.size());
        // After stop, the same URL is unreachable.
        own.stop();

        Recorder<Config> cached = send(ApiRequest.create(ApiRequest.TYPE_1, url).setCache(true)
                .setResponseType(new TypeToken<Config>() {}.getType()).addParams("action", "config"));
        // Settling gives a late onError time to arrive, so the null error check below is
        // meaningful.
        Host.settle(500);
        // With caching on, the answer after the stop must carry the same init_stars as the live
        // one.
        assertEquals(first.items.get(0).init_stars, cached.items.get(0).init_stars);
        assertEquals(null, cached.error);

        ApiRequest uncached = ApiRequest.create(ApiRequest.TYPE_1, url)
                .setResponseType(new TypeToken<Config>() {}.getType()).addParams("action", "config");
        Recorder<Config> failed = send(uncached);
        assertTrue(failed.error instanceof ServerException);
        // The exception's error field holds the exact request that failed, checked by identity.
        assertSame(uncached, ((ServerException) failed.error).error);
    }

    @Test
    public void expiredSessionClearsUserAndSignsInAsGuest() {
        // A member (auto_signup false) with an expired session cookie, so the next request hits an
        // expired session.
        Selfinfo member = new Selfinfo();
        member.user_id = "42";
        member.auto_signup = false;
        HimiApplication.selfInfo = member;
        CookieManager.saveCookies(Collections.singletonList("sid=expired"));
        final List<Object> events = new ArrayList<>();
        // Both event types go into one list, so the order they were posted in can be checked.
        Disposable cleared = RxBus.getInstance().toObservable(UserInfoClearedEvent.class).subscribe(events::add);
        Disposable updated = RxBus.getInstance().toObservable(UserInfoUpdatedEvent.class).subscribe(events::add);

        Recorder<Selfinfo> r = send(ApiRequest.create(ApiRequest.TYPE_7, ApiConfig.HIMI_URL)
                .setResponseType(new TypeToken<Selfinfo>() {}.getType())
                .addParams("action", "stu_profile"));
        // Both events must arrive before the subscriptions are disposed, or later posts would leak
        // into other tests.
        assertTrue(Host.runUntil(() -> events.size() == 2, 10000));
        cleared.dispose();
        updated.dispose();

        // The request itself completes instead of failing, while the pipeline clears the user and
        // signs in again.
        assertTrue(r.completed);
        assertTrue(events.get(0) instanceof UserInfoClearedEvent);
        assertTrue(events.get(1) instanceof UserInfoUpdatedEvent);
        // The new user is a guest with a different id and a fresh sid cookie that replaced the
        // expired one.
        assertTrue(HimiApplication.selfInfo.auto_signup);
        assertFalse("42".equals(HimiApplication.selfInfo.user_id));
        assertTrue(CookieManager.getCookie().startsWith("sid="));
        assertFalse(CookieManager.getCookie().contains("expired"));

        // A second expired answer, with nobody signed in by then, signs in a guest again.
        HimiApplication.selfInfo = null;
        CookieManager.saveCookies(Collections.singletonList("sid=expired"));
        send(ApiRequest.create(ApiRequest.TYPE_7, ApiConfig.HIMI_URL)
                .setResponseType(new TypeToken<Selfinfo>() {}.getType())
                .addParams("action", "stu_profile"));
        assertTrue(Host.runUntil(() -> HimiApplication.selfInfo != null && HimiApplication.selfInfo.auto_signup, 10000));
    }

    @Test
    public void serverStatusCodePostsServerStatusEvent() {
        // The shared server answers the "maintenance" action with a status error code.
        StubServer.shared().actions.on("/app/himi", "maintenance", call -> {
            throw new Actions.ApiError(2000, "维护中");
        });
        final List<Object> events = new ArrayList<>();
        Disposable d = RxBus.getInstance().toObservable(ServerStatusEvent.class).subscribe(events::add);
        Recorder<Object> r = send(ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.HIMI_URL)
                .setResponseType(new TypeToken<Object>() {}.getType())
                .addParams("action", "maintenance"));
        d.dispose();
        // A status code ends the request with completion, not an error, and posts exactly one
        // ServerStatusEvent.
        assertTrue(r.completed);
        assertEquals(1, events.size());
        assertNotNull(events.get(0));
    }
}
