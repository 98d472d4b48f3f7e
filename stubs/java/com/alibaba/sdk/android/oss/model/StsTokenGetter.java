// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): model.StsTokenGetter.
package com.alibaba.sdk.android.oss.model;

public interface StsTokenGetter {
    OSSFederationToken getFederationToken();
}
