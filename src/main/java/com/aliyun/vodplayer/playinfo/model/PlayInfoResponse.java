/*
 * Parses the top level of a play-info response: it reads "RequestId" and then passes the
 * "PlayInfoList" object down to PlayInfoList.parse, which in turn builds the PlayInfo entries.
 */
package com.aliyun.vodplayer.playinfo.model;

import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoResponse {

    private String requestId;
    private PlayInfoList playInfoList;

    private PlayInfoResponse() {
    }

    public static PlayInfoResponse parse(JSONObject jsonObject) {

        PlayInfoResponse playInfoResponse = null;
        if (jsonObject == null) {
            return null;
        } else {
            playInfoResponse = new PlayInfoResponse();
            playInfoResponse.requestId = JsonUtil.getString(jsonObject, "RequestId");
            // A missing or non-object "PlayInfoList" is caught here, so the response is still
            // returned with its request id but a null list; callers must null-check
            // getPlayInfoList.
            try {
                playInfoResponse.playInfoList = PlayInfoList.parse(jsonObject.getJSONObject("PlayInfoList"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return playInfoResponse;
    }

    public PlayInfoList getPlayInfoList() {
        return playInfoList;
    }
}
