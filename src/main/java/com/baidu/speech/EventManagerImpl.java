/*
 * Routes speech events to a per-session AsrEventManager and allows only one recognition session at
 * a time. An accepted "asr.start" builds a fresh delegate and attaches a CancelableListener around
 * every registered listener. The idle flag is cleared when "asr.exit" reaches the delegate's
 * internal listener or any wrapped listener. addListener stores a proxied wrapper for each caller
 * listener, and removeListener cancels that wrapper so the current delegate stops forwarding to
 * it.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 用于dispatch 事件.
 */
public class EventManagerImpl implements EventManager {

    /**
     * 开启 / 关闭 asr，每次只能运行一个.
     * 不可以在多个线程中同时运行 asr！！！
     * 
     */
    private boolean idle = true;

    /**
     * Holds the proxied wrappers, not the caller's objects.
     */
    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    /**
     * Maps each proxied wrapper to its CancelableListener on the latest delegate. Each start
     * overwrites the entries, so a cancel reaches only the newest session's wrapper.
     */
    private final HashMap<EventListener, CancelableListener> wrappers = new HashMap<EventListener, CancelableListener>();

    /**
     * Maps each caller listener to its proxied wrapper, so removeListener can find the stored
     * object.
     */
    private final HashMap<EventListener, EventListener> listenerMap = new HashMap<EventListener, EventListener>();

    private EventManager delegate;

    private CoreUtils speechContext;

    public EventManagerImpl(Context context) {
        speechContext = new CoreUtils(context);
    }

    @Override
    public void sendEvent(final String name, String params, byte[] data, int offset, int len) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new AndroidRuntimeException("bad thread, need main thread, " + name + ", " + params);
        }
        // An "asr.start" sent before the running delegate has emitted "asr.exit" is dropped with a
        // warning. Each accepted start builds a new AsrEventManager.
        if ("asr.start".equals(name)) {
            if (!idle) {   // 一次只能启动一个 Asr.
                Log.w("baidu_speech", "asr running! " + name + " fail!");
                return;
            }
            // Each accepted start replaces the delegate reference, and later events go only to
            // this new delegate.
            delegate = new AsrEventManager(speechContext);
            // Registered before the user listeners, so idle is restored on exit even when no user
            // listener is attached.
            delegate.addListener(new EventListener() {
                @Override
                public void onEvent(String name, String params, byte[] data, int offset, int length) {
                    if ("asr.exit".equals(name)) {
                        idle = true;
                    }
                }
            });
            for (EventListener l : listeners) {
                CancelableListener cl = new CancelableListener(l);
                wrappers.put(l, cl);
                delegate.addListener(cl);
            }
            idle = false;
        }
        // Every event, including "asr.start" itself, is handed to EventMessagePool for the current
        // delegate.
        EventMessagePool.post(delegate, name, params, data, offset, len);
    }

    @Override
    public void addListener(final EventListener listener) {
        // This wrapper also clears idle on "asr.exit" before forwarding to the caller's listener.
        EventListener l = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                if ("asr.exit".equals(name)) {
                    idle = true;
                }
                listener.onEvent(name, params, data, offset, length);
            }
        };
        l = (EventListener) speechContext.createProxy(l, "asr_listener\t");
        listenerMap.put(listener, l);
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new AndroidRuntimeException("bad thread, need main thread");
        }
        listeners.add(l);
        // A listener added mid-session is attached to the running delegate immediately, not just
        // from the next start.
        if (delegate != null) {
            CancelableListener cl = new CancelableListener(l);
            wrappers.put(l, cl);
            delegate.addListener(cl);
        }
    }

    @Override
    public void removeListener(EventListener listener) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new AndroidRuntimeException("bad thread, need main thread");
        }
        // Removing an unknown or already removed listener finds nothing and does nothing.
        EventListener l = listenerMap.remove(listener);
        if (l != null) {
            for (Iterator<EventListener> iter = listeners.iterator(); iter.hasNext(); ) {
                // Compares by identity and removes only the first match.
                if (iter.next() == l) {
                    iter.remove();
                    break;
                }
            }
            CancelableListener cl = wrappers.remove(l);
            if (cl != null) {
                // The wrapper stays registered on the delegate, and cancelling is what stops it
                // from forwarding further events.
                cl.cancel();
            }
        }
    }

    /**
     * 可取消的监听器包装, 取消后不再转发事件.
     */
    class CancelableListener implements EventListener {

        private final EventListener listener;

        /**
         * Declared volatile so a cancel made on the main thread is visible to whichever thread
         * delivers events.
         */
        private volatile boolean cancelled;

        public CancelableListener(EventListener l) {
            listener = l;
        }

        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            if (!cancelled) {
                listener.onEvent(name, params, data, offset, length);
            }
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Hashes like the wrapped listener, but equals is not overridden, so two wrappers are
         * still distinct objects.
         */
        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
