// Stand-in for the Baidu speech SDK's com.baidu.speech.easr.stat.StatProvider (vendor SDK, not
// served): the usage statistics sent with a licence request. The stand-in collects none.
package com.baidu.speech.easr.stat;

import android.content.Context;

public class StatProvider {

    public static String getStat(Context context, String extra) {
        return "";
    }
}
