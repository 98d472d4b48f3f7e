/*
 * Holds recognizer settings as mutable fields with preset defaults, plus integer error and code
 * constants. applyDefaults replaces a null appKey, secretKey, grammarPath or slotData with an
 * empty string and leaves every other field as it is, so after it runs those four can be read
 * without null checks.
 */
package com.baidu.speech.easr;

import org.json.JSONObject;

public class RecognizerConfig {
    public String appKey = null;
    public String secretKey = null;
    public String grammarPath = null;
    public JSONObject extraParams = null;
    /**
     * The default is a one-element array holding 20000, the same value as CODE_GENERIC.
     */
    public int[] resultTypes = new int[]{20000};
    /**
     * Fields without a modifier can be set only from code in com.baidu.speech.easr.
     */
    int vadMode = 1;
    int channelCount = 3;
    int sampleRate = 16000;
    float recognizeTimeout = 12.0F;
    float rejectThreshold = 1.6F;
    int language = 1;
    String slotData = null;
    int pitchMode = 1;
    int noiseMode = 0;
    int enableVad = 1;
    int enableSlot = 0;
    int enableNgram = 0;
    int resultLimit = 5;
    public int resultFormat = 1;
    public int resultMode = 0;
    /**
     * Stays null unless it is assigned, because applyDefaults does not fill it.
     */
    public int[] sampleRates;
    public static final int ERROR_INIT_FAILED = 10001;
    public static final int ERROR_NOT_INITIALIZED = 10002;
    public static final int ERROR_INVALID_PARAM = 10003;
    public static final int ERROR_BUSY = 10004;
    public static final int ERROR_AUDIO = 10005;
    public static final int ERROR_NETWORK = 10006;
    public static final int ERROR_TIMEOUT = 10007;
    public static final int ERROR_RESOURCE = 10008;
    public static final int ERROR_LICENSE = 10009;
    public static final int ERROR_MODEL_LOAD = 10052;
    public static final int ERROR_GRAMMAR = 10053;
    public static final int ERROR_SLOT = 10054;
    public static final int ERROR_VAD = 10055;
    public static final int ERROR_DECODE = 10056;
    public static final int ERROR_ENCODE = 10057;
    public static final int ERROR_RECOGNIZE = 10058;
    public static final int ERROR_UNKNOWN_STATE = 10060;
    public static final int CODE_GENERIC = 20000;
    public static final int CODE_SDK_BASE = 100000;
    public static final int CODE_ENGINE_BASE = 100014;
    public static final int CODE_ENGINE_CHECK = 100016;
    public static final int CODE_ENGINE_RESOURCE = 100018;
    public static final int CODE_ENGINE_LICENSE = 100019;
    public static final int CODE_ENGINE_AUDIO = 100020;
    public static final int CODE_ENGINE_NETWORK = 100021;

    public RecognizerConfig() {
    }

    /**
     * Repeated calls change nothing after the first, and extraParams and sampleRates can still be
     * null afterwards.
     */
    public void applyDefaults() {
        if (this.appKey == null) {
            this.appKey = "";
        }

        if (this.secretKey == null) {
            this.secretKey = "";
        }

        if (this.grammarPath == null) {
            this.grammarPath = "";
        }

        if (this.slotData == null) {
            this.slotData = "";
        }

    }
}
