/*
 * Turns a stream of 16-bit little-endian audio chunks into sentence events, using a pluggable
 * VadDetector. Control events named start, stop, cancel and data arrive through sendEvent. start
 * validates the timeouts and initialises the detector, and each data chunk is converted to samples
 * and classified. Each classification moves the instance between silence, speech and end of
 * speech, emitting begin, data and end events tagged with a sentence id. Recent silent chunks are
 * buffered so that the audio just before a begin follows it, and two counters enforce a no-speech
 * timeout before the first sentence and a finish timeout after one.
 */
package com.baidu.speech;

import android.content.Context;
import android.net.Uri;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 对录音数据做语音端点检测, 并产生相应消息
 */
public class VoiceActivityDetector implements EventChannel {
    private final VadDetector detector;
    private static final String TAG = "vad";
    protected static final Logger LOGGER = Logger.getLogger(TAG);
    private EventManager listener;
    /**
     * Holds the 12 most recent silent chunks, which are replayed as data when speech begins and
     * dropped when a sentence ends.
     */
    private LinkedList<byte[]> pendingFrames = new LinkedList<byte[]>();

    private static final int DEFAULT_BEGIN_TIMEOUT = 8000;
    private static final int DEFAULT_ENDPOINT_TIMEOUT = 8000;
    private static final int DEFAULT_OFFSET = 0;

    private String instanceName;
    private String eventPrefix;
    private int beginTimeout = DEFAULT_BEGIN_TIMEOUT;
    private int endTimeout = DEFAULT_ENDPOINT_TIMEOUT;
    /**
     * Silence counted before any sentence has begun, compared against beginTimeout.
     */
    private int silenceMillis = DEFAULT_OFFSET;
    /**
     * Silence counted once a sentence has begun; any speech result resets it, and it is compared
     * against endTimeout.
     */
    private int elapsedMillis = DEFAULT_OFFSET;

    private int sentenceId = 0;
    private boolean speechStarted;
    private boolean speechEnded;
    private boolean accepting;
    /**
     * Static, so this flag is shared by every instance in the process rather than held per
     * detector.
     */
    private static volatile boolean modelInited;
    private Context context;

    private static final byte[] SCRATCH_BUFFER = new byte[32 * 1024];

    VoiceActivityDetector(Context context, String name, VadDetector detector) {
        this(context, name, name, detector);
    }

    VoiceActivityDetector(Context context,
                          String instanceName,
                          String eventPrefix,
                          VadDetector detector) {
        this.context = context;
        this.instanceName = instanceName;
        this.eventPrefix = eventPrefix;
        this.detector = detector;
    }

