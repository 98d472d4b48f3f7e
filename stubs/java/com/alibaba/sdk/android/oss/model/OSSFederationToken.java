// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): model.OSSFederationToken,
// an STS token (temporary key id/secret, security token, expiration in epoch seconds).
package com.alibaba.sdk.android.oss.model;

public class OSSFederationToken {

    private final String tempAk;
    private final String tempSk;
    private final String securityToken;
    private final long expiration;

    public OSSFederationToken(String tempAk, String tempSk, String securityToken, long expiration) {
        this.tempAk = tempAk;
        this.tempSk = tempSk;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }
}
