/*
 * Application subclass that fills static fields on start so code without a Context can read them.
 * It sets the instance, version name and code, package name and channel, which HttpManager reads
 * to build its User-Agent and device id. It also initialises the file and screen utilities.
 */
package com.syridex.core2;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.syridex.file.ChannelUtils;
import com.syridex.file.FileUtils;
import com.syridex.file.ScreenUtils;

public class BaseApplication extends Application {

    public static String versionName;
    public static int versionCode;
    public static String packageName;
    public static String channel;
    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so anything started later in onCreate can reach the application context
        // through instance.
        instance = this;

        // 加载版本信息
        loadVersionInfo(this);
        packageName = this.getPackageName();

        FileUtils.init();

        ScreenUtils.init();

        channel = ChannelUtils.getChannelOrDefault(this, "acme_example");

    }

    /**
     * If the package lookup throws, the stack trace is printed and versionName and versionCode
     * keep their defaults (null and 0). A successful lookup turns an empty versionName into "".
     */
    private void loadVersionInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
