// Stand-in for the Aliyun player view's com.aliyun.vodplayerview.utils.ScreenUtils (vendor SDK
// demo view, not served).
package com.aliyun.vodplayerview.utils;

import android.content.Context;

public class ScreenUtils {

    /** Width of the screen in pixels (the SDK's spelling). */
    public static int getWight(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
