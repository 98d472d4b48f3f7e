// Stand-in for the Aliyun player view's package-private
// com.aliyun.vodplayerview.dialog.RetryClickListener (vendor SDK demo view, not served).
package com.aliyun.vodplayerview.dialog;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final ErrorView errorView;

    RetryClickListener(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public void onClick(View view) {
        if (errorView.retryListener != null) errorView.retryListener.onRetry();
    }
}
