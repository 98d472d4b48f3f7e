/*
 * Shows the daily check-in rewards. It fetches the reward list, binds each entry to a
 * DailyBonusView titled by its day, and counts the entries whose checkin flag is 1. Each
 * RewardClaimedEvent from the RxBus lowers that count. When the count reaches zero,
 * checkin_rewards_state is stored as false and a CheckinRewardsStateEvent is posted. The bus
 * subscription lives from onCreate to onDestroy.
 */
package com.syridex.core.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.R2;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.DailyRewards;
import com.syridex.core.prefs.UserPreferences;
import com.syridex.core.ui.DailyBonusView;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.CheckinRewardsStateEvent;
import com.syridex.rx.event.RewardClaimedEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class DailyRewardsActivity extends BaseActivity implements View.OnClickListener {

    private List<DailyRewards.DailyReward> rewards;

    private Disposable rewardSubscription;
    /**
     * Starts at 0, goes up once per reward with checkin == 1 in bindRewards, and goes down once
     * per RewardClaimedEvent.
     */
    private int uncheckedCount;
    /**
     * Set on each pass of bindRewards and read by setDayTitle, so the title always goes to the
     * view bound in that pass.
     */
    private DailyBonusView currentBonusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEvents.logEvent(getApplicationContext(), "sign_in_rewards");
        inflateContent(R2.layout.activity_dailybonus);
        initCloseButton();
        loadDailyRewards();
        rewardSubscription = RxBus.getInstance().toObservable(RewardClaimedEvent.class).subscribe(new Consumer<RewardClaimedEvent>() {
            @Override
            public void accept(RewardClaimedEvent claimedEvent) throws Exception {
                uncheckedCount--;
                // Acts only when the count is exactly zero. For example, with two rewards flagged
                // 1, the second claim event clears the stored state and posts the event.
                if (uncheckedCount == 0) {
                    UserPreferences.getInstance().putBoolean("checkin_rewards_state", false);
                    RxBus.getInstance().post(new CheckinRewardsStateEvent());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyed by the class's simple name, so the intro sound plays only on the first visit.
        if (!ConfigPrefs.getInstance().getBoolean(this.getClass().getSimpleName(), false)) {
            SoundManager.getInstance().playMusic("sound/DailyRewards.mp3", false);
            ConfigPrefs.getInstance().putBoolean(this.getClass().getSimpleName(), true);
        }
    }

    private void initCloseButton() {
        findViewById(R2.id.btn_close).setOnClickListener(this);
    }

    private void loadDailyRewards() {

        // Requests checkin_detail with caching off and a loading indicator. The subscription is
        // handed to showSubscription.
        this.showSubscription(ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setCache(false)
                .setResponseType(new TypeToken<DailyRewards>() {
                }.getType())
                .addParams("action", "checkin_detail")
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleDailyRewards((DailyRewards) o);
                    }

                    public void handleDailyRewards(DailyRewards rewards) {
                        super.onNext(rewards);
                        // The list must be stored before bindRewards, which reads it.
                        DailyRewardsActivity.this.rewards = rewards.checkin;
                        bindRewards();
                    }
                }.setShowLoading(true)));

    }

    private void bindRewards() {
        // Reward i is bound to the view whose id name is "dbv" followed by i + 1, found with
        // getIdentifier. So the layout needs a view dbv1 through dbvN for a list of N rewards.
        for (int i = 0; i < rewards.size(); i++) {
            DailyRewards.DailyReward reward = rewards.get(i);

            currentBonusView = (DailyBonusView) findViewById(
                    getResources().getIdentifier("dbv" + (i + 1), "id", getPackageName()));
            currentBonusView.bindReward(reward);
            if (reward.checkin == 1) {
                uncheckedCount++;
            }
            this.setDayTitle(i);
        }
    }

    /**
     * Indexes 0 to 6 get the labels for day one through day seven. Any other index leaves day as
     * null, which is passed to setTitle.
     */
    private void setDayTitle(int i) {
        String day = null;
        if (i == 0) {
            day = "第一天";
        } else if (i == 1) {
            day = "第二天";
        } else if (i == 2) {
            day = "第三天";
        } else if (i == 3) {
            day = "第四天";
        } else if (i == 4) {
            day = "第五天";
        } else if (i == 5) {
            day = "第六天";
        } else if (i == 6) {
            day = "第七天";
        }
        currentBonusView.setTitle(day);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the RewardClaimedEvent subscription so its consumer no longer runs after the
        // activity is destroyed.
        RxUtils.dispose(rewardSubscription);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R2.id.btn_close) {
            finish();
        }
    }

}
