// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): OSSServiceProvider.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static OSSService service;

    public static synchronized OSSService getService() {
        if (service == null) {
            service = new OSSService();
        }
        return service;
    }
}
