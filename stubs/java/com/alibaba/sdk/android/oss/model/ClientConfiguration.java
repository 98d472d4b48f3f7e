// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): model.ClientConfiguration.
// The local stand-in upload uses none of these network settings; they are only kept.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    private int connectTimeout;
    private int socketTimeout;
    private int maxConcurrentTaskNum;
    private boolean securityTunnelRequired;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConcurrentTaskNum(int maxConcurrentTaskNum) {
        this.maxConcurrentTaskNum = maxConcurrentTaskNum;
    }

    public void setIsSecurityTunnelRequired(boolean securityTunnelRequired) {
        this.securityTunnelRequired = securityTunnelRequired;
    }
}
