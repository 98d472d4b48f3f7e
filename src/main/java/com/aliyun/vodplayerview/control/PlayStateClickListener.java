/*
 * Forwards a tap on the play/pause icon to the control view's PlayStateListener when one is set;
 * the icon and play state are not changed here.
 */
package com.aliyun.vodplayerview.control;

import android.view.View;

class PlayStateClickListener implements View.OnClickListener {
    final PlaybackControlView playbackControlView;

    PlayStateClickListener(PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
    }

    @Override
    public void onClick(View view) {
        if (playbackControlView.playStateListener != null) playbackControlView.playStateListener.onPlayStateClick();
    }
}
