/*
 * Builds the settings screen in onCreate. It reloads the profile photo in every onResume, so a
 * photo changed in MyAvatarActivity shows on return. The music switch is written to the "music_on"
 * preference the moment it changes. The logout request is registered for the retry prompt, and the
 * screen closes only when that request completes.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.util.ImageLoader;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.prefs.ConfigPrefs;

/**
 * The signed-in user's settings: profile photo (opens MyAvatarActivity), the scene music switch
 * read by SceneMusic, and sign-out: a logout request (ApiRequest.TYPE_4), whose answer makes
 * ApiRequest clear the session and post LoginRequiredEvent, the UserInfoClearedEvent of a
 * signed-in account.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept in a field so that onResume can load the photo into it again.
     */
    private ImageView headImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_settings);
        headImage = findView(R.id.iv_head);
        headImage.setOnClickListener(this);
        findView(R.id.btn_logout).setOnClickListener(this);
        findView(R.id.btn_close).setOnClickListener(this);
        ((TextView) findView(R.id.tv_name)).setText(HimiApplication.selfInfo.nickname);
        ToggleButton musicToggle = findView(R.id.tb_music);
        // A preference that was never set reads as on.
        musicToggle.setChecked(ConfigPrefs.getInstance().getBoolean("music_on", true));
        musicToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every change, so whatever reads "music_on" sees the new value straight
                // away.
                ConfigPrefs.getInstance().putBoolean("music_on", isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isLogin is false while selfInfo is null, so nothing is loaded without a user.
        if (HimiApplication.isLogin()) {
            ImageLoader.loadImageUri(HimiApplication.selfInfo.getPhoto(), headImage);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_head) {
            startActivity(new Intent(this, MyAvatarActivity.class));
        } else if (view.getId() == R.id.btn_logout) {
            // Registering the request lets BaseActivity offer a retry if logout fails on the
            // network.
            addSubscription(ApiRequest.create(ApiRequest.TYPE_4, ApiConfig.USER_URL)
                    .addParams("action", "logout")
                    .subscribe(new RxSubscriber<Object>() {
                        @Override
                        public void onComplete() {
                            // super.onComplete runs first, so RxSubscriber's own completion
                            // handling still happens before the screen closes.
                            super.onComplete();
                            // The screen closes only on completion. If the request fails, it stays
                            // open.
                            finish();
                        }
                    }.setShowLoading(true)));
        } else if (view.getId() == R.id.btn_close) {
            finish();
        }
    }
}
