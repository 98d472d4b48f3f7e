/*
 * Turns start, data, stop and other control events into encoded audio uploads to a speech
 * recognition server, and sends the parsed replies back to the listener as callback events.
 * sendEvent parses the JSON parameters and calls dispatchEvent; .start fetches and caches an
 * access token if needed, sets up the encoder, copies the parameters into params and creates
 * sendExecutor. .data encodes PCM frames and hands the bytes to postAudio, which buffers them,
 * builds a multipart body and calls postAsync to upload it in the background. Upload failures come
 * back as .self-error events, and errorReported lets only the first error or finish reach the
 * listener. .start must come before .data and .stop, because sampleRate, params and sendExecutor
 * are set only there.
 */
package com.baidu.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.voicerecognition.android.MJNI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把音频数据编码后上传给语音识别服务器
 *
 * 上传出错会发送 .self-error 事件
 */
public class DecoderEventManager implements EventChannel {

    /**
     * Built from the Context; used both for the package manager lookup in start and for the
     * multipart POST in postAsync.
     */
    private final CoreUtils httpClient;

    private EventManager listener;
    private final String eventPrefix;
    private final String callbackPrefix;
    /**
     * reportError posts this name to this instance, and dispatchEvent turns it into at most one
     * callback .error event.
     */
    public final String errorEvent;

    /**
     * Cleared by stop, cancel and self-error; .data events are ignored while it is false.
     */
    private boolean started; // 是否调用过start
    /**
     * Shared by the error path and the finish path, so whichever comes first blocks the other;
     * reset on every start.
     */
    private boolean errorReported;
    public int status;
    public static Long lastRequestTime;
    /**
     * Set from the "sample" parameter on start, default 16000; postAudio accepts only 8000 or
     * 16000.
     */
    private Integer sampleRate;

    private static final String LOG_TAG = "EventManagerDec";
    private static final Logger logger = Logger.getLogger(LOG_TAG);
    private static final int NARROW_SAMPLE_RATE = 8000;
    private static final String DEFAULT_URL = "http://vop.baidu.com/echo.fcgi";
    /**
     * Written before the audio of the first packet in each segment; which one is used depends on
     * sampleRate.
     */
    private static final byte[] HEADER_8K = {0x00, 0x00, 0x00, 0x00};
    private static final byte[] HEADER_16K = {0x04, 0x00, 0x00, 0x00};

    /**
     * Holds one 160-byte PCM frame copied from the data event before it is encoded.
     */
    private static final byte[] pcmFrame = new byte[160];
    /**
     * Eight times the frame length; passed to pcm2bv as the output buffer and its capacity.
     */
    private static final byte[] encodedBuffer = new byte[pcmFrame.length * 8];

    /**
     * 用来编码
     */
    private MJNI encoder = new MJNI();

    static {
        // Loads the native library at class load time, before any encoder method can be called.
        System.loadLibrary("BDVoiceRecognitionClient_MFE_V1_s2");
    }

    /**
     * Cached pool shared by all instances, so HTTP posts run concurrently and their replies may
     * arrive out of order.
     */
    private static final ExecutorService uploadExecutor = Executors.newCachedThreadPool();

    static {
        // Java HTTP keep-alive settings: duration 5 * 60 * 1000 = 300000 ms and at most 30 pooled
        // connections.
        System.setProperty("http.keepAlive", "true");
        System.setProperty("http.keepAliveDuration", "" + (5 * 60 * 1000));
        System.setProperty("http.maxConnections", "" + 30);
    }

    /**
     * Incremented on each .begin and appended to the glb value as "_s-N", so the server can tell
     * segments apart.
     */
    private int segmentIndex;
    /**
     * Number of packets sent in the current segment, reset on .begin; packet 1 gets the
     * sample-rate header and the full parameter set, and the last one gets a negative idx.
     */
    private int packetCount = 0;

    /**
     * Start parameters as strings; postAudio also writes decoder-server.idx into it before every
     * packet.
     */
    private HashMap<String, String> params = new HashMap<String, String>();

