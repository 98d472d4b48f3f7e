package com.baidu.speech;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsrEventManager implements EventManager {


    public static final String LANGUAGE_MANDARIN = "cmn-Hans-CN"; // 普通话

    public static final String LANGUAGE_CANTONESE = "yue-Hans-CN"; // 粤语

    public static final String LANGUAGE_SICHUAN = "sichuan-Hans-CN"; // 四川话

    public static final String LANGUAGE_ENGLISH_GB = "en-GB"; // 英文


    // NLU相关常量
    public static final String NLU_DISABLE = "disable";
    public static final String NLU_ENABLE = "enable";
    public static final String NLU_ENABLE_ALL = "enable-all";

    private static final String TAG = "EventManagerAsr";

    private static final String VAD_SEARCH = "search";
    private static final String VAD_INPUT = "input";
    private static final String VAD_TOUCH = "touch";
    private static final String VAD_MODEL = "model-vad";

    private static final Logger LOG = Logger.getLogger("EventManagerAsr");


    private static final TreeMap<Object, Object> PRODUCT_TABLE;

    private static final JSONObject EMPTY_JSON = new JSONObject();

    static {
        PRODUCT_TABLE = new TreeMap<Object, Object>();
        Object[] keys;
        // key/value pairs: language or nlu mode + vad mode -> product id
        keys = new Object[]{LANGUAGE_MANDARIN + VAD_TOUCH, 1536, LANGUAGE_MANDARIN + VAD_SEARCH, 1536,
                LANGUAGE_MANDARIN + VAD_MODEL, 1536, LANGUAGE_MANDARIN + VAD_INPUT, 521,
                LANGUAGE_CANTONESE + VAD_TOUCH, 1636, LANGUAGE_CANTONESE + VAD_SEARCH, 1636,
                LANGUAGE_CANTONESE + VAD_MODEL, 1636, LANGUAGE_CANTONESE + VAD_INPUT, 1637,
                LANGUAGE_ENGLISH_GB + VAD_TOUCH, 1736, LANGUAGE_ENGLISH_GB + VAD_SEARCH, 1736,
                LANGUAGE_ENGLISH_GB + VAD_MODEL, 1736, LANGUAGE_ENGLISH_GB + VAD_INPUT, 1737,
                LANGUAGE_SICHUAN + VAD_TOUCH, 1836, LANGUAGE_SICHUAN + VAD_SEARCH, 1836,
                LANGUAGE_SICHUAN + VAD_MODEL, 1836, LANGUAGE_SICHUAN + VAD_INPUT, 1837,
                NLU_DISABLE + VAD_TOUCH, 1, NLU_DISABLE + VAD_SEARCH, 1,
                NLU_DISABLE + VAD_MODEL, 1, NLU_DISABLE + VAD_INPUT, 101,
                NLU_ENABLE + VAD_TOUCH, 305, NLU_ENABLE + VAD_SEARCH, 305,
                NLU_ENABLE + VAD_MODEL, 305, NLU_ENABLE + VAD_INPUT, 305,
                NLU_ENABLE_ALL + VAD_TOUCH, 305, NLU_ENABLE_ALL + VAD_SEARCH, 305,
                NLU_ENABLE_ALL + VAD_MODEL, 305, NLU_ENABLE_ALL + VAD_INPUT, 305,
        };
        for (int i = 0; i < keys.length; i = i + 2) {
            PRODUCT_TABLE.put(keys[i], keys[i + 1]);
        }
    }

    private CoreUtils deviceInfo;

    private EventChannel micSource;

    private EventChannel vadSource;

    private EventChannel decoder;

    private boolean manualEndpoint;

    private JSONObject currentParams;

    private boolean exitSent;

    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Future<JSONObject> grammarFuture;

    private JSONObject nluGrammar;

    private AudioManager audioManager;
    private boolean audioFocusRequested = false;
    private AudioFocusListener audioFocusListener = null;


    public AsrEventManager(Context context) {
        deviceInfo = new CoreUtils(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void playEventSound(final String name, JSONObject json) {

        if ("asr.end".equals(name)) {
            if (currentParams != null) {
                int sound = currentParams.optInt("sound_end", -1);
                playSound(deviceInfo, sound, false);
            }
        }

        if ("asr.finish".equals(name)) {
            int error = json.optInt("error", 0);
            if (error != 0) {
                if (currentParams != null) {
                    int sound = currentParams.optInt("sound_error", -1);
                    playSound(deviceInfo, sound, false);
                }
            } else {
                if (currentParams != null) {
                    int sound = currentParams.optInt("sound_success", -1);
                    playSound(deviceInfo, sound, false);

                }

            }
        }
    }

    private void playSound(Context context, Object resource, final boolean block) {
        if (Log.isLoggable(TAG, Log.DEBUG) || LOG.isLoggable(Level.ALL)) {
            LOG.log(Level.INFO, "playing: " + resource);
        }
        if (resource == null) {
            return;
        }

        if (resource instanceof Integer) {
            Integer value = (Integer) resource;
            if (value == null || value <= 0) {
                return;
            }
        }

        try {
            final MediaPlayer[] mp = new MediaPlayer[1];
            String str = resource + "";
            if (str.matches("^(0x)?\\d+$")) { // isNumeric
                int id = Integer.parseInt(str);
                mp[0] = MediaPlayer.create(context, id);
            } else {
                Uri uri = Uri.parse(str);
                mp[0] = MediaPlayer.create(context, uri);

            }
            mp[0].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mp[0].release();
                        }
                    }, 1000);
                }
            });
            mp[0].start();
            if (block) {
                try {
                    while (mp[0].isPlaying()) {
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "play sound", e);
        }
    }

    /**
     * Plays the event sound, then delivers the event to every listener on the main thread.
     */
    private void publish(final String eventName, final JSONObject json, final byte[] data,
                         final int offset, final int length
    ) {
        if (Log.isLoggable(TAG, Log.DEBUG) || LOG.isLoggable(Level.ALL)) {
            LOG.info("publish[ready by " + Looper.myLooper() + "] " + eventName + ", " + json
                    + ", byte[" + length + "]");
        }
        playEventSound(eventName, json);
        synchronized (listeners) {
            for (final EventListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (Log.isLoggable(TAG, Log.DEBUG) || LOG.isLoggable(Level.ALL)) {
                            LOG.info("publish[handle by " + Looper.myLooper() + "] " + eventName + ", " + json
                                    + ", byte[" + length + "]");
                        }

                        listener.onEvent(eventName, json == null ? EMPTY_JSON.toString() : json.toString(), data, offset, length);
                    }
                });
            }
        }


    }

    @Override
    public void addListener(final EventListener listener) {
        synchronized (listeners) {
            if (listener != null) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    @Override
    public void removeListener(final EventListener listener) {
        synchronized (listeners) {
            for (Iterator<EventListener> it = listeners.iterator(); it.hasNext(); ) {
                EventListener el = it.next();
                if (el.equals(listener)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void sendEvent(String name, String obj, byte[] data, int offset, int length) {
        if (Log.isLoggable(TAG, Log.DEBUG) || LOG.isLoggable(Level.ALL)) {
            LOG.info("looper(" + Looper.myLooper() + ") send(" + name + ", " + obj + ", byte[" + length + "])");
        }

        JSONObject json = EMPTY_JSON;
        try {
            if (!TextUtils.isEmpty(obj)) {
                json = new JSONObject(obj);
            }
        } catch (JSONException e) {
            throw new AndroidRuntimeException(e);
        }

        try {
            if ("".equals(name)) {
                throw new AndroidRuntimeException("bad event");
            } else if ("asr.start".equals(name)) {
                publish("asr.enter", new JSONObject(), null, 0, 0);
                handleAsrStart(name, json, data, offset, length);
            } else if ("asr.stop".equals(name)) {
                handleAsrStop(name, json, data, offset, length);
            } else if ("asr.cancel".equals(name)) {
                handleAsrCancel(name, json, data, offset, length);
            } else if ("mic.start-called".equals(name)) {
                handleMicStarted(name, json, data, offset, length);
            } else if ("mic.data".equals(name)) {
                handleMicData(name, json, data, offset, length);
            } else if ("mic.stop-called".equals(name)) {
                handleMicStop(name, json, data, offset, length);
            } else if ("vad.begin".equalsIgnoreCase(name)) {
                handleVadBegin(name, json, data, offset, length);
            } else if ("vad.data".equalsIgnoreCase(name)) {
                handleVadData(name, json, data, offset, length);
            } else if ("vad.end".equalsIgnoreCase(name)) {
                handleVadEnd(name, json, data, offset, length);
            } else if ("vad.finish".equalsIgnoreCase(name)) {
                handleVadFinish(name, json, data, offset, length);
                Log.e("demo", "vad.finish-called");
            }
            // from: dec.data-called
            else if ("dec.data-called, dec.finish".contains(name)) {
                handleDecResult(name, json, data, offset, length);
            } else if ("dec.cancel-called".contains(name)) {
                if (!exitSent) {
                    publish("asr.exit", EMPTY_JSON, null, 0, 0);
                    exitSent = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String message = e + "";
            Matcher m = Pattern.compile(".*?#(\\d+)[\t]*,.+").matcher(message);
            int error = Integer.parseInt(m.find() ? m.group(1) : "7");
            reportError(error, message);
        }

        if ("mic.error, vad.error, dec.error".contains(name)) {
            int error = json.optInt("error", -1);
            String desc = json.optString("desc");
            reportError(error, desc);
        }

    }

    private void applyDefaults(JSONObject params) throws JSONException {
        String vad = params.optString("basic.vad", params.optString("vad", VAD_SEARCH));
        if (!params.has("vad.endpoint-timeout")) {
            int timeout = VAD_INPUT.equals(vad) ? 2800 : 800;
            timeout = VAD_TOUCH.equals(vad) ? 60000 : timeout;
            params.put("vad.endpoint-timeout", timeout);
        }

        String language = params.optString("language", LANGUAGE_MANDARIN);
        String vadName = params.optString("basic.vad", params.optString("vad", VAD_SEARCH));
        int sampleRate = params.optInt("audio.sample", params.optInt("sample",
                DeviceConfig.getSampleRate(this.deviceInfo)));

        params.optString("decoder-server.auth", params.optString("auth", "false"));

        String fixApp = params.optString("decoder-server.fix-app", "");
        String app = params.optString("decoder-server.app",
                DeviceConfig.getAppName(this.deviceInfo));
        app = fixApp == null || "".equals(fixApp) ? app : (fixApp + "/" + app);
        String pfm = params.optString("decoder-server.pfm",
                DeviceConfig.getPfm(this.deviceInfo));
        String uid = params.optString("decoder-server.uid",
                DeviceConfig.getUid(this.deviceInfo));
        String ver = params.optString("decoder-server.ver",
                DeviceConfig.getVersion(this.deviceInfo));
        String keyword = params.optString("decoder-server.awa",
                params.optString("keyword"));

        // 开启audio focus控制
        audioFocusRequested = params.optBoolean("audio.focus", false);
        if (audioFocusRequested && audioManager != null) {
            audioFocusListener = new AudioFocusListener();
            audioManager.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        String nlu = params.optString("nlu", NLU_DISABLE);
        params.putOpt("mic.sample", sampleRate);
        params.putOpt("bv32.sample", sampleRate);
        params.putOpt("sample", sampleRate);
        // decoder-server 相关
        if (!params.has("decoder-server.glb")) {
            params.putOpt("decoder-server.glb", "" + UUID.randomUUID());
        }
        params.putOpt("decoder-server.app", app);
        params.putOpt("decoder-server.uid", uid);
        params.putOpt("decoder-server.rtn", "json");
        params.putOpt("decoder-server.ver", ver);
        params.putOpt("decoder-server.awa", keyword);
        params.putOpt("decoder-server.pfm", pfm);
        params.putOpt("decoder-server.enc", "utf-8");

        if (params.has("decoder-server.prop_list")) {
            params.putOpt("decoder-server.prop_list", params.optString("decoder-server.prop_list"));
        } else {
            String prop = params.optString("decoder-server.prop",
                    params.optString("prop"));
            if (!TextUtils.isEmpty(prop)) {
                JSONArray propList = new JSONArray();
                if (prop instanceof String) {
                    for (String p : prop.split(",")) {
                        propList.put(Integer.parseInt(p.trim()));
                    }
                }
                JSONObject inner = new JSONObject();
                inner.put("prop_list", propList);
                params.putOpt("decoder-server.prop_list", inner.toString());
            }
        }
        String pdt = language + vadName;
        params.putOpt("decoder-server.pdt", params.optString("decoder-server.pdt",
                params.optString("pid", (PRODUCT_TABLE.containsKey(pdt) ? PRODUCT_TABLE.get(pdt) + "" : "1536"))));
        String ptc = nlu + vadName;
        params.putOpt("decoder-server.ptc", params.optString("decoder-server.ptc",
                params.optString("ptc", (PRODUCT_TABLE.containsKey(ptc)
                        ? PRODUCT_TABLE.get(ptc) + "" : (NLU_ENABLE.equals(nlu) ? "305" : "1")))));
        int funFlag = Integer.parseInt(params.optString("decode-server.fun", "0"));
        boolean earlyReturn = params.optBoolean("decoder-server-fun.early-return",
                VAD_TOUCH.equals(vadName) ? false : true);
        funFlag = (earlyReturn ? (0x0 | funFlag) : funFlag);
        boolean disablePunc = params.optBoolean("decoder-server-fun.disable-punctuation", false);
        funFlag = (disablePunc ? (0x10000 | funFlag) : funFlag);
        boolean useServerVad = params.optBoolean("decoder-server-fun.server-vad",
                VAD_TOUCH.equals(vadName) ? false : true);
        funFlag = (useServerVad ? (0x40000 | funFlag) : funFlag);
        boolean contact = params.optBoolean("decoder-server-fun.contact", false);
        funFlag = (contact ? (0x20000000 | funFlag) : funFlag);
        int runCtnFlag = 0x100;
        funFlag = (runCtnFlag | funFlag);
        params.putOpt("decoder-server.fun", funFlag + "");

        if (!TextUtils.isEmpty(params.optString("keyword"))) {
            params.put("audio.offset", -2000); // 默认-2000
        }


    }


    private void reportError(final int error, final String desc) {
        cancelInternal(new JSONObject(new HashMap() {
            {
                put("error", error);
                put("desc", desc);
            }
        }));
    }

    private void handleStats(JSONObject json) {
        final int error = json.optInt("error", -1);
        if (error != 0) {
            throw new AndroidRuntimeException("bad stats");
        } else {
            cancelInternal(json);
        }

    }

    private void cancelInternal(final JSONObject json) {
        if (!manualEndpoint) {
            // abort
            EventMessagePool.post(micSource, "mic.cancel", json, null, 0, 0);
            EventMessagePool.post(vadSource, "vad.cancel", json, null, 0, 0);
            EventMessagePool.post(decoder, "dec.stop", json, null, 0, 0);
            EventMessagePool.post(decoder, "dec.cancel", json, null, 0, 0);
            // remove
            if (null != micSource) {
                micSource.setEventListener((EventManager) null);
                micSource = null;
            }
            if (null != vadSource) {
                vadSource.setEventListener((EventManager) null);
                vadSource = null;
            }
            if (null != decoder) {
                decoder.setEventListener((EventManager) null);
                decoder = null;
            }
            // 释放AudioFocus
            if (audioFocusRequested && audioManager != null && audioFocusListener != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }

            publish("asr.finish", json, null, 0, 0);
            currentParams = null;
            if (!exitSent) {
                publish("asr.exit", EMPTY_JSON, null, 0, 0);
                exitSent = true;
            }
        }
    }

    private void handleAsrStart(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        if (currentParams != null) {
            throw new Exception("asr busy!");
        } else {
            currentParams = json;
        }
        int timeout = currentParams.optInt("vad.endpoint-timeout", -1);
        manualEndpoint = timeout == 0;
        applyDefaults(currentParams);

        exitSent = false;
        micSource = new EventStreamMic();
        micSource.setEventListener(this);
        EventMessagePool.post(micSource, "mic.start",
                json, null, 0, 0);
        // 1. create vad source, search...
        String vad = json.optString("basic.vad", json.optString("vad", "model-vad"));
        if (VAD_TOUCH.equals(vad)) {
            vadSource = new MfeEventManager("vad");
        } else if ("model_vad".equalsIgnoreCase(vad) || "model-vad".equalsIgnoreCase(vad)) {
            vadSource = new EasrVad(deviceInfo, "vad");
        } else {
            if ("mfe".equalsIgnoreCase(vad)) {
                vadSource = new MfeVad(deviceInfo, "vad");
            } else {
                if (TextUtils.isEmpty(vad) || "null".equalsIgnoreCase(vad)
                        || VAD_SEARCH.equalsIgnoreCase(vad) || VAD_INPUT.equalsIgnoreCase(vad)
                        || "model_vad".equalsIgnoreCase(vad) || "model-vad".equalsIgnoreCase(vad)) {
                    try {
                        vadSource = new EasrVad(deviceInfo, "vad");
                    } catch (Exception e) {
                        vadSource = new MfeVad(deviceInfo, "vad");
                    }
                } else {
                    throw new AndroidRuntimeException("bad vad: " + vad);
                }
            }
        }

        vadSource.setEventListener(this);
        EventMessagePool.post(vadSource, "vad.start", json, null, 0, 0);

        // 2. create decoder, online...
        ArrayList<EventChannel> decoders = new ArrayList<EventChannel>();
        int decFlag = currentParams.has("grammar") ? 0x3 : 0x0;
        int type = currentParams.optInt("basic.decoder", currentParams.optInt("decoder", decFlag));

        switch (type) {
            case 0x0: // online
                decoders.add(new DecoderEventManager(deviceInfo, "dec"));
                break;
            case 0x1: // kws
                decoders.add(new KwsEventManager(deviceInfo, "dec"));
                break;
            case 0x3: // online + kws
                decoders.add(new DecoderEventManager(deviceInfo, "dec"));
                decoders.add(new KwsEventManager(deviceInfo, "dec"));
                break;

            default:
                decoders.add(new DecoderEventManager(deviceInfo, "dec"));
        }

        // new request id per session
        JSONObject params = new JSONObject(currentParams.toString()); // copy
        params.putOpt("decoder-server.glb", "" + UUID.randomUUID());
        // proxy message
        decoder = new EventManagerProxy("dec", decoders);
        decoder.setEventListener(this);
        EventMessagePool.post(decoder, "dec.start", params, null, 0, 0);

        // 播放开始声音
        int startSound = currentParams.optInt("sound_start", -1);
        playSound(deviceInfo, startSound, true);

        String grammarStr = json.optString("grammar");
        JSONObject grammarJson = null;
        boolean gmb64 = false;
        if (!gmb64) {
            try { // may
                grammarJson = deviceInfo.decodeGrammar(grammarStr, false, true);
            } catch (Exception e) {
                // ignore, try next
                Log.i(TAG, "bad grammar(as base64): " + grammarStr);
            }
        }
        if (grammarJson == null) {
            try {
                grammarJson = deviceInfo.decodeGrammar(grammarStr, false, false);
            } catch (Exception e) {
                Log.i(TAG, "bad grammar(as text): " + grammarStr);
            }
        }

        if (grammarJson != null) {
            JSONObject slots = json.optJSONObject("slot-data");

            if (slots == null) {
                String slotsStr = json.optString("slot-data");
                if (!TextUtils.isEmpty(slotsStr)) {
                    slots = new JSONObject(slotsStr);
                }
            }
            final JSONObject grammar = grammarJson;
            final JSONObject finalSlots = slots;
            grammarFuture = executor.submit(new Callable<JSONObject>() {
                @Override
                public JSONObject call() throws Exception {
                    resetNlpGrammar(deviceInfo, grammar, finalSlots);
                    return grammar;
                }
            });
        }

    }

    private void handleAsrStop(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        if (micSource != null) {
            EventMessagePool.post(micSource, "mic.stop", json, null, 0, 0);
        }
    }

    private void handleAsrCancel(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        if (null != micSource) {
            micSource.setEventListener((EventManager) null);
            EventMessagePool.post(micSource, "mic.cancel", json, null, 0, 0);
        }
        if (null != vadSource) {
            vadSource.setEventListener((EventManager) null);
            EventMessagePool.post(vadSource, "vad.cancel", json, null, 0, 0);
        }
        if (null != decoder) {
            decoder.setEventListener((EventManager) null);
            EventMessagePool.post(decoder, "dec.stop", json, null, 0, 0);
            EventMessagePool.post(decoder, "dec.cancel", json, null, 0, 0);
        }

        // 播放取消识别声音
        int sound = currentParams == null ? -1 : currentParams.optInt("sound_cancel", -1);
        playSound(deviceInfo, sound, false);

        // 释放AudioFocus
        if (audioFocusRequested && audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        currentParams = null;
        if (!exitSent) {
            publish("asr.exit", EMPTY_JSON, null, 0, 0);
            exitSent = true;
        }
    }

    private void handleMicStarted(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        publish("asr.ready", json, null, 0, 0);
    }

    private void handleMicData(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        // 把音频数据传递给vad
        EventMessagePool.post(vadSource, "vad.data", json, data, offset, length);
        int readLen = Math.min(length, 80);

        // calc volume and post event: asr.volume
        float volume = deviceInfo.computeVolume(data, readLen);

        int percent = (int) (Math.min(5000, volume) / 50f);
        Map map = new HashMap();
        map.put("volume", volume);
        map.put("volume-percent", percent);
        publish("asr.volume", new JSONObject(map), data, offset, length);
    }

    private void handleMicStop(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        EventMessagePool.post(vadSource, "vad.stop", EMPTY_JSON, data, 0, 0);
    }

    private void handleVadBegin(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        int id = json.getInt("sentence-id");
        if (id == 0) {
            publish("asr.begin", json, null, 0, 0);
        }
        if ((id == 0 ? true : manualEndpoint)) {
            EventMessagePool.post(decoder, "dec.begin", json, null, 0, 0);
        }
    }

    private void handleVadData(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {

        EventMessagePool.post(decoder, "dec.data", json, data, offset, length);
        if (currentParams.optBoolean("use-audio-buffer")) {
            // 录音数据
            publish("asr.audio", EMPTY_JSON, data, offset, length);
        }
    }

    private void handleVadEnd(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        if (manualEndpoint) {
            json = new JSONObject(json, new String[]{"sentence-id", "begin", "end"});
            EventMessagePool.post(decoder, "dec.end", json, data, 0, 0);
        }

    }

    private void handleVadFinish(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {

        // all finished, stop sources
        EventMessagePool.post(micSource, "mic.stop", EMPTY_JSON, data, 0, 0);
        EventMessagePool.post(vadSource, "vad.stop", EMPTY_JSON, data, 0, 0);
        if (null != vadSource) {
            vadSource.setEventListener((EventManager) null);
        }
        if (null != micSource) {
            micSource.setEventListener((EventManager) null);
        }
        if (!manualEndpoint) {
            JSONObject endJson = new JSONObject(json, new String[]{"sentence-id", "begin", "end"});
            EventMessagePool.post(decoder, "dec.end", endJson, data, 0, 0);
        }
        EventMessagePool.post(decoder, "dec.stop", EMPTY_JSON, data, 0, 0);
        publish("asr.end", json, null, 0, 0);

    }


    private void handleDecResult(String name, JSONObject json, byte[] data, int offset, int length) throws Exception {
        int error = json.optInt("error", 0);
        String desc = json.optString("desc");
        if (error > 0) {
            throw new AndroidRuntimeException("bad status, error " + error + ", " + desc);
        }
        // result
        json = new JSONObject(json, new String[]{
                "error", "desc", "origin_result", "results_recognition", "begin", "end", "sentence-id"
        });

        if (name.equals("dec.data-called")) {
            if (currentParams != null && "enable-all".equals(currentParams.optString("nlu", ""))) {
                applyNlu(currentParams.optString("keyword"), json);
            }
            // partial result
            publish("asr.partial", json, null, 0, 0);
        }
        // 结束
        else if (name.equals("dec.finish")) {
            if (currentParams != null &&
                    (NLU_ENABLE.equals(currentParams.optString("nlu", ""))
                            || NLU_ENABLE_ALL.equals(currentParams.optString("nlu", "")))) {
                applyNlu(currentParams.optString("keyword"), json);
            }
            handleStats(json);
        }
    }

    private static void resetNlpGrammar(CoreUtils deviceInfo, final JSONObject grammar, final JSONObject slots) throws JSONException {
        long startTime = System.currentTimeMillis();
        if (slots != null) {
            JSONObject conf_slots = grammar.getJSONObject("slots");
            for (Iterator it = slots.keys(); it.hasNext(); ) {
                String id = (String) it.next();
                conf_slots.put(id, slots.getJSONArray(id));
            }
        }

        Map slotTemplates = new HashMap();
        JSONObject conf_slots = grammar.getJSONObject("slots");
        for (Iterator it = conf_slots.keys(); it.hasNext(); ) {
            String id = (String) it.next();
            JSONArray slot = conf_slots.getJSONArray(id);
            ArrayList<String> words = new ArrayList<String>();
            for (int i = 0; i < slot.length(); i++) {
                String word = slot.getString(i);
                if (word.equals(".+")) { // 内置Slot保持原样
                    words.add(word);
                } else {
                    words.add(word.replaceAll("[\u0000-/]|[:-@]|[\\[-`]|[{-\u00ad]", ""));
                }
            }
            String placeHolder = String.format("<%s>", id);
            String regex = deviceInfo.join(words, "|");
            String replacement = String.format("(%s)", regex);
            slotTemplates.put(placeHolder, replacement);
        }

        JSONObject rules = grammar.getJSONObject("rules");
        for (Iterator it = rules.keys(); it.hasNext(); ) {
            String id = (String) it.next();
            JSONArray nameToPatterns = rules.getJSONArray(id);
            for (int i = 0; i < nameToPatterns.length(); i++) {
                JSONObject nameToPattern = nameToPatterns.getJSONObject(i);
                String text = nameToPattern.getString("origin");
                for (Iterator<Map.Entry> mit = slotTemplates.entrySet().iterator(); mit.hasNext(); ) {
                    Map.Entry entry = mit.next();
                    text = text.replaceAll((String) entry.getKey(), (String) entry.getValue());
                }
                nameToPattern.put("pattern", "^" + text + "$");
            }
        }

        long endTime = System.currentTimeMillis();
        LOG.info("reset nlp grammar cost: " + (endTime - startTime) + "ms");
    }

    private void applyNlu(String keyword, JSONObject json) throws Exception {

        if (grammarFuture != null) {
            nluGrammar = grammarFuture.get();
            grammarFuture = null;
        }

        if (nluGrammar == null) {
            LOG.warning("no simple nlp!");
            return;
        }
        if (json.optInt("error", 0) != 0) {
            return;
        }
        JSONArray resultArray = json.optJSONArray("results_recognition");

        if (resultArray == null || resultArray.length() == 0) {
            return;
        }

        String bestText = resultArray.optString(0);
        if (!TextUtils.isEmpty(bestText) && !TextUtils.isEmpty(keyword) && bestText.length() > keyword.length()) {
            bestText = bestText.substring(keyword.length());
        }
        JSONArray intents = new JSONArray();
        JSONObject rules = nluGrammar.getJSONObject("rules");
        for (Iterator it = rules.keys(); it.hasNext(); ) {
            String id = (String) it.next();
            JSONArray nameToPatterns = rules.getJSONArray(id);
            for (int i = 0; i < nameToPatterns.length(); i++) {
                JSONObject nameToPattern = nameToPatterns.getJSONObject(i);
                String pattern = nameToPattern.getString("pattern");
                JSONArray sloteGoups = nameToPattern.getJSONArray("groups");
                Matcher matcher = Pattern.compile(pattern).matcher(bestText);
                while (matcher.find()) {

                    JSONObject result = new JSONObject();
                    String[] parts = id.split("\\.");
                    String domain = parts.length >= 2 ? parts[0] : id;
                    String intent = parts.length >= 2 ? parts[1] : id;
                    result.put("domain", domain);
                    result.put("intent", intent);
                    result.put("parser", "bsg");
                    JSONObject slotObj = new JSONObject();
                    result.put("object", slotObj);
                    int gc = matcher.groupCount();
                    for (int g = 0; g < gc; g++) {
                        String key = sloteGoups.getString(g);
                        String value = matcher.group(g + 1);
                        slotObj.put(key, value);
                    }
                    intents.put(result);
                }
            }

        }

        String origin_result = json.optString("origin_result");
        JSONObject originObj = new JSONObject(origin_result);
        String json_res = (String) deviceInfo.getJsonField(originObj, "json_res");
        if (!TextUtils.isEmpty(json_res)) {
            JSONArray results = new JSONObject(json_res).optJSONArray("results");
            if (results != null) {
                for (int i = 0; i < results.length(); i++) { // 服务端NLU的返回结果
                    intents.put(results.getJSONObject(i));
                }
            }
        }

        JSONObject nlu = new JSONObject();
        nlu.put("raw_text", bestText);
        nlu.put("results", intents);

        json.put("results_nlu", nlu);
    }

    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }

    }


}
