/*
 * Shared by both seek bars of a PlaybackControlView. While the user drags, it updates the position
 * label of the current screen mode. On release it reports the final position through the view's
 * SeekListener.
 */
package com.aliyun.vodplayerview.control;

import android.widget.SeekBar;

import com.aliyun.vodplayerview.utils.TimeFormater;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlaybackControlView playbackControlView;

    SeekBarListener(PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as setProgress, are ignored here because that method already
        // sets the label itself.
        if (fromUser) {
            if (playbackControlView.screenMode == AliyunScreenMode.Full) {
                playbackControlView.largePosition.setText(TimeFormater.formatMs(progress));
            } else if (playbackControlView.screenMode == AliyunScreenMode.Small) {
                playbackControlView.smallPosition.setText(TimeFormater.formatMs(progress));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        playbackControlView.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // seeking is cleared only after the seek is reported, so any setProgress call made inside
        // onSeek still leaves the bar where the user released it.
        if (playbackControlView.seekListener != null) {
            playbackControlView.seekListener.onSeek(seekBar.getProgress());
        }
        playbackControlView.seeking = false;
    }
}
