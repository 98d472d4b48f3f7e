// Stand-in for the Baidu speech SDK's com.baidu.voicerecognition.android.VoiceEngine (vendor SDK,
// not served): sessions of the MFE voice-activity engine in Baidu's native library, which is not
// here. A session answers as with the library missing: init() fails (-1) and nothing is detected.
package com.baidu.voicerecognition.android;

public class VoiceEngine {

    public static EngineSession create(int type) {
        return new EngineSession();
    }

    public static class EngineSession {

        public int reset() {
            return 0;
        }

        public int setParam(int key, int value) {
            return -1;
        }

        public int init() {
            return -1;
        }

        public int feed(short[] samples, int length) {
            return -1;
        }

        public int getStatus() {
            return -1;
        }

        public int readResult(byte[] buffer, int length) {
            return 0;
        }
    }
}
