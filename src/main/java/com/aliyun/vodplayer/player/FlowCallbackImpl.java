/*
 * Carries the result of the play-info request back into the player. On success it copies the
 * flow's media info, quality resolver and chosen quality into VodPlayerImpl and calls
 * prepareActual. On failure it logs the error and reports the code, with 2 as the second value, to
 * the error listener.
 */
package com.aliyun.vodplayer.player;

import com.aliyun.vodplayer.player.flow.BaseFlow;
import com.aliyun.vodplayer.utils.VcPlayerLog;

class FlowCallbackImpl implements BaseFlow.FlowCallback {

    final VodPlayerImpl player;

    FlowCallbackImpl(VodPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void onSuccess() {

        // release() sets player.flow to null, so a request that returns after release is dropped
        // here.
        if (player.flow != null) {
            player.mediaInfo = player.flow.getMediaInfo();
            player.qualityResolver = player.flow.getQualityResolver();
            player.quality = player.flow.getQuality();
            player.prepareActual();
        }
    }

    @Override
    public void onFailure(int errorNo, String message) {
        VcPlayerLog.e(VodPlayerImpl.TAG, "VideoPlayInfoRequest fail : code = " + errorNo + ", msg = " + message);

        if (player.onErrorListener != null) {
            player.onErrorListener.onError(errorNo, 2);
        }
    }
}
