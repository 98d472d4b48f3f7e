/*
 * Handles a click on a PlaybackControlView's title back button. In full-screen mode it asks the
 * hosting Activity to switch to portrait orientation. In small mode it finishes the Activity.
 */
package com.aliyun.vodplayerview.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.aliyun.vodplayerview.widget.AliyunScreenMode;

class BackClickListener implements View.OnClickListener {
    final PlaybackControlView playbackControlView;

    BackClickListener(PlaybackControlView playbackControlView) {
        this.playbackControlView = playbackControlView;
    }

    @Override
    public void onClick(View view) {
        if (playbackControlView.screenMode == AliyunScreenMode.Full) {
            Context ctx = playbackControlView.getContext();
            // The view's context may not be an Activity, such as a wrapped context; in that case
            // the click has no effect in either mode.
            if (ctx instanceof Activity) {
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (playbackControlView.screenMode == AliyunScreenMode.Small) {
            Context ctx = playbackControlView.getContext();
            if (ctx instanceof Activity) {
                ((Activity) ctx).finish();
            }
        }
    }
}
