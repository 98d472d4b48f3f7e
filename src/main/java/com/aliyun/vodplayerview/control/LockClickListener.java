/*
 * Toggles the control view's lock flag on click, then applies the new value to orientation and
 * redraws the lock icon; both calls read the flag, so the toggle must come first.
 */
package com.aliyun.vodplayerview.control;

import android.view.View;

class LockClickListener implements View.OnClickListener {
    final PlaybackControlView playbackControlView;

    LockClickListener(PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
    }

    @Override
    public void onClick(View view) {
        playbackControlView.locked = !playbackControlView.locked;
        playbackControlView.applyOrientationLock();
        playbackControlView.updateLockIcon();
    }
}
