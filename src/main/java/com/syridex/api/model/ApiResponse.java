/*
 * Holds a server reply's text, detail, hash and integer code, filled from a JSON string by parse.
 * The constants name known values for code, and a new instance starts at CODE_FAILURE until parse
 * overwrites it.
 */
package com.syridex.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    public static final int CODE_FAILURE = 1;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_RATE_LIMIT = 10;

    public static final int CODE_SERVER_ERROR = 1000;
    public static final int CODE_AUTH_ERROR = 1001;
    public static final int CODE_NETWORK_ERROR = 1002;

    public static final int CODE_UNKNOWN = 2000;

    public String text;
    public String detail;
    public String hash;
    public int code = CODE_FAILURE;

    /**
     * The org.json opt getters turn absent keys into empty strings and 0 instead of throwing. Only
     * malformed JSON reaches the catch, which prints the trace and returns the object unchanged:
     * null strings and code still CODE_FAILURE (1).
     */
    public static ApiResponse parse(String json) {
        ApiResponse response = new ApiResponse();
        try {
            JSONObject obj = new JSONObject(json);
            response.text = obj.optString("text");
            response.code = obj.optInt("code");
            response.hash = obj.optString("hash");
            response.detail = obj.optString("detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
}
