/*
 * Application class that prepares process-wide services and publishes the results through its
 * public static fields. onCreate works in a fixed order: context, Fresco, storage folders, the
 * saved user, an asynchronous config request, the test-server switch, then the QQ, WeChat, speech
 * and Mi push SDKs. The config answer arrives later and, on Wi-Fi only, passes its download list
 * to the subclass. As an uncaught-exception handler it logs the error, lets UMeng save its data
 * and ends the process.
 */
package com.syridex.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.core2.BaseApplication;
import com.syridex.core.http.HttpManager;
import com.syridex.core.log.PrettyLogger;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.file.ResourceUtils;
import com.syridex.core.audio.AudioService;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.DSNBookDownloadUrl;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.bean.VersionInfo;
import com.syridex.core.util.NetworkUtils;
import com.syridex.core.util.StoragePaths;
import com.syridex.event.RxSubscriber;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * Subclasses supply onDownloadUrlsLoaded. Shared state lives in static fields filled during
 * onCreate.
 */
public abstract class HimiApplication extends BaseApplication implements Thread.UncaughtExceptionHandler {
    /**
     * Taken from the is_test boolean resource during onCreate. When true, the API base URL is
     * moved to the test server.
     */
    public static boolean debugMode;
    /**
     * Restored from the "selfinfo" preference at start. It stays null when nothing is saved.
     */
    public static Selfinfo selfInfo;
    /**
     * Stays null until the asynchronous config request answers.
     */
    public static Config config;
    /**
     * The Application itself. It is set first in onCreate so everything that runs later can reach
     * a Context through this field.
     */
    public static Context context;

    ///////////////////////////////////////////////////////////////////////////
    // 各种登录～
    ///////////////////////////////////////////////////////////////////////////
    public static String wechatAppId;
    public static String wechatAppSecret;
    /**
     * Created in onCreate from the QQ app id.
     */
    public static Tencent tencent;
    /**
     * Taken from UMeng's WeChat handler, so WeChat calls made through this field share UMeng's API
     * object.
     */
    public static IWXAPI wxApi;

    /**
     * Filled by VersionCheckActivity when its version request answers, and null before that.
     */
    public static VersionInfo versionInfo;

    /**
     * Used only inside onCreate, to set up Tencent and UMeng's QQ platform.
     */
    private static String qqAppId;
    private static String qqAppKey;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before other setup so classes in secondary dex files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so that code running later in onCreate, or anything it
        // starts, can use the static context.
        context = this;

        initEmpty();
        // Fresco is initialized before any screen exists, because image views need the pipeline to
        // be ready when they load.
        initFresco();

        StoragePaths.initDirectories();

        // The saved user is restored before the config request is sent and before any screen can
        // call isLogin.
        loadSelfInfo();
        loadConfig();

        // The config request above already read ApiConfig.HIMI_URL, before any test override here.
        debugMode = getResources().getBoolean(R.bool.is_test);
        if (debugMode) {
            ApiConfig.BASE_URL = "http://172.16.1.10/api/v1.2";
            // updateUrls runs after BASE_URL has been changed, so it sees the test value.
            ApiConfig.updateUrls();
        }

        // These keys must be read before the Tencent and PlatformConfig calls below.
        qqAppId = ResourceUtils.getString(R.string.QQ_APP_ID);
        qqAppKey = ResourceUtils.getString(R.string.QQ_APP_KEY);
        wechatAppId = ResourceUtils.getString(R.string.WECHAT_APP_ID);
        wechatAppSecret = ResourceUtils.getString(R.string.WECHAT_APP_SECRET);

        // 第三方登录和分享
        tencent = Tencent.createInstance(qqAppId, this);
        // The QQ and WeChat keys go to UMeng's platform config before the WeChat handler is
        // fetched on the next line.
        PlatformConfig.setQQZone(qqAppId, qqAppKey);
        PlatformConfig.setWeixin(wechatAppId, wechatAppSecret);
        // Throws ClassCastException if the WEIXIN handler is not a UMWXHandler.
        wxApi = ((UMWXHandler) UMShareAPI.get(this).getHandler(SHARE_MEDIA.WEIXIN)).getWXApi();

        // The speech SDK receives its app id as an "appid=" parameter string.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.IFLY_APP_ID));

