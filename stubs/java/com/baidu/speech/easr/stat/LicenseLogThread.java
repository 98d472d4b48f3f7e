// Stand-in for the Baidu speech SDK's com.baidu.speech.easr.stat.LicenseLogThread (vendor SDK, not
// served): a thread that reports licence use to Baidu. The stand-in reports nothing.
package com.baidu.speech.easr.stat;

import android.content.Context;

public class LicenseLogThread extends Thread {

    public LicenseLogThread(Context context, String packageName) {
        super("LicenseLogThread");
    }

    @Override
    public void run() {
    }
}
