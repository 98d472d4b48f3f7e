package com.syridex.core.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plays audio for the screens that bind to it.
 */
public class AudioService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
