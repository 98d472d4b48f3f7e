/*
 * Builds an EventManager for a client type and provides a base class that runs incoming events and
 * listener callbacks on one Handler. create maps "asr", "wp" and "slot" to concrete managers and
 * passes each one through CoreUtils.wrap with a tag made from the type. Any other type gets a
 * no-op manager. BaseEventManager queues sendEvent onto a Handler tied to the creating thread's
 * Looper, where subclasses implement onEvent. Subclasses report results through
 * dispatchToListeners, which posts to the same Handler. SlotEventManager handles "slot.start" by
 * uploading a word list over HTTP on a new thread and then dispatching one "slot.finish" result.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManagerFactory {
    public static final String TAG = "EventManagerFactory";
    /**
     * Shared logger, used by SlotEventManager for its start, response and failure messages.
     */
    public static final Logger LOGGER = Logger.getLogger(TAG);

    /**
     * Same as {@link EventManagerFactory#create(Context, String, String)} with a null client parameter.
     */
    public static final EventManager create(Context context, String clientType) {
        return create(context, clientType, null);
    }

    /**
     * Create EventManager
     *
     * @param context     context
     * @param clientType  type, such as asr , slot , wp etc
     * @param clientParam param for this module, ignore now
     * @return The event manager
     */
    public static final EventManager create(Context context, String clientType, String clientParam) {
        EventManager manager = null;
        // Returns null when the context is null or clientType is null or "", so callers must check
        // for null in that case; no fallback manager is built then.
        if (context != null && isNotEmpty(clientType)) {
            // The type checks are separate ifs, and the literals are distinct, so at most one of
            // them assigns a manager; a type other than asr, wp or slot reaches the no-op branch
            // below.
            if ("asr".equals(clientType)) {
                manager = new EventManagerImpl(context);
            }
            if ("tts".equals(clientType)) {
            }
            if ("wp".equals(clientType)) {
                manager = new WakeUpEventManager(context);
            }
            if ("slot".equals(clientType)) {
                manager = new SlotEventManager(context);
            }

            // For an unknown type a manager is still returned; it accepts listeners and events and
            // drops them, and only a warning is logged.
            if (manager == null) {
                Log.w(TAG, clientType + " not found!");
                manager = new EventManager() {

                    @Override
                    public void addListener(EventListener listener) {
                        // ignore
                    }

                    @Override
                    public void removeListener(EventListener listener) {

                    }

                    @Override
                    public void sendEvent(String name, String params, byte[] data, int offset, int length) {
                        //ignore
                    }
                };
            } else {
                // Only concrete managers are wrapped; the cast throws ClassCastException if wrap
                // returns an object that does not implement EventManager.
                CoreUtils coreUtils = new CoreUtils(context);
                manager = (EventManager) coreUtils.wrap(manager, clientType + "_manager\t");
            }
        }
        return manager;
    }

    /**
     * True for any non-null string other than "", so a string of only spaces counts as non-empty.
     */
    private static boolean isNotEmpty(String input) {
        return input != null && !input.equals("");
    }

    abstract static class BaseEventManager implements EventManager {
        /**
         * Bound to the Looper of the thread that constructs the manager; on a thread without a
         * Looper, myLooper() returns null and the Handler cannot be built, so construction must
         * happen on a Looper thread.
         */
        private final Handler handler = new Handler(Looper.myLooper());
        private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

        BaseEventManager(Context context) {

        }

        @Override
        public final void sendEvent(final String name, final String params, final byte[] data, final int offset, final int length) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onEvent(name, params, data, offset, length);
                }
            });
        }

        abstract void onEvent(String name, String params, byte[] data, int offset, int length);


        @Override
        public final void addListener(EventListener listener) {
            // The list is locked on its own monitor because add and remove may come from any
            // thread while dispatch iterates it on the Handler thread; adding the same listener
            // twice gives it two callbacks.
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public final void removeListener(EventListener listener) {
            synchronized (listeners) {
                // Removes only the first entry equal to the listener, so a listener that was added
                // twice must be removed twice.
                Iterator<EventListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(listener)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        protected final void dispatchToListeners(final String name, final String paramData, final byte[] data, final int offset, final int length) {
            // Posting keeps listener callbacks on the Handler thread, after any events already
            // queued, even when this is called from a worker thread such as SlotEventManager's
            // upload thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners) {
                        for (EventListener listener : listeners) {
                            // A null paramData is replaced by "{}", so listeners always receive a
                            // JSON object string.
                            listener.onEvent(name,
                                    paramData == null ? new JSONObject().toString() : paramData, data, offset, length);
                        }
                        if ("asr.exit".equals(name)) {
                            // on exit, drop this callback from the handler
                            handler.removeCallbacks(this);
                        }
                    }
                }
            });
        }
    }

    static class IdleEventManager extends BaseEventManager {
        IdleEventManager(Context context) {
            super(context);
        }

        @Override
        void onEvent(String name, String params, byte[] data, int offset, int length) {
            if ("start".equals(name)) {

            }
        }
    }

    /**
     * Acts only on "slot.start"; every other event name reaches onEvent and is ignored.
     */
    static class SlotEventManager extends BaseEventManager {
        static final String UPLOAD_URL = "http://slot-upload.example/words/add";
        Context context;

        SlotEventManager(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        void onEvent(final String name, final String params, final byte[] data, final int offset, final int length) {
            if ("slot.start".equals(name)) {
                LOGGER.log(Level.FINE, name);
                // The upload runs on a new thread so the blocking HTTP call does not hold up the
                // Handler thread. Each slot.start starts its own thread, so overlapping starts
                // upload concurrently and each ends with its own slot.finish.
                new Thread() {
                    @Override
                    public void run() {
                        // Every run ends with exactly one slot.finish. The try block fills result
                        // from the server's errno, and any exception instead sets error to -1 with
                        // the exception text as desc.
                        Map<String, Object> result = new HashMap<String, Object>();
                        try {
                            JSONObject json = new JSONObject(params);

                            // "name" and "words" are required; getString throws when either is
                            // missing, which ends in error -1. pid and uid default to "".
                            String slotName = json.getString("name");
                            String wordsArrayString = json.getString("words");
                            String pid = json.optString("pid");
                            String uid = json.optString("uid");

                            // Words are split on commas and not trimmed, so "a, b" yields "a" and
                            // " b". Each word is sent with a fixed frequency of 100.
                            String wordsArray[] = wordsArrayString.split(",");

                            JSONObject jsonSlotValue = new JSONObject();
                            jsonSlotValue.put("slot_name", slotName);

                            JSONArray jsonWords = new JSONArray();
                            if (wordsArray != null) {
                                for (String word : wordsArray) {
                                    JSONObject jsonWord = new JSONObject();
                                    jsonWord.put("name", word);
                                    jsonWord.put("frequency", 100);
                                    jsonWords.put(jsonWord);
                                }
                            }
                            jsonSlotValue.put("slot_value", jsonWords);
                            // When no uid is given, the device id is used in its place.
                            if (uid.equals("")) {
                                uid = com.baidu.voicerecognition.android.DeviceIdUtil.getDeviceId(context);
                            }
                            // glb is a new random UUID for every upload.
                            String glb = UUID.randomUUID().toString();
                            String content = jsonSlotValue.toString();
                            List<String> params = new ArrayList<String>();
                            // Builds a form body that join turns into
                            // pid=...&uid=...&glb=...&content=..., where content is the slot JSON,
                            // for example {"slot_name":"x","slot_value":[...]}.
                            params.add("pid=" + pid);
                            params.add("uid=" + URLEncoder.encode(uid, "utf-8"));
                            params.add("glb=" + URLEncoder.encode(glb, "utf-8"));
                            params.add("content=" + URLEncoder.encode(content, "utf-8"));

                            String paramString = new CoreUtils(context).join(params, "&");

                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/x-www-form-urlencoded");

                            // The server reply must be JSON containing result.err_no; anything
                            // else makes parsing throw and takes the error -1 path.
                            String receviedStr = new CoreUtils(context).httpPost(UPLOAD_URL + "?version=1", headers, paramString.getBytes("utf-8"), true);

                            JSONObject resultObject = new JSONObject(receviedStr);
                            int errno = resultObject.getJSONObject("result").getInt("err_no");

                            result.put("error", errno);
                            // error carries the server's err_no unchanged; desc is "success" only
                            // when err_no is 0.
                            result.put("desc", 0 == errno ? "success" : "fail");

                            LOGGER.info("slot uplad, server response : " + resultObject);
                        } catch (Exception e) {
                            result.put("error", -1);
                            result.put("desc", "" + e);

                            e.printStackTrace();
                            LOGGER.log(Level.WARNING, "slot upload, error", e);
                        }
                        // Runs on the upload thread after either path, but dispatchToListeners
                        // posts back, so listeners receive slot.finish on the manager's Handler
                        // thread.
                        dispatchToListeners("slot.finish", new JSONObject(result).toString(), null, 0, 0);
                    }
                }.start();
            }
        }
    }
}
