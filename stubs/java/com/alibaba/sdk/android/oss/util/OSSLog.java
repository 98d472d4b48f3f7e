// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): util.OSSLog.
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    private static boolean enableLog;

    public static void enableLog() {
        enableLog = true;
    }
}
