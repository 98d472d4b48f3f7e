package com.syridex.host;

import android.content.ComponentName;

import com.aliyun.vodplayer.player.flow.BaseFlow;
import com.syridex.core.audio.AudioService;
import com.syridex.english.HimiApp;
import com.syridex.net.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import stubserver.StubServer;

/**
 * The host's part of starting the app under Robolectric: what Android gives every app and
 * Robolectric leaves out (a native library folder, which Fresco's SoLoader reads; a running
 * AudioService for the screens that bind it; media that MediaPlayer can "play"), and the settings
 * that point the app's requests, and the video SDK stand-in's, at the API server's stand-in on this
 * machine. The app's own HimiApp does the rest.
 */
public class HostApp extends HimiApp {

    @Override
    public void onCreate() {
        File libs = new File(getCacheDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        StubServer server = StubServer.shared();
        ApiConfig.BASE_URL = server.baseUrl();
        ApiConfig.updateUrls();
        BaseFlow.playInfoUrl = server.origin() + "/aliyun/playinfo";
        super.onCreate();
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, AudioService.class), audio.onBind(null));
    }
}
