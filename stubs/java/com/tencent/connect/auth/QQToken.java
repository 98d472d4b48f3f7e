// Stand-in for Tencent QQ Connect's com.tencent.connect.auth.QQToken (vendor SDK, not served).
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String accessToken;
    private String openId;
    private String expiresIn;

    public QQToken(String appId) {
        this.appId = appId;
    }

    /**
     * expiresIn is only kept here; unlike the SDK's token, nothing in this stub counts it down to
     * an expiry.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
