// Stand-in for iFlytek MSC's com.iflytek.cloud.SpeechUtility (vendor SDK, not served). The
// stand-in engines need no iFlytek account, so the "appid=..." parameters are only kept.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }
}
