/*
 * Drives a native speech/silence engine through the VadDetector contract. Each chunk is fed to the
 * engine, and the engine's status is reduced to silent (0) or speech (1). The change between the
 * previous and current status sets begin and end positions, measured against a running total.
 * These positions are returned as an spSt/spEd query string, with -1 meaning none, which
 * VoiceActivityDetector parses to emit begin, data and end events.
 */
package com.baidu.speech;

import android.content.Context;
import android.util.Log;

import com.baidu.voicerecognition.android.VoiceEngine;
import com.baidu.voicerecognition.android.VoiceEngine.EngineSession;

import org.json.JSONObject;

/**
 * MfeVoiceActivityDetector
 *
 */
public class MfeVad extends VoiceActivityDetector {

    static {
        try {
            System.loadLibrary("BDVoiceRecognitionClient_MFE_V1_s2");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    static class MfeDetector implements VoiceActivityDetector.VadDetector {

        private final EngineSession engine = VoiceEngine.create(1);
        private final int SAMPLE_RATE = 16000;
        private static final byte[] SCRATCH_BUFFER = new byte[32 * 1024];
        /**
         * A running position advanced after every detect call; the begin and end positions are
         * taken from it.
         */
        private int totalSamples = 0;
        private int speechBeginSample = 0;
        private int speechEndSample = 0;

        public MfeDetector(Context context) {}

        @Override
        public int initialize(Context context, JSONObject params) throws Exception {
            this.engine.reset();
            // Flat key/value pairs: each even index holds a key and the following odd index holds
            // its value, and all pairs are applied in order before init.
            int[] conf = new int[]{1, 250, 2, 1875, 3, 10, 4, 5, 8, 0, 10, 1, 13, 16000, 14, 4, 16, 5, 21, 1};
            for (int i = 0; i < conf.length; i += 2) {
                int key = conf[i];
                int val = conf[i + 1];
                this.engine.setParam(key, val);
            }
            int err = this.engine.init();
            // A non-zero init code aborts start, and VoiceActivityDetector reports the exception
            // as an error event.
            if (err != 0) {
                throw new Exception("mfe init error " + err);
            }
            return 0;
        }


        /**
         * The status from the previous call. It starts as silent, so the first chunk containing
         * speech counts as a begin.
         */
        int lastStatus = 0;
        @Override
        public String detect(short[] data, int length, boolean detectfinal) throws Exception {
            this.engine.feed(data, length);

            int rDetect = this.engine.getStatus();
            LOGGER.info("mfe rDetect = " + rDetect);
            // Drains the engine's result into a scratch buffer whose contents are not read
            // afterwards.
            this.engine.readResult(SCRATCH_BUFFER, SCRATCH_BUFFER.length);

            int curStatus = 0;
            // Any status other than 0 or 1 counts as silent and also triggers the
            // re-initialisation below.
            if (rDetect == 0 || rDetect == 1) {
                curStatus = rDetect;
            }

            LOGGER.info("mfe rDetect = " + rDetect + ", curStatus = " + curStatus);
            if (rDetect > 1 || rDetect < 0) {
                LOGGER.info("mfe re-init ");
                this.engine.reset();
                this.engine.init();
            }

            // Silence followed by silence clears both positions to -1, so the caller sees no
            // speech.
            if (lastStatus == 0 && curStatus == 0) {
                speechBeginSample = -1;
                speechEndSample = -1;
            } else if (lastStatus == 0 && curStatus == 1) {
                // Moves back 600 from the current total, floored at 0, so audio just before
                // detection is included: a total of 800 gives 200, and a total of 400 gives 0.
                speechBeginSample = Math.max(0, totalSamples - 300 * 2);
            } else if (lastStatus == 1 && curStatus == 0) {
                // Only the end is set here. The begin from the speech start is kept, so the caller
                // sees both positions and emits end.
                speechEndSample = totalSamples;
            } else if (lastStatus == 1 && curStatus == 1) {

            } else {
                throw new Exception("vad error");
            }

            // Advances after the positions are set, so the positions refer to the total before
            // this chunk. For example, 1600 samples add 50.
            totalSamples += Math.max(0, length / 32);
            lastStatus = curStatus;

            long spEd = speechEndSample;

            // pauseSpEd is always left empty; the caller reads only spSt and spEd.
            String ret = String.format("spSt=%s&spEd=%s&pauseSpEd=", speechBeginSample, speechEndSample, speechEndSample);
            Log.d("mfe", "---- ret " + ret);
            return ret;
        }

        @Override
        public String detectFinal(short[] data, int length, boolean detectfinal) throws Exception {
            // VoiceActivityDetector calls this variant, and it behaves exactly like detect.
            return this.detect(data, length, detectfinal);
        }


        @Override
        public int release() {
            this.engine.reset();
            // Unlike reset, release also re-initialises the engine, leaving it ready for new
            // audio.
            this.engine.init();
            return 0;
        }

        @Override
        public int reset() {
            this.engine.reset();
            return 0;
        }
    }

    MfeVad(Context context) {
        this(context, "vad", "vad");
    }

    MfeVad(Context context, String name) {
        this(context, name, name);
    }

    MfeVad(Context context, String instanceName, String eventPrefix) {
        super(context, instanceName, eventPrefix, new MfeDetector(context));
    }
}
