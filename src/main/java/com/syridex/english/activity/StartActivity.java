/*
 * Shows the splash layout for at least 2.5 seconds while it restores the cached profile and
 * requests a fresh one, then opens HimiMainActivity and finishes itself. onCreate records the
 * start time and starts the fetch. Each request callback sets showChooseIdentity and calls
 * proceedWhenReady, which opens the main screen at once or posts the open for the remaining time.
 * The flag's value when openMainActivity runs is what gets passed on, and onDestroy cancels any
 * open still pending.
 */
package com.syridex.english.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.HimiApplication;
import com.syridex.core.bean.Selfinfo;
import com.syridex.english.HimiApp;
import com.syridex.english.R;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends Activity {

    /**
     * Minimum time the splash stays up, measured from the uptimeMillis value taken in onCreate.
     */
    private static final long SPLASH_DURATION_MS = 2500L;

    private long startTimeMs;
    /**
     * Created with the activity, so it is bound to the looper of the thread that builds it; it
     * holds the delayed open so onDestroy can cancel it.
     */
    private Handler handler = new Handler();
    /**
     * Written by fetchSelfInfo and by the request callbacks, and read only when openMainActivity
     * builds its intent.
     */
    private boolean showChooseIdentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // uptimeMillis never goes backwards, so wall-clock changes cannot shorten or stretch the
        // splash.
        startTimeMs = SystemClock.uptimeMillis();
        fetchSelfInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics agent sees the start and end of each visit
        // to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Picks a first flag value from the cached "selfinfo" JSON, then requests the stu_profile
     * action; the callbacks may change the flag again before the open.
     */
    private void fetchSelfInfo() {
        String selfInfoBean = ConfigPrefs.getInstance().getString("selfinfo", null);
        if (selfInfoBean == null) {
            showChooseIdentity = true;
        }else {
            HimiApp.selfInfo = new Gson().fromJson(selfInfoBean, Selfinfo.class);
            // When HimiApplication.selfInfo is set, the flag is the inverse of auto_signup: a
            // cached profile with auto_signup true skips the chooser, and false shows it.
            if (HimiApplication.selfInfo != null) {
                //当上次自动登录成功时，下次可跳过选择身份界面。
                showChooseIdentity = !HimiApp.selfInfo.auto_signup;
            }else {
                showChooseIdentity = true;
            }
        }
        ApiRequest.create(7, ApiConfig.HIMI_URL)
                .setCache(false)
                .setResponseType(new TypeToken<Selfinfo>(){}.getType())
                .addParams(new String[]{"action", "stu_profile"})
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object result) {
                        handleResult((Selfinfo) result);
                    }

                    // Stores the fresh profile in HimiApp.selfInfo before scheduling the open; the
                    // flag changes here only when auto_signup is false.
                    public void handleResult(Selfinfo result) {
                        super.onNext(result);
                        if (!result.auto_signup) {
                            showChooseIdentity = false;
                        }
                        HimiApp.selfInfo = result;
                        proceedWhenReady();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the chooser is shown, whatever the cached profile said.
                        showChooseIdentity = true;
                        proceedWhenReady();
                    }

                    @Override
                    public void onComplete() {
                        showChooseIdentity = true;
                        proceedWhenReady();
                    }
                });
    }

    /**
     * Opens at once once more than 2500 ms have passed since onCreate, otherwise waits out the
     * rest. Example: start 1000, now 1800 gives a delay of 1000 + 2500 - 1800 = 1700 ms, so the
     * open lands at 3500.
     */
    private void proceedWhenReady() {
        long currentTimeMs = SystemClock.uptimeMillis();
        if (currentTimeMs - startTimeMs > SPLASH_DURATION_MS) {
            openMainActivity();
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMainActivity();
                }
            }, startTimeMs + SPLASH_DURATION_MS - currentTimeMs);
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, HimiMainActivity.class);
        intent.putExtra("extra_show_choose_identity", showChooseIdentity);
        startActivity(intent);
        // finish takes the splash off the back stack, so Back from the main screen does not return
        // here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token matches every pending callback, so a delayed open never fires after the
            // splash is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
