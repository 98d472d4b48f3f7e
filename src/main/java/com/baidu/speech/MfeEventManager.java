/*
 * Mimics the detector's event protocol without doing any detection. A start yields start-calling,
 * start-called and an immediate begin for sentence 0; each data chunk is forwarded as speech; a
 * stop yields end, a successful stop-called and finish. Incoming names are matched
 * case-insensitively once bare names get the instance prefix, while outgoing names use the event
 * prefix.
 */
package com.baidu.speech;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MfeEventManager implements EventChannel {
    private static final String LOG_TAG = "EventManagerMfe";
    private static final Logger LOGGER = Logger.getLogger(LOG_TAG);

    private EventManager listener;
    private static final byte[] SCRATCH_BUFFER = new byte[32 * 1024];
    static {
        try {
            System.loadLibrary("BDVoiceRecognitionClient_MFE_V1_s2");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    MfeEventManager() {
        this("vad", "vad");
    }

    MfeEventManager(String instanceName) {
        this(instanceName, instanceName);
    }

    MfeEventManager(String instanceName, String eventPrefix) {
        this.instanceName = instanceName;
        this.eventPrefix = eventPrefix;
    }

    private String instanceName;
    private String eventPrefix;


    @Override
    public void setEventListener(EventManager listener) {
        this.listener = listener;
    }

    @Override
    public void addListener(EventListener eventListener) {
    }

    @Override
    public void removeListener(EventListener eventListener) {
    }

    @Override
    public void sendEvent(String name, String params,
                          byte[] data, int start, int length) {
        if (!name.contains(".")) {
            // For example, with instance name vad, start becomes vad.start. Names that already
            // contain a dot are used unchanged, so a name carrying another instance's prefix never
            // matches.
            name = instanceName + "." + name;
        }
        if ((instanceName + ".start").equalsIgnoreCase(name)) {
            EventMessagePool.post(listener, eventPrefix + ".start-calling", new JSONObject(), data, start, length);
            EventMessagePool.post(listener, eventPrefix + ".start-called", new JSONObject(), data, start, length);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("sentence-id", 0);
            // Begin follows immediately, so every stream is reported as speech from its very first
            // chunk.
            EventMessagePool.post(listener, eventPrefix + ".begin", new JSONObject(extras), data, start, length);
        }
        if ((instanceName + ".data").equalsIgnoreCase(name)) {
            Map<String, Object> extras = new HashMap<String, Object>();
            // detect is always 1, and the chunk is passed through with its original start and
            // length.
            extras.put("detect", 1);
            EventMessagePool.post(listener, eventPrefix + ".data", new JSONObject(extras), data, start, length);
        }
        if ((instanceName + ".stop").equalsIgnoreCase(name)) {
            EventMessagePool.post(listener, eventPrefix + ".end", new JSONObject(), data, start, length);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("error", 0);
            extras.put("desc", "ok");
            // A fixed success payload: error 0, desc ok.
            EventMessagePool.post(listener, eventPrefix + ".stop-called", new JSONObject(extras), data, start, length);
            // Sent after stop-called, with no payload and no data.
            EventMessagePool.post(listener, eventPrefix + ".finish", new JSONObject(), null, 0, 0);
        }
    }
}
