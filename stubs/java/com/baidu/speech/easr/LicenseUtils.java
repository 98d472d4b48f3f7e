// Stand-in for the Baidu speech SDK's com.baidu.speech.easr.LicenseUtils (vendor SDK, not served):
// the device id the licence is bound to, and reading a licence file. It checks nothing; checking is
// easrNativeJni's, whose stand-in refuses every licence.
package com.baidu.speech.easr;

import android.content.Context;

import com.baidu.voicerecognition.android.DeviceIdUtil;

import java.io.FileInputStream;
import java.io.IOException;

public class LicenseUtils {

    public static String getCuid(Context context) {
        return DeviceIdUtil.getDeviceId(context);
    }

    /**
     * Reads up to buffer.length bytes of the file; returns the count, or -1 when it cannot be read.
     */
    public static int readFile(String path, byte[] buffer) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                int total = 0;
                for (int n; total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) != -1; ) {
                    total += n;
                }
                return total;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
