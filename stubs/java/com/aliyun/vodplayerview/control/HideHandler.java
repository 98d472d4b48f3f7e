// Stand-in for the Aliyun player view's package-private com.aliyun.vodplayerview.control.HideHandler
// (vendor SDK demo view, not served): message 0 hides the controls (the 5 second auto-hide).
package com.aliyun.vodplayerview.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.vodplayerview.playback.PlaybackControl;

class HideHandler extends Handler {
    final PlaybackControlView playbackControlView;

    HideHandler(PlaybackControlView playbackControlView, Looper looper) {
        super(looper);
        this.playbackControlView = playbackControlView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            playbackControlView.hide(PlaybackControl.PlaybackState.Normal);
        }
    }
}
