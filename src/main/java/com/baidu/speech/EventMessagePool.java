/*
 * Delivers events to an EventManager asynchronously on one shared background thread, so all posts
 * from every caller run one at a time in the order they were posted. The overloads turn params
 * into a string or null and default the data fields before reaching the core post. When debug
 * logging is on, it also records the calling class and how long each delivery took.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class EventMessagePool {
    public static final String TAG = "EventManagerMessagePool";
    static Handler handler;

    static {
        // The "msg-owner" thread is started once when the class loads and is never quit here, so
        // one Looper serves every post for the life of the process.
        HandlerThread thread = new HandlerThread("msg-owner");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    static boolean debugEnabled = false;
    static Logger LOGGER = Logger.getLogger(TAG);

    static void post(final EventManager listener, final String name, final String params,
                     final byte[] data, final int offset, final int length) {
        // debugEnabled only ever turns on: once logging has been enabled, it stays on even if the
        // log level is lowered later.
        if (!debugEnabled) {
            debugEnabled |= (android.util.Log.isLoggable(TAG, Log.DEBUG) || LOGGER.isLoggable(Level.ALL));
        }
        // With no listener the message is dropped; it is only logged, and only when debug is on.
        if (listener == null) {
            // ignore
            if (debugEnabled) {
                LOGGER.info("ignore msg " + name + ", " + params + ", byte["
                        + length + "]");
            }
        } else {
            // A one-element array is used so the final reference can be captured by the Runnable;
            // the entry stays null when debug is off.
            final String callerInfo[] = new String[1];
            if (debugEnabled) {
                StackTraceElement[] ses = Thread.currentThread().getStackTrace();
                // Frame 4 is a fixed depth, so which caller it names depends on how many overloads
                // the call passed through before reaching this method.
                String caller = ses[4].getClassName() + "(" + ses[4].getLineNumber() + ")";
                String receiver = listener.getClass().getName() + "@" + Integer.toHexString(listener.hashCode());
                callerInfo[0] = " [ " + caller + " -> " + receiver + " ] ";
            }
            handler.post(new Runnable() {
                @Override
                public void run() {

                    long s = System.currentTimeMillis();
                    if (debugEnabled) {
                        // The log shows at most the first 20 bytes of data, counted from index 0
                        // rather than from offset.
                        LOGGER.info("cur time: " + System.currentTimeMillis() % 1000000 + ", work thread doing: \t\t" + name + ", " + params + ", byte["
                                + length + "]("
                                + (data == null ? "-" : Arrays.toString(Arrays.copyOfRange(data, 0, Math.min(20, length))))
                                + "), " + callerInfo[0]
                        );
                    }
                    // The listener runs on the msg-owner thread, so a slow or blocking listener
                    // delays every later post to every listener.
                    listener.sendEvent(name, params, data, offset, length);

                    long e = System.currentTimeMillis();
                    if (debugEnabled) {
                        long cost = e - s;
                        // Deliveries that take more than 2 ms are logged at WARNING and the rest
                        // at INFO.
                        LOGGER.log(cost > 2 ? Level.WARNING : Level.INFO,
                                "cur time: " + System.currentTimeMillis() % 1000000 + ", work thread done(" + cost + "ms): \t" + name + ", " + params + ", byte["
                                        + length + "], " + callerInfo[0]
                        );
                    }
                }
            });
        }
    }

    public static void post(EventManager listener, String name, Object params, byte[] data,
                            int offset, int length) {
        // A null params stays null; any other object, such as a JSONObject, is sent as its
        // toString text.
        post(listener, name, params == null ? null : params.toString(), data, offset, length);
    }

    public static void post(EventManager listener, String name, String params) {
        post(listener, name, params, null, 0, 0);
    }

    public static void post(EventManager listener, String name, JSONObject params) {
        post(listener, name, params, null, 0, 0);
    }

    public static void post(EventManager listener, String name) {
        // The cast selects the String overload, since a bare null would be ambiguous among the
        // String, JSONObject and Object versions.
        post(listener, name, (String) null);
    }
}
