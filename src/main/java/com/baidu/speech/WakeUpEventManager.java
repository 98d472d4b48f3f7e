/*
 * Runs a keyword wake-up session driven by named events passed to sendEvent. "wp.start" starts a
 * microphone stream with this object as its listener, reads a keyword file and initializes the
 * native wake-up engine. Each "mic.data" chunk received while started goes to the native decoder;
 * on a wake-up it emits "wp.data" with the matched keyword and a time offset. "wp.stop" or
 * "mic.stop-called" releases the session and emits "wp.exit", and any exception does the same with
 * the error text. Listeners receive every event on the main thread through a posted Runnable, and
 * the started flag gates all of this.
 */
package com.baidu.speech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.speech.easr.easrNativeJni;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeUpEventManager implements EventManager {
    private static final String TAG = "EventManagerWp";

    /**
     * Supplies the application info for the default resource path and opens the keyword file.
     */
    private final CoreUtils context;

    private EventStreamMic session;

    private boolean started;

    private JSONObject startParams;

    private Logger logger = Logger.getLogger(TAG);

    private static final JSONObject EMPTY_JSON = new JSONObject();
    /**
     * new String takes the whole 1000-byte row, so handleAudio finds the keyword by containment
     * rather than by equality.
     */
    private byte[][] decodeBuffer = new byte[1][1000];  // receives the word decoded by WakeUpDecodeByte
    /**
     * Audio bytes fed to the decoder since the last engine initialization; reset in startSession.
     */
    private int elapsedBytes = 0;
    /**
     * Keywords in file order; handleAudio reports the first one contained in the decoded text.
     */
    private ArrayList<String> keywords = new ArrayList<String>();

    public WakeUpEventManager(Context ctx) {
        this.context = new CoreUtils(ctx);
    }

    @Override
    public void sendEvent(String name, String params, byte[] data, int offset, int length) {
        JSONObject jsonObj;
        try {
            // A null params string maps to a shared empty object, so the lookups below return
            // their defaults.
            if (params == null) {
                jsonObj = EMPTY_JSON;
            } else {
                jsonObj = new JSONObject(params);
            }
            if (name.equals("wp.start")) {
                if (started) {
                    logger.warning(String.format("ignore %s %s", name, params));
                } else {
                    startSession(name, jsonObj);
                    // wp.enter is sent only after startSession returns; if it throws, started
                    // stays false and the catch block reports wp.exit instead.
                    dispatchEvent("wp.enter", new JSONObject(), null, 0, 0);
                    started = true;
                }

            }
            if (name.equals("wp.stop")) {
                if (started) {
                    stopSession(name, jsonObj);
                    started = false;
                    Map<String, String> extrMap = new HashMap<String, String>();
                    extrMap.put("desc", "success");
                    dispatchEvent("wp.exit", new JSONObject(extrMap), null, 0, 0);
                }
            }

            if (name.equals("mic.data")) {
                if (started) {
                    handleAudio(name, jsonObj, data, offset, length);
                }
            }

            // Handled like wp.stop, but the exit event carries a different desc.
            if (name.equals("mic.stop-called")) {
                if (started) {
                    stopSession(name, jsonObj);
                    started = false;
                    Map<String, String> extrMap = new HashMap<String, String>();
                    extrMap.put("desc", "success, mic stop!");
                    dispatchEvent("wp.exit", new JSONObject(extrMap), null, 0, 0);
                }
            }
        } catch (Exception e) {
            // Any failure, including unparsable params or a rejected resource, clears started,
            // releases the session and reports the exception text as desc.
            started = false;
            e.printStackTrace();
            releaseSession();
            Map<String, String> extrMap = new HashMap<String, String>();
            extrMap.put("desc", "" + e);
            dispatchEvent("wp.exit", new JSONObject(extrMap), null, 0, 0);
        }
    }

    @SuppressLint("NewApi")
    private void startSession(String name, JSONObject jsonObj) throws Exception {
        if (started) {
            logger.warning(String.format("ignore %s, %s", name, jsonObj));
            return;
        }
        startParams = jsonObj;
        session = new EventStreamMic();
        session.setEventListener(this);
        // The mic starts before the checks below, so when a check throws, the catch in sendEvent
        // stops it through releaseSession.
        EventHelper.send(session, "mic.start", jsonObj, null, 0, 0);

        // Lookup order: "wp.res-file", then "res-file", then a fixed file in the app's native
        // library directory.
        String files = jsonObj.optString("wp.res-file", jsonObj.optString("res-file", String
                .format("%s/%s", context.getApplicationInfo().nativeLibraryDir,
                        "libbd_easr_s1_merge_normal_20151216.dat.so")));
        File easrFile = new File(files);
        if (!easrFile.exists()) {
            throw new Exception("bad res-file:" + files);
        }

        if (jsonObj.has("words")) {
            throw new Exception("unsupported field: words, please use kws-file");
        }
        String kwfile = jsonObj.optString("wp.kws-file", jsonObj.optString("kws-file", null));

        if (kwfile == null) {
            throw new Exception("bad kws-file:" + files);
        }

        String words = TextUtil.readString(context.openFile(kwfile));
        StringBuilder sb = new StringBuilder();
        keywords.clear();
        // Splits on whitespace or commas and skips the empty tokens that adjacent separators
        // produce, e.g. "hi, there" gives the engine "hi\tthere" after trim.
        for (String word : words.split("[\\s,\n]")) {
            if (word.length() > 0) {
                sb.append(word+"\t");
                keywords.add(word);
            }
        }
        String text = sb.toString().trim();
        AuthEasrHelper.authenticate(context, jsonObj);

		// eSR SDK setting
        easrNativeJni.SetSampleRateMode(2);
		// Frees any previous engine instance before WakeUpInitial and restarts the byte count for
		// time offsets.
		easrNativeJni.WakeUpFree();
        elapsedBytes = 0;

		// Any nonzero result aborts the start through the exception path.
		int result = easrNativeJni.WakeUpInitial(text, files, 3);
		if (result != 0) {
			throw new Exception("WakeUpInitial=" + result);
		}
    }

    private void handleAudio(String name, JSONObject jsonObj, byte[] dataBuffer, int dataOffset, int dataLength) throws JSONException {
        int result = easrNativeJni.WakeUpDecodeByte(dataBuffer, dataBuffer.length, decodeBuffer, 1, false);
        elapsedBytes += dataLength;
        // A result of 1 means a keyword was detected in this chunk.
        if (1 == result) {
            // Wake-up success
            String recogResult = new String(decodeBuffer[0]);
            String resultWord = recogResult;
            for (String word : keywords) {
                if (recogResult.contains(word)) {
                    resultWord = word;
                    break;
                }
            }
            Map<String, Object> bodyMap = new HashMap<String, Object>();
            bodyMap.put("word", resultWord);
            // Integer division by 32, e.g. 64000 fed bytes gives a time-offset of 2000.
            bodyMap.put("time-offset", (long) (elapsedBytes / 32));
            dispatchEvent("wp.data", new JSONObject(bodyMap), null, 0, 0);
        }
        // Raw audio is forwarded whenever use-audio-buffer is true, whether or not a keyword was
        // detected.
        if (startParams.optBoolean("use-audio-buffer")) {
            dispatchEvent("wp.audio", new JSONObject(), dataBuffer, dataOffset, dataLength);
        }
    }

    private void stopSession(String name, JSONObject jsonObj) {
        releaseSession();
    }

    private void releaseSession() {
        // Repeated calls do nothing once session is null, so WakeUpFree runs once per session.
        if (session != null) {
            // The listener is detached before mic.stop so the stopping stream cannot send further
            // events into this manager.
            session.setEventListener((EventManager)null);
            EventHelper.send(session, "mic.stop", (JSONObject) null, null, 0, 0);
            session = null;
            easrNativeJni.WakeUpFree();
        }
    }

    // listener

    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    /**
     * Posting through the main looper makes delivery asynchronous, in post order, on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void addListener(EventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removeListener(EventListener listener) {
        synchronized (listeners) {
            // Removes only the first equal entry, so a listener added twice stays registered once.
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                EventListener found = (EventListener)it.next();
                if (found.equals(listener)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    protected final void dispatchEvent(final String event, final JSONObject json, final byte[] data, final int offset, final int length) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (Iterator it = listeners.iterator(); it.hasNext();) {
                        EventListener listener = (EventListener)it.next();
                        // A null json is delivered as "{}".
                        listener.onEvent(event, json == null ? new JSONObject().toString() : json.toString(), data, offset, length);
                    }
                }
            }
        });
    }
}
