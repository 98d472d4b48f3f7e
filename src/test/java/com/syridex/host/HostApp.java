/*
 * An application class that runs instead of HimiApp under Robolectric. onCreate prepares the
 * environment before super.onCreate and adds the rest afterwards. The order matters: the address
 * fields must point at the shared StubServer before HimiApp's startup can send anything. Fresco,
 * AudioService and the speech service are set up once the app's own startup has run, and Fresco is
 * built on HttpManager's client. media gives every MediaPlayer source a length of one second.
 */
package com.syridex.host;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.speech.RecognitionService;

import com.aliyun.vodplayer.player.flow.BaseFlow;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.syridex.core.audio.AudioService;
import com.syridex.core.http.HttpManager;
import com.syridex.core.oss.OssManager;
import com.syridex.english.HimiApp;
import com.syridex.net.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import stubserver.StubServer;

/**
 * The host's part of starting the app under Robolectric: what Android gives every app and
 * Robolectric leaves out (a native library folder, which Fresco's SoLoader reads, and Fresco on its
 * Java code paths, as the JVM can't load its native libraries; a running AudioService for the
 * screens that bind it; media that MediaPlayer can "play", a looping one looping without end as on
 * a phone; a speech recognition service, as a phone has one), and the settings that point the
 * app's requests, WeChat's web sign-in, the video SDK stand-in's and the upload's storage token
 * request at the API server's stand-in on this machine. The app's own HimiApp does the rest.
 */
public class HostApp extends HimiApp {

    @Override
    public void onCreate() {
        // Created before super.onCreate, so the folder exists whenever the app or a library reads
        // nativeLibraryDir.
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        // Every data source, whatever it names, gets the same 1000 ms media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> media(1000));
        StubServer server = StubServer.shared();
        ApiConfig.BASE_URL = server.baseUrl();
        // Called after BASE_URL is set. The order matters wherever it builds other addresses from
        // BASE_URL.
        ApiConfig.updateUrls();
        // The web sign-in uses the server's origin, not baseUrl, as does the video SDK's playinfo
        // address below.
        ApiConfig.WECHAT_API_URL = server.origin();
        BaseFlow.playInfoUrl = server.origin() + "/aliyun/playinfo";
        OssManager.STS_URL = server.baseUrl() + "/sts";
        // Runs after every setting above, so the app's startup already sees the local server.
        super.onCreate();
        // The app's own pipeline (its OkHttp client) with the native memory chunks and transcoders off.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this, HttpManager.getInstance().getClient())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        // A real AudioService built by Robolectric. Its binder is registered so that bindService
        // for that component connects to this one instance.
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, AudioService.class), audio.onBind(null));
        // The service is given an intent filter for RecognitionService.SERVICE_INTERFACE, so
        // queries for speech recognition services find this one entry.
        ComponentName recognition = new ComponentName("com.android.speech", "com.android.speech.RecognitionService");
        Shadows.shadowOf(getPackageManager()).addServiceIfNotPresent(recognition);
        Shadows.shadowOf(getPackageManager()).addIntentFilterForService(recognition,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /**
     * Media of this length. Robolectric restarts a looping player at its end and then schedules
     * the next end twice, doubling the queued events on every loop; here a looping player's end
     * only rewinds it, and it plays on without further events (a phone reports none either).
     */
    private static ShadowMediaPlayer.MediaInfo media(int durationMs) {
        // The second argument is the preparation delay, 0 here. The default events are cleared so
        // that only the end-of-media event below remains.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        info.events.clear();
        // At durationMs the player stops. A looping player is only rewound to 0 and gets no later
        // event, while a non-looping one calls its completion listener once.
        info.scheduleEventAtOffset(durationMs, (player, shadow) -> {
            shadow.doStop();
            if (player.isLooping()) {
                shadow.setCurrentPosition(0);
            } else {
                shadow.invokeCompletionListener();
            }
        });
        return info;
    }
}
