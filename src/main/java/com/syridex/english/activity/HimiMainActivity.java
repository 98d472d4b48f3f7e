/*
 * Drives the home screen. It binds the header views (avatar, star and diamond counts, reward bag,
 * chat bubble, guide arrow and aura) and routes island taps to feature activities by id 1 to 9.
 * RxBus subscriptions made in onCreate and disposed in onDestroy keep the header in step with the
 * shared HimiApplication.selfInfo. Each onResume plays background music, may show a one-time
 * identity chooser, and shows or hides the first-run guide. For logged-in users, onResume also
 * runs a check-in request when the "checkin_date" stored in UserPreferences differs from today,
 * and loads the plan status. The bag view's animation signals that a check-in reward is pending.
 */
package com.syridex.english.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.anime.activity.AnimeMenuActivity;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.ChatActivity;
import com.syridex.core.activity.DailyRewardsActivity;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.core.activity.RewardsActivity;
import com.syridex.core.activity.SettingsActivity;
import com.syridex.core.activity.VersionCheckActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.CheckInResult;
import com.syridex.core.prefs.UserPreferences;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.SceneMusic;
import com.syridex.dubbing.activity.AlbumListActivity;
import com.syridex.english.R;
import com.syridex.english.bean.KeepBoatStatus;
import com.syridex.english.dialog.ChooseIdentityDialog;
import com.syridex.english.dialog.LoginRewardDialog;
import com.syridex.english.ui.widget.KeepStatusUI;
import com.syridex.english.ui.widget.MainIslandUi;
import com.syridex.games.activity.GameMainActivity;
import com.syridex.keep.activity.KeepMainActivity;
import com.syridex.lcx.activity.LCX_AudioActivity;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.phonics.activity.PhonicsMenuActivity;
import com.syridex.picbook.activity.DSN_BookShelfActivity;
import com.syridex.picbook.activity.JZ_BookShelfActivity;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.AvatarUpdatedEvent;
import com.syridex.rx.event.DiamondsUpdatedEvent;
import com.syridex.rx.event.RewardsClaimedEvent;
import com.syridex.rx.event.StarsUpdatedEvent;
import com.syridex.rx.event.UserInfoClearedEvent;
import com.syridex.rx.event.UserInfoUpdatedEvent;
import com.syridex.songs.activity.SongMenuActivity;
import com.syridex.wordcard.activity.WordCard_BookListActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description HIMI 主页
 */
public class HimiMainActivity extends VersionCheckActivity implements View.OnClickListener, MainIslandUi.IslandClickListener {

