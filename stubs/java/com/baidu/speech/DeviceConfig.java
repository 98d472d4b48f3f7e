// Stand-in for the Baidu speech SDK's com.baidu.speech.DeviceConfig (vendor SDK, not served): the
// device values the recognizer sends with each request.
package com.baidu.speech;

import android.os.Build;

import com.baidu.voicerecognition.android.DeviceIdUtil;

class DeviceConfig {

    static int getSampleRate(CoreUtils context) {
        return 16000;
    }

    static String getAppName(CoreUtils context) {
        return context.getPackageName();
    }

    static String getPfm(CoreUtils context) {
        return "android\t" + Build.MODEL + "\t" + Build.VERSION.SDK_INT;
    }

    static String getUid(CoreUtils context) {
        return DeviceIdUtil.getDeviceId(context);
    }

    static String getVersion(CoreUtils context) {
        return "stand-in";
    }
}
