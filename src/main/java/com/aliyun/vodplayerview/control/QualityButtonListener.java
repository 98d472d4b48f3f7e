/*
 * Opens a new quality popup above the clicked button, listing the current media's qualities with
 * the current one marked. The popup reports the chosen code through the view's shared
 * QualitySelectForwarder.
 */
package com.aliyun.vodplayerview.control;

import android.app.Activity;
import android.view.View;

import com.aliyun.vodplayerview.quality.QualityPopup;

class QualityButtonListener implements View.OnClickListener {
    final PlaybackControlView playbackControlView;

    QualityButtonListener(PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
    }

    @Override
    public void onClick(View view) {
        if (playbackControlView.qualityPopup != null) {
            playbackControlView.qualityPopup = null;
        }
        // Without media info the click does nothing. The view's context must be an Activity for
        // the cast below.
        if (playbackControlView.mediaInfo != null) {
            playbackControlView.qualityPopup = new QualityPopup((Activity) playbackControlView.getContext(), playbackControlView.mediaInfo.getQualities(), playbackControlView.quality);
            playbackControlView.qualityPopup.setQualityListener(playbackControlView.qualitySelectListener);
            playbackControlView.qualityPopup.showAt(view);
        }
    }
}
