/*
 * Carries one parameter value as an int, float or string; each constructor sets one field and
 * leaves the others at -1, -1.0 or an empty string.
 */
package com.baidu.speech.easr;

import com.baidu.voicerecognition.android.RecognitionParam;

public class ParamValue implements RecognitionParam {
    public int intValue = -1;
    public float floatValue = -1.0F;
    public String stringValue = "";

    public ParamValue(int value) {
        this.intValue = value;
    }

    public ParamValue(float value) {
        this.floatValue = value;
    }

    public ParamValue(String value) {
        this.stringValue = value;
    }
}