    /**
     * Played through SceneMusic in onResume and paused in onPause.
     */
    private static final String MAIN_SOUND_PATH = "sound/main.mp3";
    /**
     * Played once through SoundManager when the first-run guide appears, and paused in onPause
     * along with the main track.
     */
    private static final String WELCOME_SOUND_PATH = "sound/welcome.mp3";
    private MainIslandUi island;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    private View bagView;
    /**
     * Formats today as yyyyMMdd for storing and comparing the check-in date. It is created in
     * bindViews, which runs in onCreate before any onResume reads it.
     */
    private SimpleDateFormat dateFormat;
    private TextView starsText;
    private TextView diamondsText;
    private TextView chatBubble;
    /**
     * A new Timer is created on each showInteractiveText call. It is cancelled when the user taps
     * the chat bubble.
     */
    private Timer hintTimer;
    private ImageView headImage;
    private ImageView getButtonImage;
    private ImageView himiImage;
    private ImageView himiBonusImage;
    /**
     * The dialog currently shown by this screen: either the identity chooser or the login reward
     * dialog. It is dismissed in onDestroy and re-shown after a switch to landscape.
     */
    private Dialog dialog;
    /**
     * Every RxBus subscription made in subscribeEvents, kept so onDestroy can dispose each one.
     */
    private List<Disposable> subscriptions;
    private ImageView arrowImage;
    private ImageView auraImage;
    /**
     * Avatar image loaded whenever no user is logged in.
     */
    private static final String DEFAULT_HEAD_URL = "https://img.static.example/doc/e8798cdb9fe93b559098177fc823e42f8eb83622_81cea6.png@300w_1x.png";
    private KeepStatusUI keepStatus;
    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    private final int backPressInterval = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 加载主题视图
        inflateContent(R.layout.activity_main);
        // Views are bound before subscribing, because the event handlers write to starsText,
        // diamondsText and headImage.
        bindViews();
        subscribeEvents();
    }

    private void loadPlanStatus() {
        // Requests the "plan_status" action without cache or a loading indicator, then passes the
        // parsed KeepBoatStatus to the keep widget. It runs from onResume only for logged-in
        // users.
        ApiRequest.create(1, ApiConfig.PLAN_URL)
                .setCache(false)
                .setResponseType(new TypeToken<KeepBoatStatus>() {
                }.getType())
                .addParams("action", "plan_status")
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The cast matches the response type set above.
                        onKeepBoatStatus((KeepBoatStatus) o);
                    }

                    public void onKeepBoatStatus(KeepBoatStatus keepBoatStatus) {
                        if (keepStatus != null) {
                            keepStatus.setKeepBoatStatus(keepBoatStatus);
                        }
                    }
                }
                .setShowLoading(false));
    }

    private void subscribeEvents() {
        subscriptions = new ArrayList<>();
        // Each handler reads the shared selfInfo rather than the event payload. Only the
        // cleared-info subscription switches to the main thread explicitly here.
        Disposable userInfoSubscription = RxBus.getInstance().toObservable(UserInfoUpdatedEvent.class).subscribe(new Consumer<UserInfoUpdatedEvent>() {
            @Override
            public void accept(UserInfoUpdatedEvent event) throws Exception {
                showUserInfo();
            }
        });
        subscriptions.add(userInfoSubscription);
        Disposable clearedSubscription = RxBus.getInstance().toObservable(UserInfoClearedEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UserInfoClearedEvent>() {
            @Override
            public void accept(UserInfoClearedEvent event) throws Exception {
                showLoggedOutInfo();
            }
        });
        subscriptions.add(clearedSubscription);
        Disposable avatarSubscription = RxBus.getInstance().toObservable(AvatarUpdatedEvent.class).subscribe(new Consumer<AvatarUpdatedEvent>() {
            @Override
            public void accept(AvatarUpdatedEvent event) throws Exception {
                // Loads into the iv_head view looked up again by id; this is the same view that
                // bindViews stores in headImage.
                ImageLoader.loadImageUri(HimiApplication.selfInfo.getPhoto(), (ImageView) findViewById(R.id.iv_head));
            }
        });
        subscriptions.add(avatarSubscription);
        Disposable rewardsSubscription = RxBus.getInstance().toObservable(RewardsClaimedEvent.class).subscribe(new Consumer<RewardsClaimedEvent>() {
            @Override
            public void accept(RewardsClaimedEvent event) throws Exception {
                // A claimed reward stops the bag's pending-reward animation.
                clearBagAnimation();
            }
        });
        subscriptions.add(rewardsSubscription);
        Disposable starsSubscription = RxBus.getInstance().toObservable(StarsUpdatedEvent.class).subscribe(new Consumer<StarsUpdatedEvent>() {
            @Override
            public void accept(StarsUpdatedEvent event) throws Exception {
                starsText.setText(String.valueOf(HimiApplication.selfInfo.getStars()));
            }
        });
        subscriptions.add(starsSubscription);
        Disposable diamondsSubscription = RxBus.getInstance().toObservable(DiamondsUpdatedEvent.class).subscribe(new Consumer<DiamondsUpdatedEvent>() {
            @Override
            public void accept(DiamondsUpdatedEvent event) throws Exception {
                diamondsText.setText(String.valueOf(HimiApplication.selfInfo.getDiamonds()));
            }
        });
        subscriptions.add(diamondsSubscription);
    }

    private void bindViews() {
        // The btn_keep view is both the status widget and a click target handled by onClick.
        keepStatus = findView(R.id.btn_keep);
        island = findView(R.id.main_land);
        island.setIslandClickListener(this);
        findView(R.id.rl_head).setOnClickListener(this);
        findView(R.id.rl_gold).setOnClickListener(this);
        findView(R.id.rl_diamond).setOnClickListener(this);
        findView(R.id.btn_my_reward).setOnClickListener(this);
        findView(R.id.btn_keep).setOnClickListener(this);
        bagView = findView(R.id.bag);
        bagView.setOnClickListener(this);
        starsText = findView(R.id.tv_gold);
        diamondsText = findView(R.id.tv_diamond);
        chatBubble = findView(R.id.tv_chat);
        chatBubble.setOnClickListener(this);
        headImage = findView(R.id.iv_head);
        getButtonImage = findView(R.id.btn_get);
        himiImage = findView(R.id.iv_himi);
        himiBonusImage = findView(R.id.iv_himi_bonus);

        getButtonImage.setOnClickListener(this);
        himiBonusImage.setOnClickListener(this);
        himiImage.setOnClickListener(this);
        // The mascot's breathing animation starts as soon as the views are bound.
        himiImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.breath_zoomout));

        arrowImage = findView(R.id.iv_arrow);
        auraImage = findView(R.id.iv_aura);

        dateFormat = new SimpleDateFormat("yyyyMMdd");
        // Sets the header's starting state. A logged-in user gets counts and photo from selfInfo;
        // otherwise the default avatar is shown and the keep widget gets a zeroed status.
        if (HimiApplication.isLogin()) {
            diamondsText.setText(String.valueOf(HimiApplication.selfInfo.getDiamonds()));
            starsText.setText(String.valueOf(HimiApplication.selfInfo.getStars()));
            ImageLoader.loadImageUri(HimiApplication.selfInfo.getPhoto(), headImage);
        } else {
            ImageLoader.loadImageUri(DEFAULT_HEAD_URL, headImage);
            keepStatus.setKeepBoatStatus(new KeepBoatStatus(0, 0));
        }
    }

    private void showUserInfo() {
        ImageLoader.loadImageUri(HimiApplication.selfInfo.getPhoto(), headImage);
        starsText.setText(String.valueOf(HimiApplication.selfInfo.getStars()));
        diamondsText.setText(String.valueOf(HimiApplication.selfInfo.getDiamonds()));
        // INVISIBLE hides the bag but keeps its layout space.
        bagView.setVisibility(View.INVISIBLE);
    }

    private void showLoggedOutInfo() {
        // Resets the header to the logged-out state: default avatar, zero counts, no bag animation
        // and a zeroed keep status.
        ImageLoader.loadImageUri(DEFAULT_HEAD_URL, headImage);
        starsText.setText("0");
        diamondsText.setText("0");
        clearBagAnimation();
        keepStatus.setKeepBoatStatus(new KeepBoatStatus(0, 0));
    }

    /**
     * @Description 检查登录奖励
     */
    private void checkIn(final boolean showRewards) {
        // Posts the "checkin" action. onResume calls it with showRewards false as the silent daily
        // check; a bag tap calls it with true so the rewards page opens once the result arrives.
        ApiRequest.create(2, ApiConfig.HIMI_URL)
                .setCache(false)
                .setResponseType(new TypeToken<CheckInResult>() {
                }.getType())
                .addParams("action", "checkin")
                .subscribe(new RxSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onCheckInResult((CheckInResult) o);
                    }

                    public void onCheckInResult(CheckInResult result) {
                        // Hands the result to the base subscriber before acting on it.
                        super.onNext(result);
                        if (result.checkin_reward_state) {
                            // A true checkin_reward_state means a reward is pending, so the bag
                            // starts animating.
                            playBagAnimation();
                        }

                        if (HimiApplication.isLogin()) {
                            // Today's date and the reward state are stored only for logged-in
                            // users. onResume compares this date with today to decide whether to
                            // request again or just replay the bag animation.
                            UserPreferences.getInstance().putString("checkin_date", dateFormat.format(new Date()));
                            UserPreferences.getInstance().putBoolean("checkin_rewards_state", result.checkin_reward_state);
                        }

                        if (showRewards) {
                            Intent intent = new Intent(getApplicationContext(), DailyRewardsActivity.class);
                            startActivity(intent);
                        }
                    }
                }.setShowLoading(false));
    }

    private void playBagAnimation() {
        bagView.startAnimation(AnimationUtils.loadAnimation(HimiMainActivity.this, R.anim.anim_main_bag));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the screen turns to landscape, a dialog that is already showing is dismissed
        // through the inherited dismissDialog and shown again.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (dialog != null && dialog.isShowing()) {
                dismissDialog(dialog);
                dialog.show();
            }
        }
    }

    private void clearBagAnimation() {
        bagView.clearAnimation();
    }

    /**
     * 随机显示文案
     */
    private void showInteractiveText() {
        // Shows nothing unless config and its interactive_text list exist and the list is
        // non-empty. This guard also keeps nextInt from receiving 0, which would throw.
        if (HimiApplication.config != null
                && HimiApplication.config.interactive_text != null
                && HimiApplication.config.interactive_text.size() != 0) {
            chatBubble.setVisibility(View.VISIBLE);
            // Picks a uniform index below the list size; with 4 texts the index is 0, 1, 2 or 3.
            int num = new Random().nextInt(HimiApplication.config.interactive_text.size());
            chatBubble.setText(HimiApplication.config.interactive_text.get(num));
            hintTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the visibility change is posted
                    // back to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            chatBubble.setVisibility(View.GONE);
                        }
                    });
                }
            };
            // Hides the bubble after 15000 ms, that is 15 seconds.
            hintTimer.schedule(task, 15000);
        }
    }

    @Override
    public void onIslandClick(int islandId) {
        // Island ids match the TYPE_ constants in IconResources, from cartoons at 1 to story at 9.
        // Each case logs an analytics event, then opens its activity; any other id does nothing.
        switch (islandId) {
            case 1:
                AnalyticsEvents.logEvent(this, "island_cartoon");
                startActivity(new Intent(HimiMainActivity.this.getApplication(), AnimeMenuActivity.class));
                break;
            case 2:
                AnalyticsEvents.logEvent(this, "island_songs");
                startActivity(new Intent(getApplicationContext(),
                        SongMenuActivity.class));
                break;
            case 3:
                AnalyticsEvents.logEvent(this, "island_dub");
                startActivity(new Intent(getApplicationContext(),
                        AlbumListActivity.class));
                break;
            case 4:
                AnalyticsEvents.logEvent(this, "island_phonics_time");
                startActivity(new Intent(HimiMainActivity.this.getApplication(), PhonicsMenuActivity.class));
                break;
            case 5:
                AnalyticsEvents.logEvent(this, "island_disneyland");
                startActivity(new Intent(this, DSN_BookShelfActivity.class));
                break;
            case 6:
                AnalyticsEvents.logEvent(this, "island_guided_reading");
                startActivity(new Intent(this, JZ_BookShelfActivity.class));
                break;
            case 7:
                AnalyticsEvents.logEvent(this, "island_words");
                startActivity(new Intent(this, WordCard_BookListActivity.class));
                break;
            case 8:
                AnalyticsEvents.logEvent(this, "island_games");
                startActivity(new Intent(this, GameMainActivity.class));
                break;
            case 9:
                AnalyticsEvents.logEvent(this, "island_storyword");
                startActivity(new Intent(this, LCX_AudioActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_himi:
                startActivity(new Intent(this, ChatActivity.class));
                break;
            case R.id.rl_diamond:
                // Only a logged-in account that was not auto-signed-up reaches the products page;
                // guests and logged-out users are sent to login.
                if (HimiApplication.isLogin() && !HimiApplication.selfInfo.auto_signup) {
                    startActivity(new Intent(this, ProductsActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.rl_head:
                if (HimiApplication.isLogin()) {
                    startActivity(new Intent(this, SettingsActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.btn_get:
            case R.id.iv_himi_bonus:
                startActivity(new Intent(this, DailyRewardsActivity.class));
                break;
            case R.id.btn_my_reward:
                startActivity(new Intent(this, RewardsActivity.class));
                break;
            case R.id.btn_keep:
                // Every keep tap is logged. An extra guide event is logged only while the guide
                // aura is showing, that is, on the first-run guide.
                AnalyticsEvents.logEvent(this, "keep_list");
                if (auraImage.getVisibility() == View.VISIBLE) {
                    Map<String, String> params = new HashMap<>();
                    params.put("keep_guide_index", "1");
                    AnalyticsEvents.logEvent(this, "keep_guide_click", params);
                }
                startActivity(new Intent(this, KeepMainActivity.class));
                break;
            case R.id.bag:
                // Bag taps do nothing when logged out. For a logged-in user, the choice traced
                // through the branches below is: an auto-signed-up account with no pending reward
                // gets the login reward dialog; any account with a pending reward opens the
                // rewards page; any other account runs checkIn(true), which opens the rewards page
                // after the request returns.
                if (HimiApplication.isLogin()) {
                    if (HimiApplication.selfInfo.auto_signup && !UserPreferences.getInstance().getBoolean("checkin_rewards_state", false)) {
                        // 弹出登录奖励dialog
                        dialog = new LoginRewardDialog(this);
                        dialog.show();
                    } else {
                        if (UserPreferences.getInstance().getBoolean("checkin_rewards_state", false)) {
                            // 启动奖励页面
                            startActivity(new Intent(this, DailyRewardsActivity.class));
                        } else {
                            checkIn(true);
                        }
                    }
                }
                break;
            case R.id.tv_chat:
                AnalyticsEvents.logEvent(this, "tap_bluefat");
                // Hides the bubble now and cancels the timer, so the scheduled hide does not fire
                // later.
                chatBubble.setVisibility(View.GONE);
                hintTimer.cancel();
                startActivity(new Intent(this, ChatActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the base onDestroy runs.
        dismissDialog(dialog);
        super.onDestroy();
        SoundManager.getInstance().stopCurrentMusic();
        // Stops and resets the shared SoundManager, then disposes every RxBus subscription, so no
        // handler touches this screen's views after it is destroyed.
        SoundManager.getInstance().reset();
        if (subscriptions != null) {
            for (Disposable d : subscriptions) {
                RxUtils.dispose(d);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume's getIntent reads the extras of the newest
        // launch, such as extra_show_choose_identity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SceneMusic.playMusic(MAIN_SOUND_PATH);

        // The identity chooser appears only when the launching intent asks for it. Choosing the
        // human option signs in as a guest if no one is logged in, then updates the guide. The
        // other option opens login. Cancelling the dialog closes this screen.
        if (getIntent().getBooleanExtra("extra_show_choose_identity", false)) {
            dialog = new ChooseIdentityDialog(this, new ChooseIdentityDialog.OnChooseListener() {
                @Override
                public void onChoose(boolean isHuman) {
                    if (isHuman) {
                        // 无登录状态游客模式登录
                        if (!HimiApplication.isLogin()) {
                            ApiRequest.autoSignIn();
                        }
                        updateGuideVisibility();
                    } else {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    }
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();

            // Clears the flag on the stored intent so later resumes do not show the chooser again.
            getIntent().putExtra("extra_show_choose_identity", false);
        } else {
            updateGuideVisibility();
        }

        if (HimiApplication.isLogin()) {
            // need for check in.
            if (!UserPreferences.getInstance().getString("checkin_date", "").equals(dateFormat.format(new Date()))) {
                checkIn(false);
            } else if (UserPreferences.getInstance().getBoolean("checkin_rewards_state", false)) {
                playBagAnimation();
            }
            //init
            loadPlanStatus();
        }
        // Runs on every resume, so each return to this screen shows a new random text and
        // schedules a new 15 s timer.
        showInteractiveText();
    }

    private void updateGuideVisibility() {
        // 初次登陆Himi引导页
        if (!ConfigPrefs.getInstance().getBoolean("guide_reading", false)) {
            showGuide();
            ConfigPrefs.getInstance().putBoolean("guide_reading", true);
        } else {
            hideGuide();
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void hideGuide() {
        // Animations are cleared before hiding, so the views stop animating while GONE.
        arrowImage.clearAnimation();
        auraImage.clearAnimation();
        arrowImage.setVisibility(View.GONE);
        auraImage.setVisibility(View.GONE);
    }

    private void showGuide() {
        arrowImage.setVisibility(View.VISIBLE);
        auraImage.setVisibility(View.VISIBLE);
        playWelcomeSound();
        startGuideAnimations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both tracks are paused because either may be playing when the screen leaves the
        // foreground.
        SoundManager.getInstance().pauseMusic(MAIN_SOUND_PATH);
        SoundManager.getInstance().pauseMusic(WELCOME_SOUND_PATH);
    }

    private void playWelcomeSound() {
        SoundManager.getInstance().playMusic(WELCOME_SOUND_PATH, false);
    }

    private void startGuideAnimations() {
        Animation arrowAni = AnimationUtils.loadAnimation(this, R.anim.point);
        Animation auraAni = AnimationUtils.loadAnimation(this, R.anim.splash);
        arrowImage.startAnimation(arrowAni);
        auraImage.startAnimation(auraAni);
    }

    @Override
    public void onBackPressed() {
        // With the 1000 ms window: a press at t=5000 shows the toast and records 5000; a press at
        // 5600 is 600 ms later and finishes; a press at 6200 is 1200 ms later and shows the toast
        // again.
        long current = System.currentTimeMillis();
        if (current - lastBackPressTime < backPressInterval) {
            finish();
        } else {
            // The toast asks the user to press again to exit.
            ToastUtils.showToast("再按一次退出程序");
            lastBackPressTime = current;
        }
    }
}
