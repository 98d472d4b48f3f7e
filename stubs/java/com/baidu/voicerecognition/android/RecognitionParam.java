// Stand-in for the Baidu speech SDK's com.baidu.voicerecognition.android.RecognitionParam (vendor
// SDK, not served): the marker of engine parameter values.
package com.baidu.voicerecognition.android;

public interface RecognitionParam {
}
