/*
 * Sends the version request once when the screen is created. The answer is stored in
 * HimiApplication.versionInfo, and when has_new_version is set the update dialog from
 * UpdateDialogHelper is shown.
 */
package com.syridex.core.activity;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.HimiApplication;
import com.syridex.core.bean.VersionInfo;
import com.syridex.core.util.UpdateDialogHelper;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

/**
 * Asks the server for the newest version on start and offers the update when there is one. It
 * is also the screen that the update download's progress notification opens.
 */
public class VersionCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is not passed to addSubscription, so a network failure here never opens
        // BaseActivity's retry dialog.
        ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.APP_VERSION_URL)
                .setResponseType(new TypeToken<VersionInfo>() {
                }.getType())
                .subscribe(new RxSubscriber<VersionInfo>() {
                    @Override
                    public void onNext(VersionInfo versionInfo) {
                        // super.onNext runs first, so RxSubscriber's default handling is kept.
                        super.onNext(versionInfo);
                        HimiApplication.versionInfo = versionInfo;
                        // A dialog shown on an activity that is finishing can fail with a bad
                        // window token, so the offer is skipped in that case.
                        if (versionInfo.has_new_version && !isFinishing()) {
                            new UpdateDialogHelper(VersionCheckActivity.this, versionInfo).showUpdateDialog();
                        }
                    }
                });
    }
}
