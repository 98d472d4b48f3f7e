/*
 * One cell of the daily check-in grid. bindReward sets the cell's artwork from the reward's
 * checkin value and type, and records its day. Tapping the claim button sends a check-in request
 * for that day. On success, the cell hides the button, updates the logged-in user's stars and
 * diamonds, plays a flip-then-popup animation, and posts a CheckInRewardEvent on RxBus.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.Rotate3dAnimation;
import com.syridex.core.HimiApplication;
import com.syridex.core.R2;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.CheckInRewardsResult;
import com.syridex.core.bean.DailyRewards;
import com.syridex.core.listener.TouchActionListener;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.rx.event.CheckInRewardEvent;

import java.text.SimpleDateFormat;

/**
 * 描述:每日签到
 */
public class DailyBonusView extends RelativeLayout {

    private TextView titleView;
    private TextView countView;
    private TextView gainView;
    private ImageView rewardImage;
    private ImageView placeholderImage;
    private ImageView claimButton;

    private SimpleDateFormat dateFormat;
    /**
     * The day sent as the "date" parameter when claiming, so bindReward must run before a claim.
     */
    private String rewardDay;
    /**
     * Built on the first claim and reused for any later claims.
     */
    private Rotate3dAnimation rotateAnimation;

    public static final int STATE_LOCKED = 0;
    public static final int STATE_TODAY = 1;
    public static final int STATE_CLAIMED = 2;
    public static final int STATE_FUTURE = 3;

    public static final String REWARD_TYPE_COINS = "coins";
    public static final String REWARD_TYPE_DIAMONDS = "diamonds";

    public DailyBonusView(Context context) {
        super(context);
        initViews(context);
    }

    public DailyBonusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DailyBonusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R2.layout.dailybonus_grid_item, this);

        titleView = (TextView) findViewById(R2.id.tv_bonus_title);
        gainView = (TextView) findViewById(R2.id.tv_bonus_gain);
        countView = (TextView) findViewById(R2.id.tv_bonus_count);
        rewardImage = (ImageView) findViewById(R2.id.iv_bonus_pic);
        placeholderImage = (ImageView) findViewById(R2.id.iv_bonus_pic_holder);
        claimButton = (ImageView) findViewById(R2.id.btn_claim);
        claimButton.setOnTouchListener(new TouchActionListener(context, false) {
            @Override public void onTouchAction() {
                getbonus();
            }
        });

        dateFormat = new SimpleDateFormat("yyyyMMdd");

    }


    /**
     * checkin 0 shows a placeholder, 1 shows the reward art plus the claim button, and 3 shows the
     * reward art only. Any other checkin value, or a type other than coins or diamonds, sets no
     * background. Only the text, image and day below are applied.
     */
    public void bindReward(DailyRewards.DailyReward reward) {
        if (reward.checkin == 0) { //未点亮
            if (reward.type.equals(REWARD_TYPE_COINS)) {
                placeholderImage.setBackgroundResource(R2.drawable.dailybonus_coin_placeholder);
            } else if (reward.type.equals(REWARD_TYPE_DIAMONDS)) {
                placeholderImage.setBackgroundResource(R2.drawable.dailybonus_diamond_placeholder);
            }
        } else if (reward.checkin == 1) { //可领取,已点亮
            if (reward.type.equals(REWARD_TYPE_COINS)) {
                rewardImage.setBackgroundResource(R2.drawable.dailybonus_coin);
            } else if (reward.type.equals(REWARD_TYPE_DIAMONDS)) {
                rewardImage.setBackgroundResource(R2.drawable.dailybonus_diamond);
            }
            // bindReward only ever makes the button visible; it is hidden only after a successful
            // claim.
            claimButton.setVisibility(VISIBLE);
        } else if (reward.checkin == 3) { //已点亮
            if (reward.type.equals(REWARD_TYPE_COINS)) {
                rewardImage.setBackgroundResource(R2.drawable.dailybonus_coin);
            } else if (reward.type.equals(REWARD_TYPE_DIAMONDS)) {
                rewardImage.setBackgroundResource(R2.drawable.dailybonus_diamond);
            }
        }
        // The same count appears twice. For example, count 5 shows "x5" on the cell and "+5" in
        // the popup played after a claim.
        countView.setText("x" + reward.count);
        gainView.setText("+" + reward.count);
        ImageLoader.loadImageUri(reward.image, rewardImage);
        rewardDay = reward.day;
    }


    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 领取签到
     */
    private void getbonus() {
        // The response is parsed into CheckInRewardsResult, and the subscriber shows a loading
        // indicator while the request runs.
        ApiRequest.create(2, ApiConfig.HIMI_URL)
                .setCache(true)
                .setResponseType(new TypeToken<CheckInRewardsResult>() {}.getType())
                .addParams("action", "checkin_reward", "date", rewardDay)
                .subscribe(new RxSubscriber() {
                    @Override public void onNext(Object o) {
                        onRewardResult((CheckInRewardsResult) o);
                    }

                    // Local balances change only for a logged-in user. The RxBus event goes out
                    // whether or not the user is logged in.
                    public void onRewardResult(CheckInRewardsResult value) {
                        super.onNext(value);
                        claimButton.setVisibility(View.INVISIBLE);
                        if (HimiApplication.isLogin()) {
                            HimiApplication.selfInfo.setStars(value.left_stars);
                            HimiApplication.selfInfo.setDiamonds(value.left_diamonds);
                        }
                        playClaimAnimation();
                        RxBus.getInstance().post(new CheckInRewardEvent());
                    }
                }.setShowLoading(true));

    }

    //领取动画
    private void playClaimAnimation() {
        // The pivot is the image centre measured at the first claim, and the cached animation
        // keeps that pivot afterwards.
        if (rotateAnimation == null) {
            final float centerX = rewardImage.getWidth() / 2f;
            final float centerY = rewardImage.getHeight() / 2f;
            // Spins the reward image a full 360° around the Y axis over 500 ms.
            rotateAnimation = new Rotate3dAnimation(0, 360, centerX, centerY, 0, Rotate3dAnimation.AXIS_Y, true);
            rotateAnimation.setDuration(500);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    // Chains the "+count" popup to run after the spin ends.
                    playGainZoomOut();
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        rewardImage.startAnimation(rotateAnimation);
        SoundManager.getInstance().playMusic("sound/GetStar.mp3", false);
    }


    /**
     * Shows the gain text only for the length of the zoom-out animation and hides it again when
     * the animation ends.
     */
    private void playGainZoomOut() {
        gainView.setVisibility(VISIBLE);
        Animation zoomOut = AnimationUtils.loadAnimation(getContext(), R2.anim.zoomout);
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                gainView.setVisibility(View.INVISIBLE);
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
        gainView.startAnimation(zoomOut);
    }


}
