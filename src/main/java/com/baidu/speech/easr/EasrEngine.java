/*
 * Declares the call surface that JniProxyFactory.createEasrEngine implements with a dynamic proxy,
 * so no class implements it directly and each call reaches a static easrJni method with the same
 * name and parameter types. The constants are plain integer and string values grouped by the
 * PARAM_, KIND_, SLOT_ and STATE_ prefixes.
 */
package com.baidu.speech.easr;

// Method names are resolved by reflection against easrJni and must match its methods.
public interface EasrEngine {
    int PARAM_J = 0;
    int PARAM_H = 7;
    int PARAM_I = 8;
    int PARAM_K = 9;
    int PARAM_L = 10;
    int PARAM_M = 11;
    int PARAM_N = 12;
    int PARAM_O = 13;
    int PARAM_P = 14;
    int PARAM_Q = 16;
    int PARAM_R = 18;
    int PARAM_S = 19;
    int PARAM_T = 20;
    int PARAM_U = 21;
    /**
     * PARAM_A to PARAM_G reuse the values 7 to 13 already held by PARAM_H, PARAM_I and PARAM_K to
     * PARAM_O, so a switch mixing both groups would not compile with duplicate case labels.
     */
    int PARAM_A = 7;
    int PARAM_B = 8;
    int PARAM_C = 9;
    int PARAM_D = 10;
    int PARAM_E = 11;
    int PARAM_F = 12;
    int PARAM_G = 13;
    int KIND_A = 0;
    int KIND_B = 1;
    int KIND_C = 2;
    int KIND_D = 3;
    int KIND_E = 4;
    int KIND_F = 5;
    int KIND_G = 6;
    int KIND_H = 7;
    int KIND_I = 8;
    int KIND_J = 9;
    int KIND_K = 10;
    int KIND_L = 11;
    int KIND_M = 12;
    int KIND_N = 13;
    int KIND_O = 14;
    int KIND_P = 15;
    int KIND_Q = 16;
    String SLOT_NAME = "name";
    String SLOT_SONG = "song";
    String SLOT_ARTIST = "artist";
    String SLOT_APP = "app";
    String SLOT_USERCOMMAND = "usercommand";
    String NGRAM_LOOP_CORE = "$ngram_LM_LOOP_CORE";
    String NAVI_NGRAM_LOOP_CORE = "$navi_ngram_LM_LOOP_CORE";
    int STATE_T = 0;
    int STATE_U = 1;
    int STATE_V = 2;
    int STATE_W = 3;
    int STATE_X = 4;
    int STATE_Y = 5;
    int STATE_Z = 6;

    int a(int[] values, int length);

    int a(int paramId, ParamValue value);

    int a(String name, String value);

    int b();

    int b(String name, String value);

    int c(String name, String value);

    /**
     * The two overloads differ only by the flags parameter, and the proxy looks methods up by
     * exact parameter types, so each one reaches a separate easrJni method.
     */
    int a(short[] samples, int offset, int length);

    int a(short[] samples, int offset, int length, int flags);

    int c();

    String d();

    int e();

    int f();

    void a();

    int g();
}
