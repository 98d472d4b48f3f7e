/*
 * Bridges QualityPopup's selection callback to the control view's QualityClickListener and passes
 * the quality code unchanged. When no listener is set, selections are dropped.
 */
package com.aliyun.vodplayerview.control;

import com.aliyun.vodplayerview.quality.QualityPopup;

class QualitySelectForwarder implements QualityPopup.QualitySelectListener {
    final PlaybackControlView playbackControlView;

    QualitySelectForwarder(PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
    }

    @Override
    public void onQualitySelect(String quality) {
        if (playbackControlView.qualityListener != null) {
            playbackControlView.qualityListener.onQualityClick(quality);
        }
    }
}
