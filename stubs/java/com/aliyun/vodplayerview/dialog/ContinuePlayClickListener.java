// Stand-in for the Aliyun player view's package-private
// com.aliyun.vodplayerview.dialog.ContinuePlayClickListener (vendor SDK demo view, not served).
package com.aliyun.vodplayerview.dialog;

import android.view.View;

class ContinuePlayClickListener implements View.OnClickListener {
    final NetChangeView netChangeView;

    ContinuePlayClickListener(NetChangeView netChangeView) {
        this.netChangeView = netChangeView;
    }

    @Override
    public void onClick(View view) {
        if (netChangeView.listener != null) netChangeView.listener.onContinue();
    }
}
