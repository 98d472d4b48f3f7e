// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): model.AuthenticationType.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    FEDERATION_TOKEN
}
