// Stand-in for the Aliyun player view's package-private
// com.aliyun.vodplayerview.dialog.ReplayClickListener (vendor SDK demo view, not served).
package com.aliyun.vodplayerview.dialog;

import android.view.View;

class ReplayClickListener implements View.OnClickListener {
    final ReplayView replayView;

    ReplayClickListener(ReplayView replayView) {
        this.replayView = replayView;
    }

    @Override
    public void onClick(View view) {
        if (replayView.listener != null) replayView.listener.onReplay();
    }
}
