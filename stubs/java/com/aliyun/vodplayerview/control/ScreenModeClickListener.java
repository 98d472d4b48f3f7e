// Stand-in for the Aliyun player view's package-private
// com.aliyun.vodplayerview.control.ScreenModeClickListener (vendor SDK demo view, not served): the
// screen-mode button turns small to full screen (landscape) and full to small (portrait).
package com.aliyun.vodplayerview.control;

import android.view.View;

class ScreenModeClickListener implements View.OnClickListener {
    final PlaybackControlView playbackControlView;

    ScreenModeClickListener(PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
    }

    @Override
    public void onClick(View view) {
        playbackControlView.releaseOrientation();
    }
}
