/*
 * Runs keyword spotting on a native engine as an EventChannel, turning named command events into
 * engine calls and posting replies to one EventManager. sendEvent queues each event on one static
 * executor thread shared by all instances. There, dispatchEvent adds the prefix, parses params and
 * calls processEvent, and any exception becomes a single prefixed error reply. A start configures
 * the engine from parameters, a grammar and a resource file. While started, data and end feed
 * 16-bit audio and collect results, and stop feeds a last chunk and posts the joined result. The
 * started, results and errorReported fields carry state between these steps.
 */
package com.baidu.speech;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.speech.easr.EasrNativeEngine;
import com.baidu.speech.easr.JniProxyFactory;

public class KwsEventManager implements EventChannel {
    private static final String TAG = "EventManagerDec4Kws";
    private static final Logger LOGGER = Logger.getLogger("EventManagerDec4Kws");
    /**
     * Wraps the Context and is used for authentication, grammar loading, the network check and the
     * app's native library directory.
     */
    private CoreUtils context;

    private EasrNativeEngine engine = JniProxyFactory.createEasrNativeEngine();

    /**
     * Engine results collected since the last start; stop joins them into the final result.
     */
    private ArrayList<JSONObject> results = new ArrayList<JSONObject>();

    private boolean started;

    /**
     * Guards the terminal reply: after a start, at most one error or finish is posted until the
     * next start resets it.
     */
    private boolean errorReported;

    private EventManager listener;
    private String prefix;
    private String outputPrefix;
    /**
     * Event name that, while started, makes this channel post its params as an error and stop.
     */
    public final String selfErrorEvent;

    public KwsEventManager(Context context, String prefix, String outputPrefix) {
        this.context = new CoreUtils(context);
        this.prefix = prefix;
        this.outputPrefix = outputPrefix;
        selfErrorEvent = prefix + ".self-error";
    }

    public KwsEventManager(Context context) {
        this(context, "dec");
    }

    public KwsEventManager(Context context, String prefix) {
        this(context, prefix, prefix);
    }

    @Override
    public void setEventListener(EventManager listener) {
        this.listener = listener;
    }

    @Override
    public void addListener(EventListener listener) {
        // not implemented
    }

    @Override
    public void removeListener(EventListener listener) {
        // not implemented
    }

