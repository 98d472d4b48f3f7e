package com.syridex.host;

import com.syridex.english.HimiApp;
import com.syridex.net.ApiConfig;

import java.io.File;

import stubserver.StubServer;

/**
 * The host's part of starting the app under Robolectric: what Android gives every app and
 * Robolectric leaves out (a native library folder, which Fresco's SoLoader reads), and the one
 * setting that points the app's requests at the API server's stand-in on this machine. The app's
 * own HimiApp does the rest.
 */
public class HostApp extends HimiApp {

    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        ApiConfig.BASE_URL = StubServer.shared().baseUrl();
        ApiConfig.updateUrls();
        super.onCreate();
    }
}
