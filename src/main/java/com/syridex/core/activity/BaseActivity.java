/*
 * Base screen that subscribes in onCreate to three bus events: show loading, hide loading, and
 * server errors. Every living screen receives the loading events, whether or not it is in front. A
 * server error leads to a retry dialog only when the failed request was registered through
 * addSubscription or one of its aliases, the screen is in front, and no retry dialog is already
 * showing. onDestroy disposes the subscriptions and closes the dialog.
 */
package com.syridex.core.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syridex.api.error.ServerException;
import com.syridex.core.util.DialogUtils;
import com.syridex.event.RxUtils;
import com.syridex.net.ApiRequest;
import com.syridex.rx.event.LoadingHideEvent;
import com.syridex.rx.event.LoadingShowEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: fullscreen content, a loading overlay driven by LoadingShowEvent and
 * LoadingHideEvent, and a retry prompt when one of the screen's own requests fails on the network.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Becomes true in onResume and false in onPause. onRequestFailed checks it so a screen in the
     * background shows no dialog.
     */
    protected boolean isForeground;
    /**
     * Requests are only ever added, so a registered request can be retried for the whole life of
     * the screen.
     */
    private final List<ApiRequest> requests = new ArrayList<>();
    /**
     * Holds all three bus subscriptions so that onDestroy can dispose them together.
     */
    private final CompositeDisposable events = new CompositeDisposable();
    /**
     * Created the first time loading is shown, and reused after that.
     */
    private View loadingView;
    private Dialog retryDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses override isFullscreenEnabled to keep the status bar. The flag is set before
        // any content is added.
        if (isFullscreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        events.add(RxUtils.subscribe(LoadingShowEvent.class, true, new Consumer<LoadingShowEvent>() {
            @Override
            public void accept(LoadingShowEvent event) {
                requestShowLoading();
            }
        }));
        events.add(RxUtils.subscribe(LoadingHideEvent.class, true, new Consumer<LoadingHideEvent>() {
            @Override
            public void accept(LoadingHideEvent event) {
                requestHideLoading();
            }
        }));
        events.add(RxUtils.subscribe(ServerException.class, true, new Consumer<ServerException>() {
            @Override
            public void accept(ServerException e) {
                // e.error is the ApiRequest that failed. It decides whether this screen owns the
                // failure.
                onRequestFailed(e.error);
            }
        }));
    }

    protected boolean isFullscreenEnabled() {
        return true;
    }

    protected void inflateContent(int layoutId) {
        setContentView(layoutId);
    }

    protected void setContentLayout(int layoutId) {
        inflateContent(layoutId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected void addSubscription(ApiRequest request) {
        requests.add(request);
    }

    /**
     * showSubscription, addDisposable and addContentView only register the request through
     * addSubscription.
     */
    protected void showSubscription(ApiRequest request) {
        addSubscription(request);
    }

    protected void addDisposable(ApiRequest request) {
        addSubscription(request);
    }

    protected void addContentView(ApiRequest request) {
        addSubscription(request);
    }

    private void onRequestFailed(final ApiRequest request) {
        // A failure of a request this screen never registered is ignored here, because another
        // screen that did register it will handle it.
        if (!isForeground || !requests.contains(request) || (retryDialog != null && retryDialog.isShowing())) {
            return;
        }
        retryDialog = DialogUtils.showRetryDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before resubscribing. If the retry fails again,
                // isShowing is then false and a new dialog can open.
                dismissDialog(retryDialog);
                request.resubscribe();
            }
        });
    }

    protected void requestShowLoading() {
        if (loadingView == null) {
            ViewGroup content = findViewById(android.R.id.content);
            loadingView = new ProgressBar(this);
            // The ProgressBar is centred over android.R.id.content, which is a FrameLayout, so it
            // covers the middle of the screen.
            content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
        // bringToFront keeps the spinner above views that were added to the content after it.
        loadingView.bringToFront();
    }

    protected void requestHideLoading() {
        dismissLoading();
    }

    protected boolean isLoadingShowing() {
        return loadingView != null && loadingView.getVisibility() == View.VISIBLE;
    }

    protected void dismissLoading() {
        if (loadingView != null) {
            // GONE hides the spinner and takes it out of layout. isLoadingShowing then reports
            // false.
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a failure that arrives while the screen is leaving does
        // not open a dialog.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops events from reaching the screen while it is being torn down.
        events.dispose();
        dismissDialog(retryDialog);
        super.onDestroy();
    }
}