        // 仅在主进程中注册小米推送
        if (isMainProcess()) {
            // Application.onCreate runs once in every process of the app. Without the main-process
            // check, push registration would happen once per process.
            MiPushClient.registerPush(this, ResourceUtils.getString(R.string.APP_ID_MIPUSH), ResourceUtils.getString(R.string.APP_KEY_MIPUSH));
        }
    }

    /**
     * True only when this pid runs under the bare package name; other named processes and an empty
     * list give false.
     */
    private boolean isMainProcess() {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        String packageName = getPackageName();
        int myPid = android.os.Process.myPid();
        // Both the pid and the process name must match. Another process of this app has its own
        // pid and a name with a suffix after the package name.
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfos) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void loadSelfInfo() {
        // With no saved "selfinfo" JSON, selfInfo stays null and isLogin() returns false.
        String selfinfoStr = ConfigPrefs.getInstance().getString("selfinfo", null);
        if (selfinfoStr != null) {
            // Gson rebuilds the user from the stored JSON, and the keys found in that JSON decide
            // which fields are filled.
            selfInfo = new Gson().fromJson(selfinfoStr, Selfinfo.class);
        }
    }

    private void loadConfig() {
        // Asynchronous: config stays null until the response arrives, so readers must handle null.
        ApiRequest
                .create(1, ApiConfig.HIMI_URL)
                .setCache(true)
                .setResponseType(new TypeToken<Config>() {
                }.getType())
                .addParams(new String[]{
                        "action", "config"})
                .subscribe(new RxSubscriber<Config>() {
                    // No super call; showLoading is unset here, so no hide event is skipped.
                    @Override
                    public void onNext(Config config) {
                        // The work is done in handleConfig, and this onNext does not call super.
                        handleConfig(config);
                    }

                    public void handleConfig(Config config) {
                        // The static field is written through the outer instance, so every reader
                        // of HimiApplication.config sees the new value from now on.
                        HimiApplication.this.config = config;

                        // 仅当wifi状态下才自动下载迪斯尼电子书
                        if (NetworkUtils.isWifi()) {
                            // The pre-download list reaches the subclass only when this answer
                            // arrives on Wi-Fi. On mobile data nothing is handed over for this
                            // config.
                            onDownloadUrlsLoaded(HimiApplication.this.config.disney_pre_download);
                        }
                    }
                });
    }

    /**
     * Receives the config's disney_pre_download list. It is called only from the config answer,
     * and only on Wi-Fi.
     */
    protected abstract void onDownloadUrlsLoaded(List<DSNBookDownloadUrl> urls);

    private void initFresco() {
        // One eighth of the heap limit, e.g. a 256 MB max gives 33,554,432 bytes. Count limits are
        // unbounded, so only bytes cap the cache.
        final int MAX_MEMORY_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8L);
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                MAX_MEMORY_CACHE_SIZE, // 内存缓存中总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE, // 内存缓存中图片的最大数量。
                MAX_MEMORY_CACHE_SIZE, // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE, // 内存缓存中准备清除的总图片的最大数量。
                MAX_MEMORY_CACHE_SIZE); // 内存缓存中单个图片的最大大小。

        // Always returns the same params, so the cache limits never change at runtime.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };

        // Image loading shares the HttpManager OkHttp client.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(), HttpManager.getInstance().getClient())
                // 修改内存图片缓存数量，空间策略
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .build();
        // This uses the application context, so the pipeline does not hold on to any activity.
        Fresco.initialize(getApplicationContext(), config);
    }

    private void initEmpty() {

    }

    @Override
    public void onTerminate() {
        PrettyLogger.verbose("HimiCoreApp onTerminate");
        // Android calls onTerminate only on emulators, never on production devices.
        stopService(new Intent(this, AudioService.class));
        // The audio service is stopped first, and super.onTerminate runs after it.
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();

        PrettyLogger.verbose(" uncaughtException : " + e.getMessage());

        // Lets UMeng analytics save its pending session data before the process is ended on the
        // next line.
        com.umeng.analytics.MobclickAgent.onKillProcess(this);

        // Exits with status 0 after logging, without passing the error to another handler.
        System.exit(0);
    }

    /**
     * Null-safe: false until a self info has been loaded.
     */
    public static boolean isLogin() {
        return selfInfo != null && selfInfo.isLogin();
    }
}