    /**
     * Static, so every instance shares one worker thread; events from all instances run strictly
     * one after another, and the unsynchronised fields are only touched from that thread.
     */
    static ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void sendEvent(final String name, final String params, final byte[] data, final int offset, final int length) {
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(name, params, data, offset, length);
            }
        });
    }

    public void dispatchEvent(String name, String paramsData, byte[] data, int offset, int length) {
        // Names without a dot get the input prefix, so with prefix "dec" the name "start" becomes
        // "dec.start"; names that already contain a dot are used unchanged.
        if (!name.contains(".")) {
            name = prefix + "." + name;
        }

        try {
            // Null or empty params parse as {}; malformed JSON throws and takes the error path
            // below.
            JSONObject params = TextUtils.isEmpty(paramsData) ? new JSONObject() : new JSONObject(paramsData);

            processEvent(name, params, data, offset, length);
        } catch (Exception e) {
            if (android.util.Log.isLoggable(TAG, Log.DEBUG) || LOGGER.isLoggable(Level.ALL)) {
                LOGGER.log(Level.WARNING, "send failed!", e);
            }
            HashMap<String, Object> jsonError = new HashMap<String, Object>();

            String desc = "" + e;
            // Takes an error number written as "#N," from the exception text; for example,
            // "java.lang.Exception: #7, No recognition result matched." gives "7". Text without
            // that pattern falls back to "7".
            Matcher matcher = Pattern.compile(".*?#(\\d+)[\t]*,.+").matcher(desc);
            String errorNumber = matcher.find() ? matcher.group(1) : "7";
            jsonError.put("error", errorNumber);
            jsonError.put("desc", desc);
            jsonError.put("-debug", "input(" + name + "," + paramsData  + ")");

            // Only the first failure after a start is reported; later failures are logged at most.
            if (!errorReported) {
                EventMessagePool.post(listener, outputPrefix + ".error",
                        new JSONObject(jsonError), null, 0, 0);
                errorReported = true;
            }
        }
    }

    /**
     * Handles a prefixed event with its parsed parameters.
     */
    public void processEvent(String name, JSONObject params, byte[] data, int offset, int length)
            throws Exception {
        if ((prefix + ".start").equals(name)) {
            EventMessagePool.post(listener, outputPrefix + ".start-calling");
            // Clearing errorReported and results here is what lets each new session report again
            // and start with an empty result list.
            errorReported = false;
            results.clear();
            AuthEasrHelper.authenticate(context, params);
            // The engine always receives the pair (4, 1) first, then pairs from kws-params, so
            // "5,2,6,0" adds (5,2) and (6,0). An odd number of values makes get(i + 1) throw, and
            // a non-number throws NumberFormatException; both are reported as errors.
            ArrayList<Integer> paramList = new ArrayList<Integer>();
            paramList.add(4);
            paramList.add(1);
            String paramString = params.optString("kws-params", "");
            if (!TextUtils.isEmpty(paramString)) {
                for (String pv : paramString.split(",")) {
                    paramList.add(Integer.parseInt(pv));
                }
            }

            for (int i = 0; i < paramList.size(); i += 2) {
                int key = paramList.get(i);
                int value = paramList.get(i + 1);
                int ret = engine.setIntParam(key, value);
                // A negative return aborts the start by throwing, so started stays false and data
                // events are ignored.
                if (ret < 0) {
                    throw new Exception("jni.KWSSetParam(" + key + "," + value + "): " + ret);
                }
            }
            String gf = params.optString("grammar");

            // slot-data is accepted either as a JSON object or as a string that holds one.
            JSONObject slotData = params.optJSONObject("slot-data");
            if (slotData == null) {
                String slotDataString = params.optString("slot-data");
                if (!TextUtils.isEmpty(slotDataString)) {
                    slotData = new JSONObject(slotDataString);
                }
            }
            gf = buildGrammar(gf, slotData, params.optString("keyword"));
            if (TextUtils.isEmpty(gf)) {
            }

            // The resource path is taken from kws.res-file, then res-file, then a file in the
            // app's native library directory, and the file must exist.
            String resFile = params.optString("kws.res-file",
                    params.optString("res-file", String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir, "libbd_easr_s1_merge_normal_20151216.dat.so")));
            if (!new File(resFile).exists()) {
                throw new Exception("bad res-file:" + resFile);
            }
            int ret = engine.configure(gf, resFile, "", 0);
            if (ret < 0) {
                throw new Exception("jni.KWSInitial(): " + ret);
            }

            // Scene ids are the numbers that follow "_SCENE_ID_" and at least one space in the
            // grammar, matched case-insensitively; the TreeSet removes duplicates and sorts them,
            // so ids 3, 1, 3 become [1, 3].
            TreeSet<Integer> sceneIds = new TreeSet<Integer>();
            Matcher matcher = Pattern.compile("_SCENE_ID_ +?(\\d+)", Pattern.CASE_INSENSITIVE).matcher(gf);
            while (matcher.find()) {
                sceneIds.add(Integer.parseInt(matcher.group(1)));
            }

            ArrayList<Integer> scs = new ArrayList<Integer>(sceneIds);
            int[] des = new int[sceneIds.size()];
            for (int i = 0; i < des.length; i++) {
                des[i] = scs.get(i);
            }
            ret = engine.setIntArray(des, des.length);
            if (ret < 0) {
                throw new Exception("jni.KWSReset(): " + ret);
            }

            // Set only after every configuration step has succeeded.
            started = true;
            EventMessagePool.post(listener, outputPrefix + ".start-called");
        }
        if ((prefix + ".stop").equals(name)) {
            EventMessagePool.post(listener, outputPrefix + ".stop-calling");


            JSONObject wrappered = new JSONObject();
            try {
                // When not started, stop posts only stop-calling and stop-called.
                if (started) {
                    // The stop's own data is fed as the last chunk, with isLast set to true.
                    feedAudio(name, params, data, offset, length, true);

                    // With no results the exception carries #7, or #2 when the network is down.
                    // dispatchEvent turns it into the error number, and because it propagates,
                    // stop-called is not posted.
                    if (results.size() == 0) {
                        if (com.baidu.voicerecognition.android.NetworkUtil.isNetworkAvailable(context)) {
                            throw new Exception("#7, No recognition result matched.");
                        } else {
                            throw new Exception("#2, Other network related errors.");
                        }
                    }

                    // Joins the first item of each result in order and trims the whole, so " turn"
                    // and " on" give "turn on". origin_result holds only the first result, copied
                    // by parsing its text again.
                    StringBuilder sb = new StringBuilder();
                    JSONArray arr = new JSONArray();
                    for (int i = 0; i < results.size(); i++) {
                        JSONObject result = results.get(i);
                        JSONArray resultArray;
                        if (result.has("raw_text")) {
                            resultArray = new JSONArray()
                                    .put(result.optString("raw_text", null));
                        } else {
                            resultArray = result.getJSONObject("content").getJSONArray("item");
                        }
                        sb.append(resultArray.getString(0));
                        arr.put(result);
                    }
                    JSONArray resultRecognition = new JSONArray().put(sb.toString().trim());
                    wrappered.put("results_recognition", resultRecognition);
                    wrappered.put("origin_result", new JSONObject(results.get(0).toString()));
                    wrappered.put("error", 0);
                    wrappered.put("desc", "success");
                    wrappered.put("type", "finish");
                    EventMessagePool.post(listener, outputPrefix + ".data-called", wrappered, null, 0, 0);
                    // data-called is always posted, but finish is posted only if no terminal reply
                    // has gone out in this session.
                    if (!errorReported) {
                        EventMessagePool.post(listener, outputPrefix + ".finish", wrappered, null, 0, 0);
                        errorReported = true;
                    }
                }
            } finally {
                // Runs even when building the result throws, so the session always ends with
                // started cleared.
                engine.getCount();
                started = false;
            }
            EventMessagePool.post(listener, outputPrefix + ".stop-called");
        }

        if ((prefix + ".begin").equals(name)) {
            EventMessagePool.post(listener, outputPrefix + ".begin-calling");
            EventMessagePool.post(listener, outputPrefix + ".begin-called");
        }

        // end is acknowledged here, before its audio is fed in the started block below, so
        // end-called reaches the listener ahead of any result from that final chunk.
        if ((prefix + ".end").equals(name)) {
            EventMessagePool.post(listener, outputPrefix + ".end-calling");
            EventMessagePool.post(listener, outputPrefix + ".end-called");
        }

        if ((prefix + ".cancel").equals(name)) {
            EventMessagePool.post(listener, outputPrefix + ".cancel-calling");
            // Cancel posts no finish or error; results stay stored until the next start clears
            // them.
            started = false;
            engine.getCount();
            EventMessagePool.post(listener, outputPrefix + ".cancel-called");
        }

        // data, end and self-error are acted on only while started; otherwise they are dropped
        // without a reply.
        if (started) {
            if ((prefix + ".data").equals(name)) {
                // The length must be a multiple of 160 bytes: 320 passes, while 300 throws and is
                // reported as an error.
                if (length % 160 != 0) {
                    throw new Exception("bad length");
                }
                feedAudio(name, params, data, offset, length, false);
            }
            if ((prefix + ".end").equals(name)) {
                if (length % 160 != 0) {
                    throw new Exception("bad length");
                }
                feedAudio(name, params, data, offset, length, true);
            }
            if (selfErrorEvent.equals(name)) {
                started = false;
                if (!errorReported) {
                    EventMessagePool.post(listener, outputPrefix + ".error", params, data, offset, length);
                    errorReported = true;
                }
            }
        }
    }

    private String buildGrammar(String gf, JSONObject slotData, String keyword) throws Exception {
        String grammar = null;
        // gf is treated as a location only when it is an existing file path shorter than 1024
        // characters or contains "://"; otherwise it is returned unchanged as inline grammar text.
        if ((gf.length() < 1024 && new java.io.File(
                gf).exists()) || gf.contains("://")) {
            try {
                // First tries to read the grammar as JSON with two flag settings, then falls back
                // to the raw bytes after GrammarFileUtil.invertBytes.
                JSONObject jsonReading = context.loadGrammarJson(gf, false, true);
                if (jsonReading == null) {
                    jsonReading = context.loadGrammarJson(gf, false, false);
                }

                if (jsonReading != null) {
                    grammar = jsonReading.optString("grammar", null);
                }
                if (grammar == null) {
                    byte[] data = GrammarFileUtil.invertBytes(context.loadGrammarBytes(gf));
                    grammar = new String(data, "utf-8");
                }

                // Each slot-data key replaces its rule "<name> ... ;" with the key's values as
                // alternatives, each stripped of CR, LF, |, ;, :, <, > and parentheses, followed
                // by a fixed last entry. For example, {"city":["A","B"]} makes the rule "<city> =
                // A |\r\n B |\r\n " plus that entry.
                if (slotData != null) {
                    Iterator<String> it = (Iterator<String>) slotData.keys();
                    while (it.hasNext()) {
                        String name = it.next();
                        JSONArray array = slotData.getJSONArray(name);
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("<%s> = ", name));
                        for (int i = 0; i < array.length(); i++) {
                            String v = array.getString(i);
                            v = v.replaceAll("[\\r\\n|;:<>()]", "");
                            sb.append(v + " |\r\n ");
                        }
                        sb.append("占位符 ;\n");

                        grammar = Pattern.compile(String.format("<%s>.*?;", name), Pattern.DOTALL).matcher(grammar)
                                .replaceAll(sb.toString());
                    }
                }

                if (!TextUtils.isEmpty(keyword)) {
                    // Without DOTALL the pattern stops at a line break, so only a <_keyword> rule
                    // that ends on its own line is replaced by the keyword.
                    grammar = grammar.replaceAll(String.format("<_keyword>.*?;"), String.format("<_keyword> %s;", keyword));
                }
                gf = grammar;
            } catch (Exception e) {
                // Any grammar failure is rethrown with "#5," so dispatchEvent reports error 5.
                throw new Exception("#5, Other client side errors. bad grammar!", e);
            }
        }
        return gf;
    }

    public void feedAudio(String name, JSONObject params, byte[] data, int offset, int length, boolean isLast) throws Exception {
        // The bytes are converted to 16-bit samples, and the engine writes any result as text into
        // a 2048-byte buffer that is trimmed before parsing.
        short[] buffer = CoreUtils.bytesToShorts(data, offset, length);
        byte[] tmp = new byte[2048];
        int ret = engine.processShorts(buffer, buffer.length, tmp, isLast);
        String jsonString = new String(tmp).trim();
        // A positive return means a result. Its items come from raw_text when present, otherwise
        // from content.item. It is posted as a partial data-called event and stored for stop to
        // join.
        if (ret > 0) {
            JSONObject json = new JSONObject(jsonString);
            JSONArray resultArray;
            if (json.has("raw_text")) {
                resultArray = new JSONArray().put(json.optString("raw_text", null));
            } else {
                resultArray = json.getJSONObject("content").getJSONArray("item");
            }
            Map<String, Object> jsonResult = new HashMap<String, Object>();
            jsonResult.put("results_recognition", resultArray);
            jsonResult.put("origin_result", json);
            jsonResult.put("error", 0);
            jsonResult.put("desc", "success");
            jsonResult.put("type", "partial");

            EventMessagePool.post(listener, outputPrefix + ".data-called", new JSONObject(jsonResult), null, 0, 0);

            this.results.add(json);
            if (android.util.Log.isLoggable(TAG, Log.DEBUG) || LOGGER.isLoggable(Level.ALL)) {
                LOGGER.info("KWS Result: " + new String(tmp).trim());
            }
        }
    }
}
