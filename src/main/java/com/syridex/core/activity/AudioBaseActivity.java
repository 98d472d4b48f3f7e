/*
 * Base activity for screens that play sound through AudioService. onCreate starts and binds the
 * service. On connect, this screen becomes the service's single callback and initLoadingViews
 * runs. onResume claims the callback again, so events always go to the screen resumed most
 * recently. onDestroy stops playback only if this screen still owns the callback, then unbinds.
 */
package com.syridex.core.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.syridex.core.audio.AudioBinder;
import com.syridex.core.audio.AudioService;

/**
 * A screen that plays through AudioService. audioBinder is set once the service is bound; then
 * initLoadingViews runs. Playback events arrive at the AudioService.Callback methods.
 */
public class AudioBaseActivity extends BaseActivity implements AudioService.Callback {

    /**
     * Null before the connection arrives and after the service disconnects. Subclasses must check
     * it before every use.
     */
    protected AudioBinder audioBinder;
    /**
     * True only after bindService has succeeded. This keeps unbindService from being called
     * without a binding and stops a second bind.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioBinder = (AudioBinder) service;
            if (audioBinder != null) {
                // The service holds a single callback, so this replaces whichever screen held it
                // before.
                audioBinder.setCallback(AudioBaseActivity.this);
            }
            // Runs on every connect, which includes connecting again after the service was
            // disconnected.
            initLoadingViews();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindAudioService();
    }

    protected void bindAudioService() {
        if (!bound) {
            Intent intent = new Intent(this, AudioService.class);
            // The service is started before it is bound, so it keeps running after this screen
            // unbinds and playback can outlive the screen.
            startService(intent);
            bound = bindService(intent, connection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Runs once the service is bound.
     */
    protected void initLoadingViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (audioBinder != null) {
            // When the user returns to this screen, it takes the callback back from a screen that
            // connected later.
            audioBinder.setCallback(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The screen that owns the playback stops it when it goes.
        if (audioBinder != null && audioBinder.getCallback() == this) {
            audioBinder.stop();
            // Clearing the callback stops the service from calling into this destroyed screen.
            audioBinder.setCallback(null);
        }
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onPlayerReady(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onPlaybackChanged(int position, int duration) {
    }

    @Override
    public void onError(Throwable e, String message) {
    }
}
