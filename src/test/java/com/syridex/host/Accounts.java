/*
 * Sets up a signed-in user for a test. newMobile makes a fresh phone number. signUp clears any
 * session, registers through the app's own ApiRequest pipeline and stores the returned Selfinfo in
 * HimiApplication.selfInfo, and profile reads the user back from the server. Every request goes
 * through call, which subscribes an RxSubscriber and then turns the main looper with Host.runUntil
 * until the subscriber reports, so callers must run on the test's looper thread.
 */
package com.syridex.host;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.HimiApplication;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.http.CookieManager;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Actions;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * What a test sets up before the screen it tries: an account on the server's stand-in, signed in
 * through the app's own request pipeline (as the sign-in screen leaves it), and the user as the
 * server holds it afterwards.
 */
public final class Accounts {
    /**
     * Seeded from the clock modulo 1,000,000, so separate runs against the same server tend to
     * start at different numbers. incrementAndGet keeps each call within one run distinct.
     */
    private static final AtomicInteger next = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    private Accounts() {
    }

    public static Actions server() {
        return StubServer.shared().actions;
    }

    /** A valid phone number that no test has used yet. */
    public static String newMobile() {
        // The % 100000000 keeps the suffix to eight digits, so the number never grows past eleven
        // digits. For example, a counter of 1234567 gives 13901234567.
        return String.format("139%08d", next.incrementAndGet() % 100000000);
    }

    /** No user and no session, as on a first start. */
    public static void signOut() {
        // Clears both the app's cached user and its cookies, so the next request carries no
        // earlier session.
        HimiApplication.selfInfo = null;
        CookieManager.clearCookie();
    }

    /** Registers a new member with this password and makes it the app's signed-in user. */
    public static Selfinfo signUp(String mobile, String password) {
        // Runs first so that no user or cookie from an earlier test is in place while the new
        // member registers.
        signOut();
        Selfinfo user = call(ApiRequest.create(ApiRequest.TYPE_6, ApiConfig.USER_URL), new TypeToken<Selfinfo>() {}.getType(),
                "action", "signup_betatest", "mobile", mobile, "password", password, "password_type", "1");
        // Sets the app's signed-in user directly, as the sign-in screen would, because only the
        // request itself has run here.
        HimiApplication.selfInfo = user;
        return user;
    }

    public static Selfinfo signUp() {
        return signUp(newMobile(), "secret1");
    }

    /** The signed-in user as the server holds it now. */
    public static Selfinfo profile() {
        return call(ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.HIMI_URL), new TypeToken<Selfinfo>() {}.getType(),
                "action", "stu_profile");
    }

    /** Sends a request with the app's pipeline and returns its answer; fails on an error. */
    public static <T> T call(ApiRequest request, Type type, String... params) {
        // The one-element arrays let the anonymous subscriber hand its outcome to the code after
        // the wait. Writer and reader share one thread, because runUntil is what delivers the
        // callbacks.
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        final boolean[] done = new boolean[1];
        request.setResponseType(type).addParams(params).subscribe(new RxSubscriber<T>() {
            @Override
            public void onNext(T t) {
                result[0] = t;
                done[0] = true;
            }

            @Override
            public void onError(Throwable t) {
                error[0] = t;
                done[0] = true;
            }

            @Override
            public void onComplete() {
                // A completion without onNext still ends the wait, and the method then returns
                // null.
                done[0] = true;
            }
        });
        // The wait lasts up to 10 s of real time. A timeout fails the test with "no answer"
        // instead of returning null.
        assertTrue("no answer", Host.runUntil(() -> done[0], 10000));
        if (error[0] != null) {
            // The subscriber's error is wrapped so that the test fails with the cause kept.
            throw new AssertionError(error[0]);
        }
        // The cast is unchecked: T is whatever the caller's type token produced, and a mismatch
        // surfaces only where the caller uses the value.
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }
}
