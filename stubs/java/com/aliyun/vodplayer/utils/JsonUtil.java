// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.utils.JsonUtil (vendor SDK, not
// served): reads a field of a JSON object, 0 or "" when it is missing.
package com.aliyun.vodplayer.utils;

import org.json.JSONObject;

public class JsonUtil {

    public static int getInt(JSONObject json, String name) {
        return json.optInt(name, 0);
    }

    public static String getString(JSONObject json, String name) {
        return json.optString(name, "");
    }
}
