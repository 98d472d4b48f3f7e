/*
 * Holds one set of temporary OSS credentials plus timing values, built by parseToken from JSON
 * whose "detail" object carries them.
 */
package com.syridex.core.oss;

import org.json.JSONObject;

public class StsToken {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public long expiration;
    public long currentTs;
    public long serverTime;
    public long duration;

    /**
     * Returns null, after printing the stack trace, if the JSON is malformed, has no detail object
     * or lacks any required key. When fromLocal is true, the sT key is required as well.
     */
    public static StsToken parseToken(String json, boolean fromLocal) {
        StsToken tokenObj = null;
        try {
            tokenObj = new StsToken();
            JSONObject detail = new JSONObject(json).getJSONObject("detail");
            tokenObj.accessKeyId = detail.getString("AccessKeyId");
            String access_secret = detail.getString("AccessKeySecret");
            tokenObj.accessKeySecret = access_secret;
            tokenObj.expiration = detail.getLong("Expiration");
            tokenObj.securityToken = detail.getString("SecurityToken");
            tokenObj.duration = detail.getLong("Duration");
            // CurrentTs is optional; without it, the device clock in whole seconds is used.
            if (detail.has("CurrentTs")) {
                tokenObj.currentTs = detail.getLong("CurrentTs");
            } else {
                tokenObj.currentTs = System.currentTimeMillis() / 1000;
            }
            // A fresh token is stamped with the device time at parse, for example 1700000000. A
            // cached token keeps its stored sT, so its age carries over across restarts.
            if (fromLocal) {
                tokenObj.serverTime = detail.getLong("sT");
            } else {
                tokenObj.serverTime = System.currentTimeMillis() / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tokenObj;
    }
}