    /**
     * Collects encoded bytes across data events until the send threshold in postAudio is reached.
     */
    private ByteArrayOutputStream pendingAudio = new ByteArrayOutputStream();
    /**
     * True when vad.endpoint-timeout is 0; then error and finish callbacks are suppressed.
     */
    private boolean endpointTimeout;

    /**
     * Comma-separated; buildRequestBody splits and trims each name and reads it from params under
     * the "decoder-server." prefix, and every one is required.
     */
    private static final String BASE_PARAM_KEYS = "app, idx, rtn, glb, pdt, fun, ptc, enc";
    /**
     * Sent only in the first packet, and only for keys that are present.
     */
    private static final String OPTIONAL_PARAM_KEYS = "tok, city_id, pam, prop_list, bua, cok, pu, frm, rsv, awa";

    /**
     * Required in the first packet: the base keys plus uid, ver and pfm.
     */
    private static final String FULL_PARAM_KEYS = BASE_PARAM_KEYS + ", " +
            "uid, " + "ver, " + "pfm";

    /**
     * Chosen instead of FULL_PARAM_KEYS when decoder-server.ptc is 305.
     */
    private static final String FULL_PARAM_KEYS_ALT = BASE_PARAM_KEYS + ", " +
            "uid, " +
            "ver, " +
            "pfm";

    /**
     * Single thread, so the preparation steps of postAsync run in submission order; created on
     * start and shut down on cancel or finalize.
     */
    private ExecutorService sendExecutor;

    /**
     * Static, so a token fetched once for a key and secret pair is reused by later starts and
     * other instances.
     */
    static HashMap<String, String> tokenCache = new HashMap<String, String>();
    /**
     * Server URL with its host replaced by an IP address; filled by the first postAsync and reused
     * afterwards, so one instance keeps talking to the same address.
     */
    private String resolvedUrl; // for DNS cache

    /**
     * Uses "dec" both for incoming event names and for outgoing callback names.
     */
    public DecoderEventManager(Context context) {
        this(context, "dec");
    }

    public DecoderEventManager(Context context, String prefix) {
        this(context, prefix, prefix);
    }

    /**
     * eventPrefix decides which incoming names are handled, while callbackPrefix names the events
     * posted to the listener.
     */
    public DecoderEventManager(Context context, String eventPrefix, String callbackPrefix) {
        this.httpClient = new CoreUtils(context);
        this.eventPrefix = eventPrefix;
        this.callbackPrefix = callbackPrefix;
        this.errorEvent = eventPrefix + ".self-error";
    }

    @Override
    public void setEventListener(EventManager eventListener) {
        this.listener = eventListener;
    }

    /**
     * Does nothing; only the EventManager given to setEventListener receives callbacks.
     */
    @Override
    public void addListener(EventListener listener) {

    }

    @Override
    public void removeListener(EventListener listener) {

    }

