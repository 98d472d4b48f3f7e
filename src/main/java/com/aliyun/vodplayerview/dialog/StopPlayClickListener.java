/*
 * Handles the stop button of a NetChangeView by calling its listener's onStop; without a listener
 * the click is ignored.
 */
package com.aliyun.vodplayerview.dialog;

import android.view.View;

class StopPlayClickListener implements View.OnClickListener {
    final NetChangeView netChangeView;

    StopPlayClickListener(NetChangeView netChangeView) {
        this.netChangeView = netChangeView;
    }

    @Override
    public void onClick(View view) {
        if (netChangeView.listener != null) netChangeView.listener.onStop();
    }
}
