// Stand-in for the Baidu speech SDK's com.baidu.speech.easr.easrNativeJni (vendor SDK, not served):
// the JNI entry points of the offline engine (licence check, keyword spotting, wake-up, VAD) in
// Baidu's native library, which is not here. Every call answers as that library does when it is
// missing: isAvailable() false, isReady() false, the licence calls refuse (RESULT_ERROR_LICENSE,
// no licence file is written), every other engine call fails (RESULT_ERROR) and recognizes nothing.
package com.baidu.speech.easr;

import android.content.Context;

public class easrNativeJni {

    public static boolean isAvailable() {
        return false;
    }

    public static int SetSampleRateMode(int mode) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int WakeUpFree() {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int WakeUpInitial(String words, String resFile, int mode) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int WakeUpDecodeByte(byte[] data, int length, byte[][] words, int count, boolean last) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static boolean isReady() {
        return false;
    }

    public static int init(Context context, String appId, String cuid, String stat, String licensePath) {
        return EasrNativeEngine.RESULT_ERROR_LICENSE;
    }

    public static int initWithModel(Context context, String appId, String cuid, byte[] license, int licenseLength, byte[] digest, String logDir) {
        return EasrNativeEngine.RESULT_ERROR_LICENSE;
    }

    public static int setIntParam(int key, int value) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int configure(String grammar, String resFile, String extra, int mode) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int setIntArray(int[] values, int length) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int processShorts(short[] samples, int length, byte[] output, boolean last) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int getCount() {
        return 0;
    }

    public static int setIntFloatParam(int id, int key, float value) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int setNamedIntValue(String name, int value) {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static String recognizeToString(short[] samples, int length, boolean last) {
        return "";
    }

    public static String recognizeToTextOnly(short[] samples, int length, boolean last) {
        return "";
    }

    public static int getLength() {
        return EasrNativeEngine.RESULT_ERROR;
    }

    public static int getStatus() {
        return EasrNativeEngine.RESULT_ERROR;
    }
}