    @Override
    public void sendEvent(String name, String params, byte[] data, int offset, int length) {

        try {
            JSONObject jsonParams;
            if (params == null) {
                jsonParams = new JSONObject();
            } else {
                jsonParams = new JSONObject(params);
            }
            dispatchEvent(name, jsonParams, data, offset, length);
        } catch (Exception e) {

            if (Log.isLoggable(LOG_TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                logger.log(Level.INFO, "send failed!", e);
            }
            HashMap<String, Object> kv = new HashMap<String, Object>();
            String msg = "" + e;
            // Takes the digits after the first '#' that are followed by a comma;
            // "java.lang.Exception: #2, Other network..." gives "2", and a message with no match
            // falls back to "7".
            Matcher matcher = Pattern.compile(".*?#(\\d+)[\t]*,.+").matcher(msg);
            boolean find = matcher.find();
            kv.put("error", find ? matcher.group(1) : "7");
            kv.put("desc", msg);

            // Skipped when endpointTimeout is set or an error or finish was already posted.
            if (!endpointTimeout && !errorReported) {
                EventMessagePool.post(listener, callbackPrefix + ".error",
                        new JSONObject(kv), null, 0, 0);
                errorReported = true; // 只报告第一个错误
            }
        }
    }

    /**
     * Checks the name against each suffix in turn; begin, end and sentence-id are copied into
     * extParams so they can be attached to the results of this call.
     */
    public void dispatchEvent(String name, JSONObject jsonParams,
                              byte[] data, int offset, int length) throws Exception {

        HashMap<String, Object> extParams = new HashMap<String, Object>();

        if (jsonParams.has("begin")) extParams.put("begin", jsonParams.getLong("begin"));
        if (jsonParams.has("end")) extParams.put("end", jsonParams.getLong("end"));
        if (jsonParams.has("sentence-id")) extParams.put("sentence-id", jsonParams.getLong("sentence-id"));

        if ((eventPrefix + ".start").equals(name)) {

            int timeout = jsonParams.optInt("vad.endpoint-timeout", -1);
            // Only an explicit 0 counts; a missing value gives -1 and leaves error reporting on.
            endpointTimeout = timeout == 0;
            errorReported = false;

            // decoder-server.auth wins, then auth, then true; the token step is skipped when a
            // "tok" parameter is already present.
            boolean getToken = jsonParams.optBoolean("decoder-server.auth", jsonParams.optBoolean("auth", true));
            if (getToken && !jsonParams.has("tok")) {
                PackageManager packageManager = httpClient.getPackageManager();
                // 128 is PackageManager.GET_META_DATA, needed so that metaData is filled in.
                ApplicationInfo ai
                        = packageManager.getApplicationInfo(this.httpClient.getPackageName(), 128);
                String DEFAULT_KEY = null;
                String DEFAULT_SECRET = null;

                if (ai.metaData != null) {
                    DEFAULT_KEY = ai.metaData.getString("com.baidu.speech.API_KEY");
                    DEFAULT_SECRET = ai.metaData.getString("com.baidu.speech.SECRET_KEY");
                }

                // Key and secret given in the parameters override the values from the manifest
                // meta-data.
                String key = jsonParams.optString("key", DEFAULT_KEY);
                String secret = jsonParams.optString("secret", DEFAULT_SECRET);
                String cacheKey = key + secret; // 每个ak，secret都缓存一次

                if (!TextUtils.isEmpty(cacheKey)) {
                    String url = String.format("https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=%s&client_secret=%s", key, secret);


                    String accessToken;
                    String result;
                    // Only the first start for a key pair does a network request; the "#2" message
                    // maps to error code 2 in sendEvent.
                    if (!tokenCache.containsKey(cacheKey)) {
                        try {
                            result = httpGet(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.log(Level.WARNING, "request token failed(https)", e);
                            throw new Exception("#2, Other network related errors.request token failed, https", e);
                        }
                        JSONObject resultJson = new JSONObject(result);
                        if (!resultJson.has("access_token")) {
                            String error = resultJson.optString("access_token", "unknown");
                            String errorDescription = resultJson.optString("error_description", "unknown");
                            // The "#5" prefix maps to error code 5 in sendEvent.
                            throw new Exception("#5, Other client side errors.,reason: 0x20001, request token failed, error: "
                                    + error + ", desc: " + errorDescription + ", used AK=" + key);
                        } else {
                            accessToken = resultJson.getString("access_token");
                            tokenCache.put(cacheKey, accessToken);
                        }
                    }
                    accessToken = tokenCache.get(cacheKey);

                    if (!TextUtils.isEmpty(accessToken)) {
                        // Stored under decoder-server.tok so buildRequestBody sends it as the
                        // optional "tok" field of the first packet.
                        jsonParams.put("decoder-server.tok", accessToken);
                    }
                }
            }

            this.sampleRate = jsonParams.optInt("sample", 16000);
            EventMessagePool.post(listener, "dec.start-calling");
            // Calling exit before init lets a repeated start set up the encoder again; a negative
            // init result aborts the start, and since that message has no '#', sendEvent reports
            // code 7.
            encoder.bvEncoderExit();
            int ret = encoder.bvEncoderInit();
            if (ret < 0) {
                throw new Exception("jni.bvEncoderInit(): " + ret);
            }

            /**
             * 缓存参数
             */
            Iterator<String> iterator = jsonParams.keys();
            // Each value is stored through getString; params is not cleared, so keys from an
            // earlier start remain unless they are overwritten.
            while (iterator.hasNext()) {
                String key = iterator.next();
                String val = jsonParams.getString(key);
                params.put(key, val);
            }

            // A new single-thread executor is created on every start.
            sendExecutor = Executors.newSingleThreadExecutor();

            started = true;
            EventMessagePool.post(listener, callbackPrefix + ".start-called");
        }

        // Sends an empty packet marked last to close the segment, but only if start ran and no
        // cancel or error came in between.
        if ((eventPrefix + ".stop").equals(name)) {
            EventMessagePool.post(listener, callbackPrefix + ".stop-calling");
            if (started) {
                postAudio(extParams, new byte[0], segmentIndex, true);
            }
            started = false;
            encoder.bvEncoderExit();
            EventMessagePool.post(listener, callbackPrefix + ".stop-called");
        }

        if ((eventPrefix + ".begin").equals(name)) {
            EventMessagePool.post(listener, callbackPrefix + ".begin-calling");
            EventMessagePool.post(listener, callbackPrefix + ".begin-called");
            // Starts a new segment: a new glb suffix, and packet numbering starts again at 1.
            segmentIndex++;
            packetCount = 0;
        }

        if ((eventPrefix + ".end").equals(name)) { // 某一段说完
            EventMessagePool.post(listener, callbackPrefix + ".end-calling");
            EventMessagePool.post(listener, callbackPrefix + ".end-called");
            // Unlike stop, this flushes a last packet whether or not started is set.
            postAudio(extParams, new byte[0], segmentIndex, true);
        }

        if ((eventPrefix + ".cancel").equals(name)) {
            EventMessagePool.post(listener, callbackPrefix + ".cancel-calling");
            started = false;
            if (sendExecutor != null) {
                // shutdownNow drops pending preparation tasks and interrupts the running one;
                // posts already handed to uploadExecutor still run.
                sendExecutor.shutdownNow();
                sendExecutor = null;
            }
            EventMessagePool.post(listener, callbackPrefix + ".cancel-called");
        }

        if (started && (eventPrefix + ".data").equals(name)) {

            // Input must be whole 160-byte frames; for example 3200 bytes give 20 frames, and a
            // length of 0 passes and sends an empty chunk.
            if (length % 160 != 0) {
                throw new Exception("bad length");
            }

            // 16000 Hz selects encode type 0x04, every other rate 0x00.
            boolean startBV = 16000 == sampleRate;
            int encodeType = startBV ? 0x04 : 0x00;

            ByteArrayOutputStream bao;

            int totalToDecode = length;
            int frameSize = pcmFrame.length;
            bao = new ByteArrayOutputStream();
            byte[] outBuffer = encodedBuffer;
            int pos = offset;
            while (pos < offset + totalToDecode) {

                System.arraycopy(data, pos, pcmFrame, 0, frameSize);

                // Only positive output lengths are written, so frames for which pcm2bv returns 0
                // or less add nothing.
                int len = encoder.pcm2bv(pcmFrame, frameSize, outBuffer, outBuffer.length, encodeType, false);
                if (len > 0 && bao != null) {
                    bao.write(outBuffer, 0, len);
                }
                pos += frameSize;
            }

            postAudio(extParams, bao.toByteArray(), segmentIndex, false);


        }

        // Stops data processing and forwards the first error to the listener, unless
        // endpointTimeout is set.
        if (errorEvent.equals(name) && !endpointTimeout) {
            started = false;
            if (!errorReported) {
                EventMessagePool.post(listener, callbackPrefix + ".error", jsonParams, data, offset, length);
                errorReported = true;
            }
        }
    }

    /**
     * 先瞄缓存，等到足够长，或者说最后一个空的包，一次性发送过去
     */
    void postAudio(HashMap<String, Object> extParams, byte[] encodedAudio, int segmentIndex, boolean last) throws Exception {

        // Buffers encoded audio and sends it once enough has built up or the segment ends; every
        // packet is tagged with params, the idx and the segment number.
        pendingAudio.write(encodedAudio);

        // For 16000 Hz this is 16000 * 2 / 1000 * 160 = 5120, so the threshold below is 640 bytes;
        // for 8000 Hz it is 2560 and 320.
        int pcm60msLen = sampleRate * 2 / 1000 * 160;
        if (packetCount == 0) {
        }

        int bvBuffer = pcm60msLen * 1 / 8; // encodeRatio=8

        // A last call always sends a packet, even when nothing is buffered.
        if (last || pendingAudio.size() >= bvBuffer) {

            ++packetCount;
            ByteArrayOutputStream baos;
            baos = new ByteArrayOutputStream();

            // Only the first packet of a segment carries the header; a rate other than 8000 or
            // 16000 throws here.
            if (packetCount == 1) {
                if (sampleRate == 8000) {
                    baos.write(HEADER_8K);
                } else if (sampleRate == 16000) {
                    baos.write(HEADER_16K);
                } else {
                    throw new Exception("bad sample: " + baos);
                }
            }

            baos.write(pendingAudio.toByteArray());
            byte[] body = baos.toByteArray();

            Map<String, String> urlParams = params;
            /**
             * 注意，idx最后一个包是 -n
             */
            urlParams.put("decoder-server.idx", "" + (last ? -1 : 1) * packetCount);
            JSONObject baiduParams = buildRequestBody(urlParams, packetCount);
            // glb must be present; segment 2 turns "abc" into "abc_s-2".
            baiduParams.put("glb", baiduParams.getString("glb")+"_s-" + segmentIndex);

            byte[] gzippedBaiduParams = gzip(baiduParams.toString().getBytes("utf-8"));
            gzippedBaiduParams[0] = 'u';
            gzippedBaiduParams[1] = '{';
            // Body layout: separator, gzipped JSON parameters, separator, audio, closing
            // separator; the boundary matches the Content-Type set in postAsync once the multipart
            // "--" prefix is added.
            byte[] separator = ("\r\n----BD**VR++LIB\r\n").getBytes();
            byte[] separatorEnd = ("\r\n----BD**VR++LIB--\r\n").getBytes();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(separator);
            data.write(gzippedBaiduParams);
            data.write(separator);
            data.write(body);
            data.write(separatorEnd);

            if (Log.isLoggable(LOG_TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                logger.info("post data:\n" + baiduParams.toString(4));
            }

            byte[] buffer = data.toByteArray();

            // No "headers" entry is set here, so postAsync finds no extra headers and sends only
            // Content-Type.
            JSONObject debugParams = new JSONObject();
            debugParams.put("post", "true");
            debugParams.put("debug-idx", packetCount);
            debugParams.put("debug-last", last);
            debugParams.put("debug-sample", sampleRate);
            debugParams.put("debug-bv-buffer", pendingAudio.size());
            postAsync(extParams, debugParams, buffer);
            // Reset after submitting; the packet bytes were already copied into buffer.
            pendingAudio.reset();
        }
    }

    /**
     * Treats |idx| == 1 as the first packet, which gets the full key set and the optional keys. A
     * missing required key throws IOException with no '#', so sendEvent reports it as code 7.
     */
    private JSONObject buildRequestBody(Map<String, String> baiduParams,
                                        int idx) throws Exception {
        JSONObject json = new JSONObject();

        // ptc must parse as an int, otherwise NumberFormatException aborts the packet.
        int netType = Integer.parseInt(getRequiredParam(baiduParams, "decoder-server.ptc"));

        boolean useDetailedSignature = false;

        if (netType == 305) useDetailedSignature = true;

        //第一个包携带所有参数
        String keys = (1 == Math.abs(idx)) ? (useDetailedSignature ? FULL_PARAM_KEYS_ALT : FULL_PARAM_KEYS) : BASE_PARAM_KEYS;

        String[] keyArray = keys.split(",");
        for (String key : keyArray) {
            key = key.trim();
            String val = getRequiredParam(baiduParams, "decoder-server." + key);
            json.put(key, val);
        }

        // 如果是第一个包，添加可选参数
        if (1 == Math.abs(idx)) {
            keyArray = OPTIONAL_PARAM_KEYS.split(",");
            for (String key : keyArray) {
                key = key.trim();
                Object val = baiduParams.get("decoder-server." + key);
                if (val != null) {
                    json.put(key, "" + val);
                }
            }
        }
        return json;
    }

    /**
     * Looks up one parameter and throws IOException naming the key when it is missing.
     */
    private String getRequiredParam(Map<String, String> baiduParams, String key) throws Exception {
        String val = baiduParams.get(key);
        if (val == null) {
            throw new IOException("Missing parameter " + key);
        }
        return val;
    }

    /**
     * 把上传异常作为 .self-error 事件发送
     */
    private void reportError(Exception e) {

        HashMap<String, Object> kv = new HashMap<String, Object>();
        if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            kv.put("desc", "#1, Network operation timed out." + e);
        } else if (e instanceof UnknownHostException || e instanceof IOException) {
            kv.put("desc", "#2, Other network related errors." + e);
        } else {
            kv.put("desc", "#7, No recognition result matched." + e);
        }
        String msg = (String) kv.get("desc");
        Matcher matcher = Pattern.compile(".*?#(\\d+)[\t]*,.+").matcher(msg);
        boolean find = matcher.find();
        kv.put("error", find ? matcher.group(1) : "7");
        EventMessagePool.post(this, errorEvent, new JSONObject(kv), null, 0, 0);
    }

    /**
     * Static and synchronized, so token requests from all instances run one at a time; connect and
     * read timeouts are 5 seconds each. The "\\A" delimiter makes next() return the whole response
     * as one token, and an empty body makes Scanner throw NoSuchElementException.
     */
    public static synchronized String httpGet(String url) throws Exception {
        try {
            URL url1 = new URL(url);
            URLConnection urlConnection = url1.openConnection();
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);

            Scanner scanner = new Scanner(urlConnection.getInputStream());
            scanner.useDelimiter("\\A");
            String data = (scanner.next());
            if (urlConnection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) urlConnection;
                http.disconnect();  // 每次disconnect时断开连接，实际是keep-alive的
            }
            return data;
        } catch (Exception e) {
            // 不记录查询参数，其中可能带有密钥
            int queryStart = url.indexOf('?');
            // Only the part before '?' is logged, because the query holds the client credentials.
            logger.info("request failed: " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
            throw e;
        }
    }

    /**
     * Runs in two stages: on sendExecutor it builds the target URL and headers, then it hands the
     * HTTP post and result handling to the shared uploadExecutor.
     */
    public void postAsync(final HashMap<String, Object> extParams, final JSONObject json, final byte[] body) {

        sendExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean post = Boolean.TRUE.toString().equalsIgnoreCase(json.optString("post"));

                    String postHeader = "" + json.optString("headers");

                    Uri uri = Uri.parse(postHeader);
                    // The URL is taken from decoder-server.url, then url, then DEFAULT_URL. The
                    // rebuilt URL always uses http and keeps only the IP, an explicit port
                    // (getPort is -1 when none is given) and the path, so any query string is
                    // dropped.
                    if (resolvedUrl == null) {
                        String url = params.get("decoder-server.url");
                        if (TextUtils.isEmpty(url)) {
                            url = params.get("url");
                        }
                        if (TextUtils.isEmpty(url)) {
                            url = DEFAULT_URL;
                        }

                        // set dns cache, 限定同一次会话同一个IP
                        URL dest = new URL(url);
                        InetAddress address = InetAddress.getByName(
                                dest.getHost());
                        String ip = address.getHostAddress();
                        URL resolvedDest = new URL("http://" + ip
                                + (dest.getPort() > 0 ? ":" + dest.getPort() : "")
                                + dest.getPath());
                        resolvedUrl = resolvedDest.toString();
                    }

                    final Map<String, String> headers = new HashMap<String, String>();

                    // Each name before a '=' in postHeader becomes a header whose value is read
                    // back from the same string as a URI query parameter.
                    Pattern pattern = Pattern.compile("([a-zA-Z0-9_-]*?)=");
                    Matcher matcher = pattern.matcher(postHeader);
                    while (matcher.find()) {
                        String key = matcher.group(1);
                        headers.put(key, uri.getQueryParameter(key));
                    }
                    headers.put("Content-Type", "multipart/form-data; boundary=--BD**VR++LIB");

                    if (lastRequestTime == null) {
                        lastRequestTime = System.currentTimeMillis();
                    }

                    if (uploadExecutor != null) {
                        uploadExecutor.submit(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    String res = httpClient.post(resolvedUrl, headers, body, true);

                                    // An err_no of -3002 makes this upload thread wait 1 second
                                    // before the reply is parsed.
                                    Matcher matcher1 = Pattern.compile("\"err_no\": ?(-?\\d{1,5})?").matcher(res);

                                    if (matcher1.find()) {
                                        String err = matcher1.group(1);
                                        if (err.contains("-3002")) {
                                            Thread.sleep(1000);
                                        }
                                    }
                                    if (Log.isLoggable(LOG_TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                                        logger.info("http res, " + json + ", " + res);
                                    }

                                    ResultTypes.ParseResult parsed = new ResultParser().parse(res);

                                    // A final result is always sent as data-called, but finish is
                                    // posted only once, and not when endpointTimeout is set or an
                                    // error was already reported.
                                    if (parsed instanceof ResultTypes.FinalResult) {

                                        JSONObject jsonResult = new JSONObject();
                                        Bundle best = ResultParser.toBundle(parsed);
                                        ArrayList<String> result
                                                = best.getStringArrayList("results_recognition");

                                        jsonResult.put("results_recognition", new JSONArray(result));
                                        jsonResult.put("type", "finish");
                                        jsonResult.put("origin_result", new JSONObject(res));
                                        jsonResult.put("error", 0);

                                        // begin, end and sentence-id from the triggering event are
                                        // copied into the result.
                                        for (Map.Entry<String, Object> entry : extParams.entrySet()) {
                                            jsonResult.put(entry.getKey(), entry.getValue());
                                        }
                                        EventMessagePool.post(listener, callbackPrefix + ".data-called", jsonResult, null, 0, 0);

                                        if (!errorReported && !endpointTimeout) {
                                            EventMessagePool.post(listener, callbackPrefix + ".finish", jsonResult, null, 0, 0);
                                            errorReported = true;
                                        }
                                    } else if (parsed instanceof ResultTypes.PartialResult) {

                                        Bundle best = ResultParser.toBundle(parsed);
                                        ArrayList<String> result
                                                = best.getStringArrayList("results_recognition");
                                        HashMap<String, Object> kv = new HashMap<String, Object>();
                                        kv.put("results_recognition", new JSONArray(result));
                                        kv.put("type", "partial");

                                        kv.put("origin_result", new JSONObject(res));
                                        kv.put("error", 0);
                                        kv.putAll(extParams);

                                        EventMessagePool.post(listener, callbackPrefix + ".data-called", new JSONObject(kv), null, 0, 0);
                                    }
                                } catch (Exception e) {
                                    if (Log.isLoggable(LOG_TAG, Log.DEBUG) || logger.isLoggable(Level.ALL)) {
                                        logger.log(Level.WARNING, "", e);
                                    }
                                    reportError(e);
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportError(e);
                }
            }
        });
    }

    /**
     * finish writes the gzip trailer into bos before the bytes are read; on an exception the stack
     * trace is printed and null is returned.
     */
    private static byte[] gzip(byte[] data) {

        byte[] b = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            gzip.finish(); // 会向buffer刷新
            gzip.close();
            b = bos.toByteArray();
            bos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(sendExecutor != null) {
            sendExecutor.shutdownNow();
            sendExecutor = null;
        }
    }
}
