// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): model.OSSResponseInfo, the
// error reply of the OSS service. The local stand-in never talks to the service, so no instance is
// ever made; only the getters the app reads exist.
package com.alibaba.sdk.android.oss.model;

import org.w3c.dom.Document;

public class OSSResponseInfo {

    private int statusCode;
    private Document responseInfoDom;
    private String code;
    private String requestId;
    private String hostId;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public Document getResponseInfoDom() {
        return responseInfoDom;
    }

    public String getCode() {
        return code;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getMessage() {
        return message;
    }
}
