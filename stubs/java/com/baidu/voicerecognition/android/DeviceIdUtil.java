// Stand-in for the Baidu speech SDK's com.baidu.voicerecognition.android.DeviceIdUtil (vendor SDK,
// not served): an id of this device, from Settings.Secure.ANDROID_ID.
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
