// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): storage.OSSBucket.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {

    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