    VoiceActivityDetector(Context context, VadDetector detector) {
        this(context, TAG, TAG, detector);
    }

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
    public void sendEvent(final String name, String params, byte[] data, int offset, int length) {
        try {
            // Any parse or dispatch failure, including the "#6" no-speech timeout, ends up in the
            // catch below.
            JSONObject json = new JSONObject(params);
            dispatchEvent(name, json, data, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
            EventMessagePool.post(listener, eventPrefix + ".error", new JSONObject(new HashMap() {
                {
                    String desc = "" + e;
                    // Extracts the code after # from the exception text: "java.lang.Exception: #6,
                    // No speech input." gives error 6, and text without that form gives 7.
                    Pattern p = Pattern.compile(".*?#(\\d+)[\t]*,.+");
                    Matcher m = p.matcher(desc);
                    put("error", m.find() ? m.group(1) : "7");
                    put("desc", desc);
                }
            }).toString(), data, offset, length);
        }
    }


    public void dispatchEvent(String name, JSONObject params,
                              byte[] data, int offset, int length) throws Exception {
        // Names are matched by substring once bare names get the instance prefix, so each branch
        // below runs whenever its keyword appears anywhere in the name.
        if (!name.contains(".")) {
            name = instanceName + "." + name;
        }
        if (name.contains("start")) {
            EventMessagePool.post(listener, eventPrefix + ".start-calling");

            this.beginTimeout = params.optInt("vad.beginpoint-timeout", DEFAULT_BEGIN_TIMEOUT);
            // The begin timeout must lie within 2000..60000 ms. The end timeout has only an upper
            // bound of 8000, and a value of 0 disables both timeout checks in processAudio.
            if (this.beginTimeout < 2000) {
                throw new Exception("bad begin point");
            }
            if (this.beginTimeout > 60000) {
                throw new Exception("begin point too large");
            }
            this.endTimeout = params.optInt("vad.endpoint-timeout", DEFAULT_ENDPOINT_TIMEOUT);
            if (this.endTimeout > 8000) {
                throw new Exception("endpoint too large");
            }
            this.elapsedMillis = DEFAULT_OFFSET;
            this.silenceMillis = DEFAULT_OFFSET;
            // The counters are cleared and the detector reset before initialize runs. modelInited
            // stays false until initialize returns 0, so data arriving in the meantime is skipped.
            this.detector.reset();
            modelInited = false;
            int ret = this.detector.initialize(context, params);
            if (ret != 0) {
                throw new Exception("AudioSegInitial=" + ret);
            }
            modelInited = true;
            this.accepting = true;
            EventMessagePool.post(listener, eventPrefix + ".start-called");
        }
        if (name.contains("stop")) {
            // A sentence still open when stop arrives is closed with an end event that carries no
            // positions.
            if (speechStarted && !speechEnded) {
                Map<String, Object> extras = new HashMap<String, Object>();
                EventMessagePool.post(listener, eventPrefix + ".end", new JSONObject(extras), data, offset, length);
                speechEnded = true;
            }
            EventMessagePool.post(listener, eventPrefix + ".stop-calling");
            detector.reset();
            modelInited = false;
            accepting = false;
            EventMessagePool.post(listener, eventPrefix + ".stop-called");

            // Adding an hour pushes the counter past any allowed endTimeout, so the empty final
            // call below posts finish, unless the detector's reply resets the counter to 0.
            elapsedMillis += 1000 * 60 * 60;
            processAudio(new byte[0], 0, 0, true);
        }
        if (name.contains("cancel")) {
            EventMessagePool.post(listener, eventPrefix + ".cancel-calling");
            detector.reset();
            modelInited = false;
            accepting = false;
            EventMessagePool.post(listener, eventPrefix + ".cancel-called");
        }
        if (name.contains("data")) {
            // Data arriving before start, after stop or cancel, or after a timeout is logged and
            // dropped.
            if (!accepting) {
                LOGGER.warning(String.format("mAccept=%s, skip message %s", name, params));
            } else if (!modelInited) {
                LOGGER.warning(String.format("mModelVadInited=%s, skip message %s", modelInited, name + ", " + params));
            } else {
                processAudio(data, offset, length, false);
            }
        }
    }

    private void processAudio(byte[] data, int offset, int length, boolean detectAll) throws Exception {
        // The copy keeps the bytes for later events, and an odd trailing byte is left out of the
        // samples.
        byte[] frame = Arrays.copyOfRange(data, offset, offset + length);
        short[] sData = new short[length / 2];
        ByteBuffer.wrap(data, offset, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sData, 0, sData.length);
        String detectResult = this.detector.detectFinal(sData, sData.length, detectAll);
        // The detector's reply is read as a URL query, so spSt and spEd must be present and
        // numeric or parsing throws.
        Uri uri = Uri.parse("http://localhost/?" + detectResult);
        long spSt = Long.parseLong(uri.getQueryParameter("spSt"));
        long spEd = Long.parseLong(uri.getQueryParameter("spEd"));
        // A value of -4 from the detector is treated the same as no begin.
        if (spSt == -4) spSt = -1;

        if (spSt == -1 && spEd == -1) {
            pendingFrames.add(frame);

            // Keeps only the newest 12 chunks; with 3200-byte chunks at 16000 Hz, that is 1.2 s of
            // audio before the begin.
            while (pendingFrames.size() > 12) {
                pendingFrames.removeFirst();
            }

            if (sentenceId > 0) { // already has sentence, elapsed timeout: endpoint
                // Each byte length is divided by 36, so a 3200-byte chunk adds 88.
                elapsedMillis += length / 36;
            } else if (sentenceId == 0) { // haven't has sentence: begin timeout
                silenceMillis += length / 36;
            }
        } else if (spSt > -1 && spEd == -1) {
            elapsedMillis = 0;
            // begin
            if (!speechStarted) {
                // On the first speech chunk of a sentence, begin carries this chunk, the buffered
                // silence follows as data with the same id, and only then is the id incremented.
                // For the first sentence this gives begin with id 0, buffered data with id 0, and
                // this chunk as data with id 1.
                Map<String, Object> extras = new HashMap<String, Object>();
                extras.put("sentence-id", sentenceId);
                EventMessagePool.post(listener, eventPrefix + ".begin", new JSONObject(extras), frame, 0, frame.length);
                while (pendingFrames.size() > 0) {
                    byte[] last = pendingFrames.removeFirst();
                    extras = new HashMap<String, Object>();
                    extras.put("sentence-id", sentenceId);
                    EventMessagePool.post(listener, eventPrefix + ".data", new JSONObject(extras), last, 0, last.length);
                }
                sentenceId++;
                speechStarted = true;
            }
            // Every speech chunk, including the first, is sent as data with the current id.
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("sentence-id", sentenceId);
            EventMessagePool.post(listener, eventPrefix + ".data", new JSONObject(extras), frame, 0, frame.length);
        } else if (spSt > -1 && spEd > -1) {
            elapsedMillis = 0;
            // end
            if (!speechEnded) {
                // Posted once per sentence, carrying the begin and end positions from the
                // detector.
                Map<String, Object> extras = new HashMap<String, Object>();
                extras.put("sentence-id", sentenceId);
                extras.put("begin", spSt);
                extras.put("end", spEd);
                EventMessagePool.post(listener, eventPrefix + ".end", new JSONObject(extras), data, offset, length);
                speechEnded = true;
            }
            pendingFrames.clear();

            // Clearing both flags lets the next speech result open a new sentence.
            speechStarted = false;
            speechEnded = false;
        }

        // With the default 8000 ms and 3200-byte chunks, the 91st silent chunk before any sentence
        // brings the count to 8008. That raises the "#6" error, which sendEvent reports with error
        // 6.
        if (silenceMillis > beginTimeout && endTimeout != 0) {
            this.accepting = false;
            throw new Exception("#6, No speech input.");
        }

        // After a sentence, with endTimeout 8000 and 3200-byte chunks, 80 silent chunks give 7040.
        // Since 8040 > 8000, finish is posted and data stops being accepted.
        if (elapsedMillis > 0 && elapsedMillis + 1000 > endTimeout && endTimeout != 0) {
            EventMessagePool.post(listener, eventPrefix + ".finish", new JSONObject(), null, 0, 0);
            accepting = false;
        }
    }

    interface VadDetector {

        /**
         * Must return 0 on success; any other value makes start fail.
         */
        int initialize(Context context, JSONObject params) throws Exception;

        String detect(short[] data, int length, boolean detectfinal) throws Exception;

        /**
         * Must return a query string with numeric spSt and spEd values, where -1 means no
         * position.
         */
        String detectFinal(short[] data, int length, boolean detectfinal) throws Exception;

        int release();

        int reset();
    }
}
