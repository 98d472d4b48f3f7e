/*
 * Adapts one shared native engine to the VadDetector contract so that VoiceActivityDetector can
 * drive it. Construction fails at once when the native library is unavailable. initialize loads a
 * resource file and an end-frame setting, and each audio chunk is passed straight to the engine,
 * whose reply string is returned unchanged.
 */
package com.baidu.speech;

import android.content.Context;

import com.baidu.speech.easr.EasrNativeEngine;
import com.baidu.speech.easr.JniProxyFactory;
import com.baidu.speech.easr.easrNativeJni;

import org.json.JSONObject;

/**
 * EasrVoiceActivityDetector
 *
 */
public class EasrVad extends VoiceActivityDetector {

    static class EasrDetector implements VoiceActivityDetector.VadDetector {

        /**
         * Static, so every EasrDetector, and therefore every EasrVad, shares one engine and its
         * settings.
         */
        private static final EasrNativeEngine engine = JniProxyFactory.createEasrNativeEngine();

        public EasrDetector(Context context) {
            if (!easrNativeJni.isAvailable()) {
                throw new UnsupportedOperationException("easr not found!");
            }
        }

        @Override
        public int initialize(Context context, JSONObject params) {
            // The lookup order is vad.res-file, then res-file, then a file in the app's native
            // library directory.
            String soFile = params.optString("vad.res-file", params.optString("res-file", String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir, "libbd_easr_s1_merge_normal_20151216.dat.so")));
            // Defaults to 0.3 when vad.end-frame is absent, and the same value is written under
            // two parameter keys.
            float endtime = (float) params.optDouble("vad.end-frame", 0.3f);
            engine.setIntFloatParam(1, 1, endtime);
            engine.setIntFloatParam(1, 3, endtime);
            // This result becomes initialize's return value, and VoiceActivityDetector treats
            // anything but 0 as a start failure.
            return engine.setNamedIntValue(soFile, 0);
        }


        @Override
        public String detect(short[] data, int length, boolean detectfinal) {
            return engine.recognizeToString(data, length, detectfinal);
        }

        @Override
        public String detectFinal(short[] data, int length, boolean detectfinal) throws Exception {
            // VoiceActivityDetector makes this call for every chunk, so the returned string must
            // carry spSt and spEd query parameters.
            return engine.recognizeToTextOnly(data, length, detectfinal);
        }


        @Override
        public int release() {
            return engine.getLength();
        }

        @Override
        public int reset() {
            return engine.getStatus();
        }
    }

    EasrVad(Context context) {
        // The default instance name and event prefix are both vad.
        this(context, "vad", "vad");
    }

    EasrVad(Context context, String name) {
        this(context, name, name);
    }

    EasrVad(Context context, String instanceName, String eventPrefix) {
        super(context, instanceName, eventPrefix, new EasrDetector(context));
    }
}
