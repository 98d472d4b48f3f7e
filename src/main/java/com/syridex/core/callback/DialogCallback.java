/*
 * Single-method callback that hands the built Dialog to the caller for further setup.
 */
package com.syridex.core.callback;

import android.app.Dialog;

/**
 * Told when DialogUtils has built a dialog, before it is shown.
 */
public interface DialogCallback {
    void onDialogReady(Dialog dialog);
}
