/*
 * Declares the methods that JniProxyFactory.createEasrNativeEngine serves through a proxy, where
 * each call is matched by name and exact parameter types to a static easrNativeJni method. The
 * proxy runs that method while holding both the easrNativeJni and JniProxyFactory class locks, so
 * calls through this interface never overlap with each other or with EasrEngine calls. Many
 * overloads share the name a and differ only in parameter types; the lookup uses those types, so
 * each overload maps to its own easrNativeJni method. Results come back as int codes, strings or
 * booleans.
 */
package com.baidu.speech.easr;

import android.content.Context;

// Method names are resolved by reflection against easrNativeJni and must match its methods.
public interface EasrNativeEngine {
    /**
     * Zero means success and the listed failures are negative; the proxy casts whatever
     * easrNativeJni returns to the declared return type, so a differing return type there fails
     * with ClassCastException.
     */
    int RESULT_OK = 0;
    int RESULT_BASE = 1000;
    int RESULT_ERROR = -1;
    int RESULT_ERROR_PARAM = -2;
    int RESULT_ERROR_STATE = -3;
    int RESULT_ERROR_RESOURCE = -4;
    int RESULT_ERROR_AUDIO = -5;
    int RESULT_ERROR_NETWORK = -6;
    int RESULT_ERROR_LICENSE = -7;
    int RESULT_ERROR_TIMEOUT = -10;

    int a(Context context, String first, String second, String third, String fourth);

    int a();

    int a(String name);

    /**
     * Byte arrays show up in the proxy's log only as their length, for example "bytes-512", never
     * as their contents.
     */
    int a(Context context, String first, String second, byte[] data, int length, byte[] extra, String last);

    int a(int value);

    int a(String first, String second, String third, int value);

    int a(String first, String second, String third, String fourth);

    int a(boolean enabled);

    int a(String first, String second, String third, String fourth, boolean flag);

    /**
     * Short sample arrays are logged only by length, such as "short-320", so audio never enters
     * the log text.
     */
    int a(short[] input, short[] output, int length, String name);

    int a(short[] input, short[] output, int length, boolean flag, short[] buffer);

    int b();

    String a(String first, String second);

    String a(short[] samples, int length, boolean flag);

    /**
     * For byte[][] arguments the log decodes each chunk as UTF-8 text, but a chunk whose first
     * bytes, up to ten of them, are all zero is shown as "-".
     */
    int a(byte[] data, int length, byte[][] chunks, int count, boolean flag);

    int a(short[] samples, int length, byte[] output, boolean flag);

    int a(short[] samples, int length, byte[][] chunks, int count, boolean flag);

    String b(int id, short[] samples, int length, boolean flag);

    int a(int id, short[] samples, int length, boolean flag);

    String b(short[] samples, int length, boolean flag);

    int a(int id, short[] samples, int length, byte[][] chunks, int count, boolean flag);

    int c(int id, short[] samples, int length, boolean flag);

    String d(int index);

    int c();

    int a(String name, int value);

    int b(String first, String second);

    int b(String name, int value);

    boolean b(String name);

    String i(String name);

    int d();

    int a(int first, int second, float value);

    int b(int value);

    int e();

    int a(String first, String second, int value);

    int b(String first, String second, int value);

    int c(String name);

    int f();

    int a(int first, int second, int third, double value);

    int a(int first, int second, int third);

    int a(int id, float first, float second);

    int c(int value);

    int a(String first, String second, boolean flag);

    int a(String name, byte[][] chunks, int count);

    int g();

    boolean k();

    int e(String name);

    int a(int id, float value);

    int h();

    int i();

    int a(int id, String value);

    int e(int value);

    int a(int id, byte[][] chunks, int count);

    int j();

    int a(int id, boolean flag);

    int l();

    /**
     * The proxy logs at most the first 20 ints of values, so a 50-element array appears as
     * "int-50-" followed by 20 numbers.
     */
    int a(int[] values, int length);

    boolean d(String name);

    int a(short[] first, short[] second, short[] output, int length);

    int f(String name);

    int f(int value);

    int g(String name);

    int m();

    int n();

    int o();

    int g(int value);

    int h(String name);

    /**
     * The names KwsEventManager, EasrVad and AuthEasrHelper call. easrNativeJni declares each of
     * them with the same parameter types.
     */
    boolean isReady();

    int init(Context context, String appId, String cuid, String stat, String licensePath);

    int initWithModel(Context context, String appId, String cuid, byte[] license, int licenseLength, byte[] digest, String logDir);

    int setIntParam(int key, int value);

    int configure(String grammar, String resFile, String extra, int mode);

    int setIntArray(int[] values, int length);

    int processShorts(short[] samples, int length, byte[] output, boolean last);

    int getCount();

    int setIntFloatParam(int id, int key, float value);

    int setNamedIntValue(String name, int value);

    String recognizeToString(short[] samples, int length, boolean last);

    String recognizeToTextOnly(short[] samples, int length, boolean last);

    int getLength();

    int getStatus();
}
