/*
 * Drives the plan map screen, where a learner works through the steps of a study plan and the
 * tasks inside each step. It fetches the Plan from the server, places one KeepButton per step over
 * three background tiles chosen by sceneIsland, and shows a reusable StepView popup listing the
 * selected step's tasks. Tapping a task fetches its data and opens the matching reader, video,
 * game, word-card, phonics or dubbing screen, downloading or unzipping content first behind a
 * progress overlay. A CountEvent on RxBus reports a finished task, which is sent as done_task. The
 * reply updates the step, opens the result screen, or schedules a Timer that unlocks the next
 * step. Shared fields tie the flows together: currentStep, plan, zipFilePath, audioFilePath and
 * the pending callbacks.
 */
package com.syridex.keep.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerix.reader.DisneyEpubDisplayActivity;
import com.mellerix.reader.LisbonLabsDisplayActivity;
import com.syridex.core.log.PrettyLogger;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.file.FileUtils;
import com.syridex.file.Md5Utils;
import com.syridex.file.ResourceUtils;
import com.syridex.file.ScreenUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.activity.DubbingActivity;
import com.syridex.core.activity.HimiVideoActivity;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.RawBook;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.FontManager;
import com.syridex.core.util.ImageLoader;
import com.syridex.core.util.SceneMusic;
import com.syridex.core.util.StoragePaths;
import com.syridex.core.util.ZipUtils;
import com.syridex.games.activity.GameCardActivity;
import com.syridex.games.activity.GameMoleActivity;
import com.syridex.games.activity.GameQuizActivity;
import com.syridex.games.bean.Games;
import com.syridex.games.download.GameDownloader;
import com.syridex.games.event.DownloadProgressEvent;
import com.syridex.keep.KeepResources;
import com.syridex.keep.bean.DsnTask;
import com.syridex.keep.bean.ExtendPlanTime;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.Plan;
import com.syridex.keep.bean.TaskFinished;
import com.syridex.keep.map.MapLayout;
import com.syridex.keep.model.SlotHolder;
import com.syridex.keep.model.SlotItem;
import com.syridex.keep.model.SlotMarker;
import com.syridex.keep.ui.CountdownMentionView;
import com.syridex.keep.ui.GetMoreKeepTimeView;
import com.syridex.keep.ui.GetMoreStepTimeView;
import com.syridex.keep.ui.KeepAnimLayout;
import com.syridex.keep.ui.KeepButton;
import com.syridex.keep.ui.KeepDownloadProgress;
import com.syridex.keep.ui.StepMentionView;
import com.syridex.keep.ui.StepView;
import com.syridex.lcx.activity.LCX_AudioActivity;
import com.syridex.net.ApiCalls;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.phonics.activity.PhonicsWordActivity;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.cache.PhonicsFileCache;
import com.syridex.phonics.loader.UnitDownloader;
import com.syridex.picbook.activity.BookDetailActivity;
import com.syridex.picbook.download.DownloadManager;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.event.RxUtils;
import com.syridex.rx.event.CountEvent;
import com.syridex.rx.event.LoadingHideEvent;
import com.syridex.rx.event.LoadingShowEvent;
import com.syridex.rx.event.NameLevelEvent;
import com.syridex.songs.bean.SongDetail;
import com.syridex.wordcard.activity.WordCard_LearnActivity;

import com.google.gson.reflect.TypeToken;

import cn.edu.zafu.coreprogress.listener.impl.UIProgressResponseListener;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the back, more-info, close-download and purchase views, and as
 * the StepView listener whose onTaskClick receives the task tapped in the popup.
 */
public class KeepActivity extends BaseActivity implements View.OnClickListener, StepView.TaskClickListener {
    /**
     * Map intro music played through SoundManager only on the first resume that records the
     * once-only flag; it is paused in onPause and released in onDestroy.
     */
    private final String mapMusicFile = "keep/KeepMap.mp3";
    /**
     * These three tiles get the ids from MapLayout.getBackgroundIds for the current scene; when
     * first laid out, each is sized to screen width by 961/720 of that width.
     */
    private ImageView bgImage0;
    private ImageView bgImage1;
    private ImageView bgImage2;
    private RelativeLayout buttonContainer;
    private RelativeLayout stepContainer;
    /**
     * Read from the "plan_id" extra; 0 is treated as an error and finishes the activity. It keys
     * the cached scene ("scene" + planId) and is sent with both time-extension requests.
     */
    private int planId;
    /**
     * Holds one button per step, in the same order as plan.plan_detail.all_steps, so index i in
     * this list and index i in all_steps always refer to the same step; showCurrentStep and
     * onStepClick depend on that.
     */
    private List<KeepButton> stepViews;

    /**
     * Created lazily by showStepPopup, added to stepContainer once and then only shown, hidden and
     * repositioned; it is never removed, and stays null until the first popup is shown.
     */
    private StepView taskPopup;
    private TextView timeText;
    private View timeLayout;
    private View purchaseButton;
    private View downloadingView;
    private Animatable downloadAnim;
    private Plan plan;
    /**
     * Selects the background tiles, button margins, label drawables, animation type and scene
     * music. It starts from the cached value (default 8) and is replaced by
     * plan_detail.scene_island when the plan arrives.
     */
    private int sceneIsland;

    private KeepAnimLayout animLayout;
    /**
     * refreshRunnable is posted 500 ms after buttons are added or moved, so the buttons can be
     * laid out before showCurrentStep reads their getTop and getLeft, which stay 0 until the first
     * layout pass.
     */
    private Handler uiHandler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showCurrentStep();
        }
    };

    /**
     * Lazily set in getPopupDirection to half of ScreenUtils.screenWidth, which matches the map
     * height that loadBackground gives the background tiles; 0 means not yet computed.
     */
    private float halfScreenHeight = 0;
    /**
     * Both are scaled by ScreenUtils.sizeRatio on first use. showStepPopup can widen stepWidth for
     * steps with more than three tasks and resets it to the base width for smaller steps.
     */
    private int stepHeight;
    private int stepWidth;
    /**
     * Lazily scaled sizes of the popup arrow, used so the arrow points at the centre of the tapped
     * button; 0 means not yet computed.
     */
    private float flashLeftMargin;
    private float flashWidth;

    /**
     * Only the most recent dialog is tracked; every dialog builder calls dismissDialogs or
     * dismissDialog first, so at most one tracked dialog is open at a time.
     */
    private Dialog currentDialog;
    private KeepDownloadProgress downloadProgress;
    /**
     * Parcelable passed in as "extra_data"; it is forwarded unchanged to the detail screen and,
     * with its status set, to the result screen.
     */
    private KeepMenu keepMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(KeepResources.layout.activity_keep);
        // Must exist before initViews registers the SlotItem subscriber that reads and fills this
        // set.
        expiredStepIds = new HashSet<>();
        // initViews runs first because it reads keepMenu, which initData then checks before
        // loading anything.
        initViews();
        initData();
        // Uses the cached scene read in initData; loadPlan switches the music if the server
        // reports a different scene.
        bgMusicPath = SceneMusic.sceneMusicPath(sceneIsland);
    }

    private void initViews() {
        // Without this extra the activity finishes and no views are bound, but initData still
        // runs, so stepViews and gameLauncher exist for onDestroy.
        keepMenu = (KeepMenu) getIntent().getParcelableExtra("extra_data");
        if (keepMenu == null) {
            finish();
        } else {
            downloadProgress = (KeepDownloadProgress) findView(KeepResources.id.keep_download_progress);
            downloadingView = findView(KeepResources.id.rl_downloading);
            // The view's drawable must be an AnimationDrawable, or this cast throws.
            downloadAnim = (AnimationDrawable) ((ImageView) findView(KeepResources.id.downloading_anim_view)).getDrawable();
            // Returning true consumes every touch on the overlay, so the map beneath cannot be
            // used while a download is shown.
            downloadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            timeLayout = findView(KeepResources.id.rl_time);
            timeText = (TextView) findView(KeepResources.id.tv_time);
            purchaseButton = findView(KeepResources.id.iv_purchase_keep_time);
            purchaseButton.setOnClickListener(this);
            animLayout = (KeepAnimLayout) findView(KeepResources.id.rl_anim);
            buttonContainer = (RelativeLayout) findView(KeepResources.id.rl_button);
            stepContainer = (RelativeLayout) findView(KeepResources.id.rl_bg);
            bgImage0 = (ImageView) findView(KeepResources.id.iv_bg0);
            bgImage1 = (ImageView) findView(KeepResources.id.iv_bg1);
            bgImage2 = (ImageView) findView(KeepResources.id.iv_bg2);
            findView(KeepResources.id.btn_moreinfo).setOnClickListener(this);
            findView(KeepResources.id.close_downloading).setOnClickListener(this);
            findView(KeepResources.id.rl_time).setOnClickListener(this);
            findView(KeepResources.id.btn_back).setOnClickListener(this);
            // A CountEvent carries the id of a finished task; this class also posts one itself for
            // tasks it cannot open, so those count as done through onTaskDone.
            downloadSubscription = RxBus.getInstance().toObservable(CountEvent.class)
                    .subscribe(new Consumer<CountEvent>() {
                        @Override
                        public void accept(CountEvent countEvent) throws Exception {
                            KeepActivity.this.onTaskDone(countEvent.count);
                        }
                    });
            // A NameLevelEvent deletes the path in its name and, when its level is non-zero,
            // unzips the current zipFilePath again.
            hideLoadingSubscription = RxBus.getInstance().toObservable(NameLevelEvent.class).subscribe(new Consumer<NameLevelEvent>() {
                @Override
                public void accept(NameLevelEvent nameLevelEvent) throws Exception {
                    KeepActivity.this.onNameLevelEvent(nameLevelEvent);
                }
            });
            stepExpiredSubscription = RxUtils.subscribe(SlotItem.class, true, new Consumer<SlotItem>() {
                @Override
                public void accept(SlotItem slotItem) throws Exception {
                    // Acts only when the expired SlotItem index equals the selected step's id and
                    // that step is not done (status 1). The step is then set to status 2, the
                    // value onStepClick answers with the extend-time dialog.
                    if (currentStep.status != 1 && currentStep.id == slotItem.index && taskPopup != null) {
                        // The toast, which names the expired step, is shown once per step id and
                        // only while the screen is in front; extendStepTime clears the set so a
                        // step can warn again.
                        if (isForeground && !expiredStepIds.contains(slotItem.index)) {
                            expiredStepIds.add(slotItem.index);
                            ToastUtils.showToast("任务 " + currentStep.name + " 过期");
                        }
                        taskPopup.setVisibility(View.GONE);
                        currentStep.status = 2;
                        updateStepButton(currentStep);
                    }
                }
            });
            // Progress events from GameDownloader are moved to the main thread because
            // onGameDownloadProgress updates views.
            gameProgressSubscription = RxBus.getInstance().toObservable(DownloadProgressEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DownloadProgressEvent>() {
                        @Override
                        public void accept(DownloadProgressEvent event) throws Exception {
                            KeepActivity.this.onGameDownloadProgress(event);
                        }
                    });
        }
    }

    private void onNameLevelEvent(NameLevelEvent nameLevelEvent) {
        FileUtils.deletePath(nameLevelEvent.name);
        if (nameLevelEvent.level != 0) {
            unzipBook();
        }
    }

    private void initData() {
        stepViews = new ArrayList<>();
        // Created before the planId check so onDestroy can always call cancelAll, even when the
        // activity finishes here.
        gameLauncher = new GameDownloader();
        subscribeDownloadEvents();
        planId = getIntent().getIntExtra("plan_id", 0);
        // finish only schedules the close; the method keeps running and reads the scene preference
        // before the keepMenu check.
        if (planId == 0) {
            ToastUtils.showToast("keep任务id错误");
            finish();
        }
        // For example, plan 12 reads the key "scene12"; a plan never opened before falls back to
        // scene 8.
        sceneIsland = ConfigPrefs.getInstance().getInt("scene" + planId, 8);
        if (keepMenu == null) {
            return;
        }
        // Passing true sizes the three tiles once; later scene changes only swap the images.
        loadBackgrounds(true);
        loadPlan();
    }

    /**
     * Requests action plan_map with caching and a single emission. On success it stores the plan,
     * adopts the server's scene if it differs (reloading backgrounds, saving the scene and
     * switching music), then builds or updates the step buttons. extendStepTime calls this again
     * to refresh step statuses.
     */
    private void loadPlan() {
        ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setCache(true)
                .setResponseType(new TypeToken<Plan>() {}.getType())
                .setEmitOnce(true)
                .addParams("action", "plan_map",
                        "plan_id", String.valueOf(planId))
                .subscribe(new RxSubscriber<Plan>() {
                    @Override
                    public void onNext(Plan plan) {
                        super.onNext(plan);
                        KeepActivity.this.plan = plan;
                        // When the scene changes, the backgrounds, the saved scene and the music
                        // are updated before refreshPlanViews, so the buttons are laid out for the
                        // new scene.
                        if (sceneIsland != plan.plan_detail.scene_island) {
                            sceneIsland = plan.plan_detail.scene_island;
                            KeepActivity.this.loadBackgrounds(false);
                            ConfigPrefs.getInstance().putInt("scene" + planId, sceneIsland);
                            String musicPath = SceneMusic.sceneMusicPath(sceneIsland);
                            if (bgMusicPath != musicPath) {
                                SceneMusic.stopMusic(bgMusicPath);
                                bgMusicPath = musicPath;
                                SceneMusic.playMusic(bgMusicPath);
                            }
                        }
                        KeepActivity.this.refreshPlanViews();
                    }
                }.setShowLoading(true));

    }

    /**
     * Moves the existing buttons to the margins MapLayout gives for the current scene and step
     * count, then reloads backgrounds, re-shows the popup after 500 ms and restarts scene music.
     * With no buttons yet it builds them through refreshPlanViews.
     */
    private void relayoutSteps() {
        if (stepViews == null || stepViews.size() == 0) {
            refreshPlanViews();
        } else {
            if (taskPopup != null) {
                taskPopup.setVisibility(View.GONE);
            }
            int stepSize = stepViews.size();
            // MapLayout must return at least stepSize entries in each array, because both are
            // indexed up to stepSize - 1.
            int lefts[] = MapLayout.getLeftMargins(sceneIsland, stepSize);
            int tops[] = MapLayout.getTopMargins(sceneIsland, stepSize);
            int buttonWidth = (int) ResourceUtils.getDimension(KeepResources.dimen.keep_map_button_width);
            int buttonHeight = (int) ResourceUtils.getDimension(KeepResources.dimen.keep_map_button_height);
            for (int i = 0; i < stepSize; i++) {
                KeepButton button = stepViews.get(i);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                }
                layoutParams.leftMargin = lefts[i];
                layoutParams.topMargin = tops[i];
                button.setLayoutParams(layoutParams);
            }
            loadBackgrounds(false);
            // Removing before posting keeps only one pending refresh when layouts happen in quick
            // succession.
            uiHandler.removeCallbacks(refreshRunnable);
            uiHandler.postDelayed(refreshRunnable, 500);
            SceneMusic.pauseCurrent();
            SceneMusic.playMusic(bgMusicPath);
        }
    }

    private void showCurrentStep() {
        int stepIndex;
        // On the first refresh the server's current_step_index picks the step; afterwards the step
        // chosen by the user or by the unlock timer is kept.
        if (currentStep == null) {
            stepIndex = plan.plan_detail.current_step_index;
            currentStep = plan.plan_detail.all_steps.get(stepIndex);
        } else {
            // indexOf uses Step.equals; if the kept step is no longer in the current all_steps
            // list, for example after loadPlan replaced the plan, the result is -1 and the popup
            // is hidden.
            stepIndex = plan.plan_detail.all_steps.indexOf(currentStep);
        }
        if (stepIndex != -1) {
            showStepPopup(stepViews.get(stepIndex), stepIndex);
        } else {
            taskPopup.setVisibility(View.GONE);
        }
    }

    private void refreshPlanViews() {
        if (plan != null) {
            // Both expiry fields at 0 mean the plan has no time limit, so the remaining-days badge
            // and purchase button stay hidden; otherwise the badge shows the day count.
            if (plan.plan_detail.time_expired == 0 && plan.plan_detail.time_expired_ts == 0) {
                timeLayout.setVisibility(View.GONE);
            } else {
                timeLayout.setVisibility(View.VISIBLE);
                timeText.setText("剩余" + plan.plan_detail.time_expired + "天");
                timeLayout.setClickable(true);
                purchaseButton.setVisibility(View.VISIBLE);
            }
            int buttonWidth = (int) ResourceUtils.getDimension(KeepResources.dimen.keep_map_button_width);
            int buttonHeight = (int) ResourceUtils.getDimension(KeepResources.dimen.keep_map_button_height);
            int resId = MapLayout.getUnlockedLabel(sceneIsland);
            int keepSelectedId = MapLayout.getUnlockingLabel(sceneIsland);
            int keepUnselectedId = MapLayout.getLockLabel(sceneIsland);

            if (taskPopup != null) {
                taskPopup.setVisibility(View.GONE);
            }
            int stepSize = plan.plan_detail.all_steps.size();
            int lefts[] = MapLayout.getLeftMargins(sceneIsland, stepSize);
            int tops[] = MapLayout.getTopMargins(sceneIsland, stepSize);
            // When the button count matches the step count, the existing buttons are reused and
            // only their state and tag change; otherwise a new button is built for every step.
            if (stepViews != null && stepViews.size() == stepSize) {
                for (int i = 0; i < stepSize; i++) {
                    Plan.PlanDetail.Step step = plan.plan_detail.all_steps.get(i);
                    KeepButton button = stepViews.get(i);
                    // The last step is drawn through setLast instead of the normal state
                    // drawables.
                    if (i == stepSize - 1) {
                        button.setLast(step.status);
                    } else {
                        button.setStepState(step.status);
                    }
                    // The Step object itself is the tag. updateStepButton and the unlock timer
                    // find buttons with findViewWithTag, which compares tags with equals, and
                    // onStepClick reads the step back from it.
                    button.setTag(step);
                }
            } else {
                for (int i = 0; i < stepSize; i++) {
                    final Plan.PlanDetail.Step step = plan.plan_detail.all_steps.get(i);
                    final KeepButton button = new KeepButton(this);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                    layoutParams.leftMargin = lefts[i];
                    layoutParams.topMargin = tops[i];
                    button.setLayoutParams(layoutParams);
                    if (i == stepSize - 1) {
                        button.setLast(step.status);
                    } else {
                        button.setResIds(resId, keepSelectedId, keepUnselectedId);
                        button.setStepState(step.status);
                    }
                    button.setTag(step);
                    // Labels are 1-based, so the first step shows 1.
                    button.setNum(i + 1);
                    final int index = i;
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onStepClick(button, index);
                        }
                    });
                    buttonContainer.addView(button);
                    stepViews.add(button);
                }
            }
            uiHandler.removeCallbacks(refreshRunnable);
            uiHandler.postDelayed(refreshRunnable, 500);
        }
    }


    private Plan.PlanDetail.Step.Task currentTask;

    /**
     * Finds the finished task in the selected step by id and reports it only if its status is not
     * already 1 (done). For example, with tasks 5 and 6 and a CountEvent for 6 whose status is 0,
     * done_task is posted for task 6.
     */
    private void onTaskDone(int taskId) {
        if (currentStep != null) {
            for (Plan.PlanDetail.Step.Task task : currentStep.tasks) {
                if (task.id == taskId) {
                    currentTask = task;
                    break;
                }
            }
            if (currentTask != null && currentTask.status != 1) {
                postTaskDone(currentTask);
                currentTask = null;
            }
        }
    }

    /**
     * Sends done_task with the step, task, user plan and resource ids, and applies the server's
     * verdict to the local step, task and plan. All ids come from currentStep and plan, so a step
     * must be selected before a task can be reported.
     */
    private void postTaskDone(final Plan.PlanDetail.Step.Task task) {
        addDisposable(
                ApiRequest.create(2, ApiConfig.PLAN_URL)
                        .setCache(false)
                        .setResponseType(new TypeToken<TaskFinished>() {}.getType())
                        .addParams("action", "done_task",
                                "step_id", String.valueOf(currentStep.id),
                                "task_id", String.valueOf(task.id),
                                "user_plan_id", String.valueOf(plan.plan_detail.user_plan_id),
                                "resource_id", task.resource_id)
                        .subscribe(
                                new RxSubscriber<TaskFinished>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        ToastUtils.showToast("数据获取失败:请检查网络");
                                    }

                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        ToastUtils.showToast("数据获取失败");
                                    }

                                    @Override
                                    public void onNext(TaskFinished taskFinished) {
                                        super.onNext(taskFinished);
                                        // A reply without a step, or for another step than the one
                                        // now selected, is dropped with a toast, so the local
                                        // state is never changed from a mismatched reply.
                                        if (taskFinished.step == null) {
                                            ToastUtils.showToast("数据获取失败：step null");
                                            return;
                                        }
                                        if (taskFinished.step.id != currentStep.id) {
                                            ToastUtils.showToast("step id 不一致");
                                            return;
                                        }
                                        currentStep.status = taskFinished.step.status;
                                        updateStepButton(currentStep);
                                        taskPopup.updateTask(task);
                                        task.status = 1;
                                        // plan.status true means the whole plan is done and opens
                                        // result 2. Otherwise a non-zero next_step_id schedules
                                        // the next unlock.
                                        if (taskFinished.plan.status) {
                                            openResult(2);
                                        } else {
                                            if (taskFinished.plan.next_step_id != 0) {
                                                scheduleNextStep(taskFinished);
                                            } else if (plan != null && plan.plan_detail.time_expired_ts != 0 && plan.plan_detail.time_expired_ts < System.currentTimeMillis() / 1000) {
                                                openResult(3);
                                            }
                                        }
                                    }
                                }.setShowLoading(true)));
    }

    /**
     * Finds the step whose id equals next_step_id and, if it starts within two hours, arms a Timer
     * that unlocks it, selects it, animates its button and opens its popup. The delay is at least
     * one second.
     */
    private void scheduleNextStep(TaskFinished o) {
        int stepSize = plan.plan_detail.all_steps.size();
        long delayTime = 1000;
        for (int i = 0; i < stepSize; i++) {
            final Plan.PlanDetail.Step nextStep = plan.plan_detail.all_steps.get(i);
            final int index = i;
            if (nextStep.id == o.plan.next_step_id) {
                if (nextStep.time_start_ts != 0) {
                    // time_start_ts is in seconds, so it is multiplied by 1000 before the current
                    // time in milliseconds is subtracted; a step starting 30 s from now gives
                    // 30000 ms.
                    delayTime = nextStep.time_start_ts * 1000 - System.currentTimeMillis();
                }

                // A start time already past gives a negative delay, which is raised to 1000 ms so
                // the unlock still runs after a short pause.
                if (delayTime < 1000) {
                    delayTime = 1000;
                }
                // only unlock steps that start within two hours
                if (delayTime < 7200000L) {
                    // Only one unlock can be pending: a timer left from an earlier task is
                    // cancelled before a new one is made.
                    if (stepTimer != null) {
                        stepTimer.cancel();
                        stepTimer = null;
                    }
                    stepTimer = new Timer();
                    stepTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so all view and state
                            // changes are posted to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialogs();
                                    // Status 0 makes onStepClick open the popup directly, and
                                    // current_step_index is updated so the plan agrees with the
                                    // new selection.
                                    nextStep.status = 0;
                                    currentStep = nextStep;
                                    plan.plan_detail.current_step_index = index;
                                    updateStepButton(currentStep);
                                    // Found by tag, so nothing is shown when the plan was reloaded
                                    // since and its buttons carry new Step instances.
                                    KeepButton nextButton = (KeepButton) buttonContainer.findViewWithTag(currentStep);
                                    if (nextButton != null) {
                                        nextButton.startFrameAnimation();
                                        showStepPopup(nextButton,
                                                plan.plan_detail.all_steps.indexOf(currentStep));
                                    }
                                }
                            });
                        }
                    }, delayTime);
                }
                // The loop ends at the first matching step whether or not a timer was armed; a
                // step starting two hours or more away is left for a later visit.
                break;
            }
        }
    }

    private Timer stepTimer;

    /**
     * result_step is stored on keepMenu before forwarding: postTaskDone passes 2 when the plan is
     * complete and 3 when the deadline has passed. This screen then finishes.
     */
    private void openResult(int result_step) {
        AnalyticsEvents.logEvent(getApplicationContext(), "keep_complete");
        Intent resultIntent = new Intent(this, KeepResultActivity.class);
        keepMenu.setStatus(result_step);
        resultIntent.putExtra("extra_data", keepMenu);
        startActivity(resultIntent);
        finish();
    }

    /**
     * Does nothing when no button carries an equal Step tag, for example after the plan was
     * reloaded with new Step objects.
     */
    private void updateStepButton(Plan.PlanDetail.Step step) {
        KeepButton button = (KeepButton) buttonContainer.findViewWithTag(step);
        if (button != null) {
            button.setStepState(step.status);
        }
    }

    /**
     * The step whose popup is shown or was last chosen; onStepClick, showCurrentStep and the
     * unlock timer set it, and task reporting, expiry handling and popup sizing read it.
     */
    private Plan.PlanDetail.Step currentStep;

    /**
     * Status 2 always offers the extend-time dialog, status 3 decides whether a locked step may
     * open, and every other status opens the popup. The button's tag becomes the selected step
     * before any branch runs.
     */
    private void onStepClick(final KeepButton button, int ind) {
        currentStep = (Plan.PlanDetail.Step) button.getTag();

        switch (currentStep.status) {
            case 2:
                showStepTimeDialog();
                break;
            case 3:
                // The first step has no previous step to wait for, so a locked first step is
                // handled like an expired one.
                if (ind == 0) {
                    showStepTimeDialog();
                } else {
                    Plan.PlanDetail.Step preStep = plan.plan_detail.all_steps.get(ind - 1);
                    if (preStep.status != 1) {
                        showStepMention(ResourceUtils.getString(KeepResources.string.step_lock_mention));
                    } else {
                        // A step without a start time cannot be opened early and only gets the
                        // lock message.
                        if (currentStep.time_start_ts != 0) {
                            long currentTimeStamp = System.currentTimeMillis() / 1000;
                            // Times are compared in seconds. With start 1000 and expiry 2000, a
                            // current time of 900 shows a 100 s countdown, 2500 offers more time,
                            // and 1500 unlocks the step locally and opens it.
                            if (currentTimeStamp < currentStep.time_start_ts) {
                                showCountdownMention(currentStep.time_start_ts - currentTimeStamp);
                            } else if (currentTimeStamp > currentStep.time_expired_ts) {
                                showStepTimeDialog();
                            } else {
                                currentStep.status = 0;
                                button.setStepState(currentStep.status);
                                showStepPopup(button, ind);
                            }
                        } else {
                            showStepMention(ResourceUtils.getString(KeepResources.string.step_lock_mention));
                        }
                    }
                }
                break;
            default:
                showStepPopup(button, ind);
                break;
        }
    }

    /**
     * timeOffset is the number of seconds left until the step starts, as computed in onStepClick;
     * both buttons only close the dialog.
     */
    private void showCountdownMention(long timeOffset) {
        dismissDialogs();
        CountdownMentionView countdownMentionView = new CountdownMentionView(this, new CountdownMentionView.ActionListener() {
            @Override
            public void onClose() {
                dismissDialogs();
            }

            @Override
            public void onConfirm() {
                dismissDialogs();
            }
        }, timeOffset);
        currentDialog = DialogUtils.createDialog(this, countdownMentionView, null);
    }

    /**
     * Shows the given text in a dialog whose close and confirm buttons only dismiss it.
     */
    private void showStepMention(String stepLockMention) {
        dismissDialogs();
        StepMentionView stepMentionView = new StepMentionView(this, new StepMentionView.ActionListener() {
            @Override
            public void onClose() {
                dismissDialogs();
            }

            @Override
            public void onConfirm() {
                dismissDialogs();
            }
        });
        stepMentionView.setText(stepLockMention);
        currentDialog = DialogUtils.createDialog(this, stepMentionView, null);
    }

    /**
     * The price shown is plan.step_extend_cost.total_diamonds; buying closes the dialog and sends
     * the extension request straight away.
     */
    private void showStepTimeDialog() {
        dismissDialogs();
        GetMoreStepTimeView stepTimeView = new GetMoreStepTimeView(this, plan.step_extend_cost.total_diamonds, new GetMoreStepTimeView.StepTimeListener() {
            @Override
            public void onCloseClicked() {
                dismissDialogs();
            }

            @Override
            public void onBuyClicked() {
                dismissDialogs();
                extendStepTime();
            }
        });
        currentDialog = DialogUtils.createDialog(this, stepTimeView, null);
    }

    /**
     * Sends extend_plan_step_time for this plan. On success the stored diamond balance is updated,
     * expiry toasts are allowed again, and the plan is reloaded so the extended step statuses
     * appear.
     */
    private void extendStepTime() {
        addDisposable(ApiRequest.create(2, ApiConfig.PLAN_URL).setResponseType(new TypeToken<ExtendPlanTime>() {}.getType())
                .addParams("action", "extend_plan_step_time", "plan_id", String.valueOf(planId))
                .subscribe(new RxSubscriber<ExtendPlanTime>() {
                    @Override
                    public void onNext(ExtendPlanTime extendPlanTime) {
                        super.onNext(extendPlanTime);
                        HimiApplication.selfInfo.setDiamonds(extendPlanTime.left_diamond);
                        expiredStepIds.clear();
                        KeepActivity.this.loadPlan();
                    }
                }.setShowLoading(true)));

    }
    /**
     * Shows the popup for the given button and step index, choosing above, below or beside from
     * the button's position, then sizes and places it. The step shown is currentStep, so callers
     * set currentStep first.
     */
    private void showStepPopup(final KeepButton button, int ind) {
        if (taskPopup == null) {
            taskPopup = new StepView(this);
            taskPopup.setTaskClickListener(this);
            // Sizes are scaled by ScreenUtils.sizeRatio only on first use and then reused.
            if (stepHeight == 0) {
                stepHeight = (int) (ResourceUtils.getDimension(KeepResources.dimen.keep_step_height) * ScreenUtils.sizeRatio);
            }
            if (stepWidth == 0) {
                stepWidth = (int) (ResourceUtils.getDimension(KeepResources.dimen.keep_step_width) * ScreenUtils.sizeRatio);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, stepHeight);
            taskPopup.setLayoutParams(layoutParams);
            taskPopup.setTag("step");
            stepContainer.addView(taskPopup);
        }
        taskPopup.setVisibility(View.VISIBLE);
        int buttonPos = getPopupDirection(button);
        // The first step never gets the popup above its button; it is placed beside the button
        // instead.
        if (ind == 0) {
            if (buttonPos == 1) {
                buttonPos = 2;
            }
        }
        taskPopup.setStep(currentStep, ind, buttonPos);
        int taskSize = currentStep.tasks.size();
        // More than three tasks widen the popup to one slot per task, never below the current
        // width; for example five tasks with 300-pixel slots give at least 1500. Three or fewer
        // reset it to the base width.
        if (taskSize > 3) {
            stepWidth = Math.max(taskSize * taskSlotWidth, stepWidth);
        } else {
            stepWidth = (int) (ResourceUtils.getDimension(KeepResources.dimen.keep_step_width) * ScreenUtils.sizeRatio);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) taskPopup.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(stepHeight, stepWidth);
        }
        positionStepPopup(button, layoutParams, buttonPos);
        taskPopup.setLayoutParams(layoutParams);
    }

    private void ensureStepHeight() {
        if (stepHeight == 0) {
            stepHeight = (int) (ResourceUtils.getDimension(KeepResources.dimen.keep_step_height) * ScreenUtils.sizeRatio);
        }
    }

    // buttonPos: 1 places the popup above the button, 2 beside it, anything else below it
    private void positionStepPopup(KeepButton button, RelativeLayout.LayoutParams layoutParams, int buttonPos) {
        float topMargin = 0;
        float leftMargin = 0;
        taskPopup.setDirection(buttonPos);
        switch (buttonPos) {
            case 1:
                ensureStepHeight();
                // Above: the popup's bottom sits at the button's centre. With top 400, height 100
                // and stepHeight 300 this gives 150; a negative result is clamped to 0.
                topMargin = button.getTop() + button.getHeight() / 2 - stepHeight;
                if (topMargin < 0) {
                    topMargin = 0;
                }
                break;
            case 2:
                ensureStepHeight();
                // Beside: the popup is centred vertically on the button. With bottom 500, height
                // 100 and stepHeight 300 this gives 500 - 50 - 150 = 300.
                topMargin = button.getBottom() - button.getHeight() / 2 - stepHeight / 2;
                if (topMargin < 0) {
                    topMargin = 0;
                }
                break;
            default:
                // Below: the popup starts at the button's centre and is pushed up so it fits
                // within twice halfScreenHeight. With centre 450, stepHeight 300 and a 720-pixel
                // map, 450 + 300 exceeds 720, so the top becomes 420.
                topMargin = button.getBottom() - button.getHeight() / 2;
                ensureStepHeight();
                if (topMargin + stepHeight > 2 * halfScreenHeight) {
                    topMargin = 2 * halfScreenHeight - stepHeight;
                }
                break;
        }

        layoutParams.topMargin = (int) topMargin;
        // Lazily scaled once, like stepHeight; 0 means not yet computed.
        if (flashLeftMargin == 0) {
            flashLeftMargin = ResourceUtils.getDimension(KeepResources.dimen.keep_step_flash_left_margin) * ScreenUtils.sizeRatio;
        }
        if (flashWidth == 0) {
            flashWidth = ResourceUtils.getDimension(KeepResources.dimen.keep_step_flash_width) * ScreenUtils.sizeRatio;
        }
        if (buttonPos != 2) {
            // Places the popup so its arrow tip lines up with the button's centre; a popup that
            // would start left of 0 is pinned at 0.
            leftMargin = button.getLeft() + button.getWidth() / 2 - flashLeftMargin - flashWidth / 2;
            if (leftMargin < 0) {
                leftMargin = 0;
            }
            int popupWidth = getPopupWidth();
            // If the visible popup would run past the container's right edge, it is shifted to end
            // 20 pixels inside it and the arrow is moved to keep pointing at the button. With
            // right 1000, popup width 400 and margin 700, the margin becomes 580.
            if (stepContainer.getRight() < popupWidth + leftMargin) {
                leftMargin = stepContainer.getRight() - popupWidth - 20;
                int margin = (int) (button.getLeft() + button.getWidth() / 2 - leftMargin - flashWidth / 2);
                taskPopup.setArrowMargin(margin);
            } else {
                taskPopup.resetArrowMargin();
            }
        } else {
            // Beside the button, the popup simply starts at the button's horizontal centre, and
            // the arrow margin is left as it was.
            leftMargin = button.getLeft() + button.getWidth() / 2;
        }
        layoutParams.leftMargin = (int) leftMargin;
    }

    /**
     * The visible width used for the overflow check: one task uses a third of stepWidth, two tasks
     * half, three or more the full width. For example, stepWidth 900 gives 300 for one task.
     */
    private int getPopupWidth() {
        int popupWidth = stepWidth;
        if (currentStep != null) {
            int taskSize = currentStep.tasks.size();
            if (taskSize < 2) {
                popupWidth = stepWidth / 3;
            } else if (taskSize < 3) {
                popupWidth = stepWidth / 2;
            }
        }
        return popupWidth;
    }

    private int getPopupDirection(KeepButton button) {
        // The map is screenWidth pixels tall, as loadBackground sets it, so half of screenWidth is
        // its vertical middle.
        if (halfScreenHeight == 0) {
            halfScreenHeight = ScreenUtils.screenWidth / 2;
        }
        // A button whose centre is in the upper half gets the popup below it (0); any other gets
        // it above (1).
        if (button.getTop() + button.getHeight() / 2 < halfScreenHeight) {
            return 0;
        }
        return 1;
    }

    /**
     * MapLayout must return at least three ids for the scene; the animation layer is switched to
     * the same scene.
     */
    private void loadBackgrounds(boolean needLayout) {
        int[] bgRes = MapLayout.getBackgroundIds(sceneIsland);
        loadBackground(bgImage0, bgRes[0], needLayout);
        loadBackground(bgImage1, bgRes[1], needLayout);
        loadBackground(bgImage2, bgRes[2], needLayout);
        animLayout.setKeepType(sceneIsland);
    }

    private void loadBackground(ImageView bgImage, int resId, boolean needLayout) {
        if (needLayout) {
            // The tile height equals the screen width and the width keeps a 961:720 ratio: a
            // 720-pixel screen width gives 961 by 720, and 1080 gives 1441 by 1080.
            int width = (int) (ScreenUtils.screenWidth * 1.0F / 720.0F * 961.0F);
            int height = ScreenUtils.screenWidth;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                layoutParams.width = width;
                layoutParams.height = height;
            }
            bgImage.setLayoutParams(layoutParams);
        }
        ImageLoader.loadImageRes(resId, bgImage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == KeepResources.id.btn_back) {
            finish();
        } else if (id == KeepResources.id.btn_moreinfo) {
            openDetail();
        } else if (id == KeepResources.id.close_downloading) {
            // Closing the overlay cancels the book zip download for zipFilePath and hides the
            // overlay.
            DownloadManager.getInstance().cancel(zipFilePath);
            hideDownloadingView();
        } else if (id == KeepResources.id.iv_purchase_keep_time) {
            dismissDialogs();
            GetMoreKeepTimeView extendTimeView = new GetMoreKeepTimeView(this, plan.plan_extend_cost, new GetMoreKeepTimeView.KeepTimeListener() {
                @Override
                public void onCloseClicked() {
                    dismissDialogs();
                }

                @Override
                public void onThreeDaysClicked(int days, int costCapacity) {
                    // Both purchase options go through the same path; the dialog closes only when
                    // the balance covers the cost, otherwise checkDiamonds has already opened
                    // another screen.
                    if (checkDiamonds(costCapacity)) {
                        dismissDialogs();
                        extendPlanTime(days);
                    }
                }

                @Override
                public void onSevenDaysClicked(int days, int costCapacity) {
                    if (checkDiamonds(costCapacity)) {
                        dismissDialogs();
                        extendPlanTime(days);
                    }
                }
            });
            currentDialog = DialogUtils.createDialog(this, extendTimeView, null);
        }
    }

    private boolean checkDiamonds(int costCapacity) {
        // A balance below the cost, for example 50 diamonds against a cost of 100, sends the user
        // to login when the account is auto_signup and to the product list otherwise, and returns
        // false.
        if (HimiApplication.selfInfo.getDiamonds() < costCapacity) {
            boolean autoSignup = HimiApplication.selfInfo.auto_signup;
            Intent intent;
            if (autoSignup) {
                intent = new Intent(this, LoginActivity.class);
            } else {
                intent = new Intent(this, ProductsActivity.class);
            }
            startActivity(intent);
            return false;
        }
        return true;
    }

    private void dismissDialogs() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // Also hides the loading indicator, which dismissDialog does not do.
        if (isLoadingShowing()) {
            dismissLoading();
        }
    }

    private void extendPlanTime(int days) {
        addDisposable(
                ApiRequest.create(2, ApiConfig.PLAN_URL)
                        .setResponseType(new TypeToken<ExtendPlanTime>() {}.getType())
                        .addParams("action", "extend_plan_time",
                                "plan_id", String.valueOf(planId),
                                "extend_days", String.valueOf(days))
                        .subscribe(
                                new RxSubscriber<ExtendPlanTime>() {
                                    @Override
                                    public void onNext(ExtendPlanTime extendPlanTime) {
                                        super.onNext(extendPlanTime);
                                        // Only the remaining days and the diamond balance are
                                        // updated locally; the plan is not reloaded.
                                        plan.plan_detail.time_expired = extendPlanTime.time_expired;
                                        timeText.setText("剩余" + plan.plan_detail.time_expired + "天");
                                        HimiApplication.selfInfo.setDiamonds(extendPlanTime.left_diamond);
                                    }
                                }.setShowLoading(true)));
    }

    private void openDetail() {
        Intent intent = new Intent(this, KeepDetailActivity.class);
        intent.putExtra("extra_data", keepMenu);
        startActivity(intent);
    }

    @Override
    public void onTaskClick(int stepId, Plan.PlanDetail.Step.Task task) {
        // Any task needs a logged-in user; otherwise the login prompt is shown and nothing opens.
        if (!HimiApplication.isLogin()) {
            showLoginDialog();
        } else {
            AnalyticsEvents.logEvent(getApplicationContext(), "keep_task");
            // island_id picks the content type. An id not listed posts a CountEvent for the task
            // at once, so it is reported as done through onTaskDone without opening anything.
            switch (task.island_id) {
                case 1:
                    openBookDetail(task.resource_id, task.id);
                    break;
                case 2:
                    loadEpubTask(stepId, task);
                    break;
                case 3:
                    loadListeningTask(stepId, task);
                    break;
                case 4:
                    loadPracticeTask(stepId, task);
                    break;
                case 5:
                    openWordCard(task.resource_id, task.id);
                    break;
                case 6:
                    loadGameTask(stepId, task);
                    break;
                case 7:
                    openLcxAudio(task.resource_id, task.id);
                    break;
                case 8:
                    loadPhonicsTask(stepId, task);
                    break;
                case 9:
                    loadLisbonBookTask(stepId, task);
                    break;
                case 10:
                    loadDubTask(stepId, task);
                    break;
                default:
                    RxUtils.post(new CountEvent(task.id));
                    break;
            }
        }
    }

    private void showLoginDialog() {
        dismissDialog();
        currentDialog = DialogUtils.showWordCardNotice(this, getString(KeepResources.string.login_prompt, getString(KeepResources.string.app_name))
                , FontManager.getChineseTypeface(getAssets()),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLogin();
                    }
                }
        );
    }

    private void dismissDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    /**
     * Opens login through the "com.syridex.action.main" action with extra_login set, not by class.
     */
    private void openLogin() {
        Intent loginIntent = new Intent();
        loginIntent.setAction("com.syridex.action.main");
        loginIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loginIntent.putExtra("extra_login", true);
        startActivity(loginIntent);
    }

    private Games.GameBean gameBean;
    private Plan.PlanDetail.Step.Task pendingTask;

    /**
     * Stores the task for startGame, then fetches the game data. "memory" and "mole" games need
     * their assets loaded through prepareGame first; other types start at once.
     */
    private void loadGameTask(int stepId, Plan.PlanDetail.Step.Task task) {
        pendingTask = task;
        requestTaskData(stepId, task, new TypeToken<Games.GameBean>() {}.getType(), new RxSubscriber<Games.GameBean>() {
            @Override
            public void onNext(Games.GameBean game) {
                super.onNext(game);
                KeepActivity.this.gameBean = game;
                switch (game.getActivity_type()) {
                    case "memory":
                    case "mole":
                        KeepActivity.this.prepareGame();
                        break;
                    default:
                        KeepActivity.this.startGame();
                        break;
                }
            }
        });

    }

    private void prepareGame() {
        if (gameBean == null) {
            ToastUtils.showToast("Get game data fail: gamebean null");
            return;
        }
        // The overlay is shown only when the game has words to load; progress then arrives through
        // DownloadProgressEvent.
        if (gameBean.getWords().size() > 0) {
            showDownloading();
        }
        gameLauncher.loadGame(gameBean);
    }

    private Disposable gameProgressSubscription;

    private void onGameDownloadProgress(DownloadProgressEvent event) {
        updateProgress((float) event.current / event.total);
        // A finished load hides the overlay and starts the game; a load that stops without
        // finishing only hides the overlay.
        if (event.isFinished()) {
            hideDownloading();
            startGame();
        } else if (!event.downloading) {
            hideDownloading();
        }
    }

    private void startGame() {
        if (pendingTask != null && gameBean != null) {
            Intent intent = null;
            int module = 0;
            // activity_type maps to a module: "memory" to 0 (card game), "mole" to 1, "quiz" to 2,
            // "sky" to 3, and anything else to -1. Only 0, 1 and 2 have a screen.
            switch (gameBean.getActivity_type()) {
                case "memory":
                    break;
                case "sky":
                    module = 3;
                    break;
                case "mole":
                    module = 1;
                    break;
                case "quiz":
                    module = 2;
                    break;
                default:
                    module = -1;
                    break;
            }
            switch (module) {
                case 0:
                    intent = new Intent(getApplicationContext(), GameCardActivity.class);
                    break;
                case 1:
                    intent = new Intent(getApplicationContext(), GameMoleActivity.class);
                    break;
                case 2:
                    intent = new Intent(getApplicationContext(), GameQuizActivity.class);
                    break;
                default:
                    break;
            }
            // For "sky" or an unknown type there is no screen, so a toast says the game is not yet
            // available and a CountEvent counts the task as done.
            if (intent == null) {
                ToastUtils.showToast("暂未开放，敬请期待");
                RxUtils.post(new CountEvent(pendingTask.id));
                return;
            }
            intent.putExtra("extra_data", gameBean);
            intent.putExtra("task_id", pendingTask.id);
            startActivity(intent);
        } else {
            PrettyLogger.debug("gametask null");
        }
    }

    /**
     * Set by loadDubTask for quiz_type 3 and run by BookDownloadListener.onSuccess once the dub
     * audio is downloaded.
     */
    private DoneCallback dubCallback;

    private void loadDubTask(int stepId, final Plan.PlanDetail.Step.Task task) {
        requestTaskData(stepId, task, new TypeToken<RawBook>() {}.getType(), new RxSubscriber<RawBook>() {

            @Override
            public void onNext(final RawBook rawBook) {
                super.onNext(rawBook);
                // quiz_type 2 needs the book zip unpacked and passes its folder; quiz_type 3 needs
                // the audio file and passes audioFilePath; any other type opens dubbing with no
                // path.
                if (rawBook.quiz_type == 2) {
                    bookPathCallback = new PathCallback() {
                        @Override
                        public void onPath(String folderPath) {
                            openDubbing(task, folderPath, rawBook);
                        }
                    };
                    prepareBookZip(rawBook.disney_down_url, rawBook.file_md5);
                } else if (rawBook.quiz_type == 3) {
                    dubCallback = new DoneCallback() {
                        @Override
                        public void onDone() {
                            openDubbing(task, audioFilePath, rawBook);
                        }
                    };
                    prepareDubAudio(task, rawBook);

                } else {
                    openDubbing(task, null, rawBook);
                }
            }
        }.setShowLoading(true));
    }

    private void openDubbing(Plan.PlanDetail.Step.Task task, String path, RawBook book) {
        Intent intent = new Intent(getApplicationContext(), DubbingActivity.class);
        intent.putExtra("book", task.resource_id);
        intent.putExtra("task_id", task.id);
        // The start page comes from the first quiz entry, and only when quiz_data has entries.
        if (book.quiz_data != null && book.quiz_data.size() > 0) {
            intent.putExtra("index", book.quiz_data.get(0).page_num);
        }
        intent.putExtra("rawbook", book);
        // dub_type is derived from quiz_type: 2 gives 0 with folder_path, 1 gives 1, and every
        // other type gives 2 with audio_path.
        if (book.quiz_type == 2) {
            intent.putExtra("dub_type", 0);
            intent.putExtra("folder_path", path);
        } else if (book.quiz_type == 1) {
            intent.putExtra("dub_type", 1);
        } else {
            intent.putExtra("dub_type", 2);
            intent.putExtra("audio_path", path);
        }
        startActivity(intent);
    }

    /**
     * One-shot switch: set before loadEpubTask and reset in openEpubBook, so only the next opened
     * book uses the LisbonLabs reader.
     */
    private boolean useLisbonLabs = false;

    private void loadLisbonBookTask(int stepId, Plan.PlanDetail.Step.Task task) {
        useLisbonLabs = true;
        loadEpubTask(stepId, task);
    }

    private void loadPhonicsTask(int stepId, final Plan.PlanDetail.Step.Task task) {
        requestTaskData(stepId, task, new TypeToken<MenuItem>() {}.getType(), new RxSubscriber<MenuItem>() {
            @Override
            public void onNext(MenuItem menuItem) {
                super.onNext(menuItem);
                phonicsItem = menuItem;
                // resource_id must be a decimal integer string, or Integer.valueOf throws
                // NumberFormatException.
                phonicsItem.id = Integer.valueOf(task.resource_id);
                // An already extracted unit opens at once; otherwise the unit zip is downloaded
                // and unpacked first.
                if (UnitDownloader.extractCached(phonicsItem)) {
                    openPhonicsWord(task.id);
                } else {
                    downloadPhonicsUnit(menuItem.dataUrl, task.resource_id);
                }
            }
        }.setShowLoading(true));
    }

    private void openPhonicsWord(int taskId) {
        Intent intent = new Intent(this, PhonicsWordActivity.class);
        intent.putExtra("extra_data", phonicsItem);
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    private MenuItem phonicsItem;

    /**
     * Downloads the unit zip from url with UI progress, saves it to the cache zip path for
     * resourceId, unpacks it into the unit folder for url, deletes the zip, then opens the unit. A
     * failed request only hides the overlay.
     */
    private void downloadPhonicsUnit(final String url, final String resourceId) {
        showDownloading();
        ApiCalls.enqueue(url, new UIProgressResponseListener() {
            @Override
            public void onUIResponseProgress(long current, long total, boolean done) {
                KeepActivity.this.updateProgress((float) current / total);
            }

            @Override
            public void onUIResponseFinish(long current, long total, boolean done) {

            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KeepActivity.this.hideDownloading();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful response with a non-zero Content-Length is saved; a missing
                // header counts as 0, so such responses leave the overlay showing.
                if (response.isSuccessful() && Integer.parseInt(response.header("Content-Length", "0")) != 0) {
                    String zipPath = PhonicsFileCache.getInstance().zipPath(resourceId);
                    FileUtils.copyStreamToFile(response.body().byteStream(), zipPath);
                    ZipUtils.unzip(new File(zipPath), PhonicsFileCache.getInstance().unitDir(url));
                    FileUtils.deleteFile(zipPath);
                    // The task id is read from the popup through getTaskId, not passed in, so it
                    // is the task shown in the popup at this point.
                    KeepActivity.this.openPhonicsWord(KeepActivity.this.getTaskId());
                    KeepActivity.this.hideDownloading();
                }
            }
        });
    }

    private void openLcxAudio(String resource_id, int taskId) {
        Intent intent = new Intent(this, LCX_AudioActivity.class);
        intent.putExtra("id", Integer.valueOf(resource_id));
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    /**
     * Listening and practice tasks fetch the same video data and differ only in the extra_type
     * sent to the player, 3 here and 4 in loadPracticeTask.
     */
    private void loadListeningTask(final int stepId, final Plan.PlanDetail.Step.Task task) {
        requestTaskData(stepId, task, new TypeToken<SongDetail.VideoBean>() {}.getType(), new RxSubscriber<SongDetail.VideoBean>() {
            @Override
            public void onNext(SongDetail.VideoBean song) {
                super.onNext(song);
                openVideo(song, task, 3);
            }
        }.setShowLoading(true));
    }

    private void openVideo(SongDetail.VideoBean song, Plan.PlanDetail.Step.Task task, int type) {
        Intent intent;
        // The play field picks the player; "web_player" and any unknown value open the web view
        // with play_url. resource_id must be an integer string.
        switch (song.getPlay()) {
            case "youku_player":
                intent = new Intent(this, HimiVideoActivity.class);
                break;
            case "aliyun_player":
                intent = new Intent(this, AliyunVideoActivity.class);
                break;
            case "web_player":
            default:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", song.getPlay_url());
                break;
        }
        intent.putExtra("extra_id", Integer.valueOf(task.resource_id));
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_name", song.getName());
        intent.putExtra("task_id", task.id);
        startActivity(intent);
    }

    private void loadPracticeTask(int stepId, final Plan.PlanDetail.Step.Task task) {
        requestTaskData(stepId, task, new TypeToken<SongDetail.VideoBean>() {}.getType(), new RxSubscriber<SongDetail.VideoBean>() {
            @Override
            public void onNext(SongDetail.VideoBean song) {
                super.onNext(song);
                openVideo(song, task, 4);

            }
        }.setShowLoading(true));
    }

    /**
     * Set just before prepareBookZip by the epub and dub flows and called by unzipBook with the
     * unpacked folder; only the last flow started keeps its callback.
     */
    private PathCallback bookPathCallback;

    /**
     * A cached audio file is used only when it is non-empty and its MD5 equals quiz_data.file_md5;
     * otherwise it is deleted and downloaded again. The first quiz_data entry must exist.
     */
    private void prepareDubAudio(Plan.PlanDetail.Step.Task task, RawBook rawBook) {
        if (rawBook == null || rawBook.quiz_data == null || rawBook.quiz_data.get(0) == null ||
                TextUtils.isEmpty(rawBook.quiz_data.get(0).audio_url)) {
            ToastUtils.showToast("数据错误！");
            return;
        }
        RawBook.QuizData quiz_data = rawBook.quiz_data.get(0);
        // The local file name is derived from the audio URL, and the path is kept in a field
        // because the download callback opens dubbing with it.
        audioFilePath = StoragePaths.getAudioPath(quiz_data.audio_url);
        File audioFile = new File(audioFilePath);
        if (audioFile.exists() && audioFile.length() > 0) {
            if (!TextUtils.isEmpty(quiz_data.file_md5)) {
                String md5 = Md5Utils.md5File(audioFilePath);
                if (quiz_data.file_md5.equals(md5)) {
                    openDubbing(task, audioFilePath, rawBook);
                } else {
                    audioFile.delete();
                    downloadDubAudio(quiz_data.audio_url);
                }
            } else {
                audioFile.delete();
                downloadDubAudio(quiz_data.audio_url);
            }
        } else {
            downloadDubAudio(quiz_data.audio_url);
        }
    }

    /**
     * audioFilePath and zipFilePath identify downloads in DownloadManager; the close button,
     * unzipBook and the dub callback read them, so each new download replaces them.
     */
    private String audioFilePath;
    private DsnTask dsnTask;
    private String zipFilePath;
    private ZipDownloadListener zipDownloadListener = new ZipDownloadListener();

    /**
     * If a download to the same path is already running, the listener is only reattached, so the
     * file is not downloaded twice.
     */
    private void downloadDubAudio(String url) {
        showDownloading();
        if (DownloadManager.getInstance().isDownloading(audioFilePath)) {
            DownloadManager.getInstance().setListener(audioFilePath, downloadListener);
        } else {
            DownloadManager.getInstance().startDownload(url, audioFilePath, downloadListener);
        }
    }

    private void loadEpubTask(int stepId, final Plan.PlanDetail.Step.Task task) {
        // Uses the overload with inMainThread false, unlike the other task loaders.
        requestTaskData(stepId, task, new TypeToken<DsnTask>() {}.getType(), false, new RxSubscriber<DsnTask>() {
            @Override
            public void onNext(DsnTask dsnTask) {
                super.onNext(dsnTask);
                KeepActivity.this.dsnTask = dsnTask;
                bookPathCallback = new PathCallback() {
                    @Override
                    public void onPath(String folderPath) {
                        openEpubBook(folderPath, task.id);
                    }
                };
                prepareBookZip(dsnTask.download_url, dsnTask.file_md5);
            }
        }.setShowLoading(true));
    }

    private void prepareBookZip(String downloadUrl, String md5) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The query string is dropped before building the local name, so "a/b.zip?x=1" and
            // "a/b.zip?x=2" map to the same file, with ".zip" appended to the path.
            int queryIndex = downloadUrl.indexOf("?");
            zipFilePath = StoragePaths.getBookPath(queryIndex != -1 ? downloadUrl.substring(0, queryIndex) : downloadUrl) + ".zip";
            // A zip already on disk is reused only when its MD5 equals the expected value;
            // otherwise it is downloaded again.
            if (new File(zipFilePath).exists() && Md5Utils.md5File(zipFilePath).equals(md5)) {
                unzipBook();
            } else {
                downloadBookZip(downloadUrl);
            }
        } else {
            ToastUtils.showToast("下载地址 download_url null");
        }
    }

    private void downloadBookZip(String downloadUrl) {
        showDownloading();
        if (DownloadManager.getInstance().isDownloading(zipFilePath)) {
            DownloadManager.getInstance().setListener(zipFilePath, zipDownloadListener);
        } else {
            DownloadManager.getInstance().startDownload(downloadUrl, zipFilePath, zipDownloadListener);
        }
    }


    @Override
    public int getTaskId() {
        Plan.PlanDetail.Step.Task task = null;
        if (taskPopup != null) {
            task = taskPopup.getTask();
        }
        return task != null ? task.id : 0;
    }

    private BookDownloadListener downloadListener = new BookDownloadListener();
    private Disposable downloadSubscription;
    private Disposable hideLoadingSubscription;
    private Disposable stepExpiredSubscription;
    /**
     * Ids of steps whose expiry toast has already been shown.
     */
    private Set<Integer> expiredStepIds;
    private Disposable showLoadingSubscription;
    private Disposable hideDownloadSubscription;
    /**
     * Set true when unzipping starts and false after a successful unzip.
     */
    private boolean downloading;
    private GameDownloader gameLauncher;
    private String bgMusicPath;
    /**
     * Pending first-visit music start, kept so onPause can cancel it.
     */
    private Runnable resumeMusicTask;

    private void updateProgress(float percent) {
        // percent is a 0 to 1 fraction turned into a whole percentage; for example 0.375 becomes
        // 37.
        downloadProgress.setProgress((int) (100.0F * percent));
    }

    /**
     * Listener for dub audio downloads; success hands control to dubCallback, so loadDubTask must
     * have set it first.
     */
    private class BookDownloadListener implements DownloadManager.DownloadListener {

        @Override
        public void onSuccess() {
            hideDownloading();
            dubCallback.onDone();
        }

        @Override
        public void onFailure() {
            hideDownloading();
            ToastUtils.showToast("下载失败，请重试");
        }

        @Override
        public void onProgress(long currentLength, long totalLength) {
            updateProgress((float) currentLength / totalLength);
        }
    }

    /**
     * Listener for book zip downloads; success unzips the file at zipFilePath, which then calls
     * bookPathCallback.
     */
    private class ZipDownloadListener implements DownloadManager.DownloadListener {

        @Override
        public void onSuccess() {
            hideDownloading();
            unzipBook();
        }

        @Override
        public void onFailure() {
            hideDownloading();
            ToastUtils.showToast("下载失败，请重试");
        }

        @Override
        public void onProgress(long currentLength, long totalLength) {
            updateProgress((float) currentLength / totalLength);
        }
    }

    private void unzipBook() {
        // Unpacks zipFilePath into its book folder on an IO thread, with a loading indicator shown
        // and hidden through RxBus events. On success the folder is saved as "book_path" and
        // passed to bookPathCallback.
        RxBus.getInstance().post(new LoadingShowEvent());
        Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                downloading = true;
                String folderPath = StoragePaths.getBookPath(zipFilePath);
                try {
                    ZipUtils.unzip(new File(zipFilePath), folderPath);
                    emitter.onNext(folderPath);
                } catch (IOException e) {
                    // An IOException emits an empty path, which hides the loading indicator but
                    // skips the callback.
                    emitter.onNext("");
                    e.printStackTrace();
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String folderPath) throws Exception {
                RxBus.getInstance().post(new LoadingHideEvent());
                if (!TextUtils.isEmpty(folderPath)) {
                    ConfigPrefs.getInstance().putString("book_path", folderPath);
                    bookPathCallback.onPath(folderPath);
                    downloading = false;
                }
            }
        });
    }

    private void openEpubBook(String folderPath, int taskId) {
        Intent intent = new Intent(this, useLisbonLabs ? LisbonLabsDisplayActivity.class : DisneyEpubDisplayActivity.class);
        // Resets the one-shot reader choice right after it is used.
        useLisbonLabs = false;
        intent.putExtra("folderpath", folderPath);
        intent.putExtra("title", dsnTask.book_name);
        intent.putExtra("task_id", taskId);
        // NEW_TASK is added to the reader intent, whichever reader is chosen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the Disney reader in dubbing mode for an unpacked folder, attaching the RawBook only
     * when one is given.
     */
    private void openDubbingEpub(String folderPath, int taskId, RawBook rawBook) {
        Intent intent = new Intent(this, DisneyEpubDisplayActivity.class);
        intent.putExtra("title", "趣味配音");
        intent.putExtra("folderpath", folderPath);
        intent.putExtra("task_id", taskId);
        if (rawBook != null) {
            intent.putExtra("rawbook", rawBook);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openBookDetail(String bookId, int taskId) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", bookId);
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    private void openWordCard(String resource_id, int taskId) {
        Intent intent = new Intent(this, WordCard_LearnActivity.class);
        intent.putExtra("id", Integer.valueOf(resource_id));
        intent.putExtra("task_id", taskId);
        startActivity(intent);
    }

    /**
     * Fetches a task's content with action task_data, using the step, task, user plan and resource
     * ids. The response is cached, emitted once, and parsed as the given type for the subscriber.
     */
    private void requestTaskData(int stepId, Plan.PlanDetail.Step.Task task, Type type, RxSubscriber subscriber) {
        addDisposable(ApiRequest.create(1, ApiConfig.PLAN_URL)
                .setCache(true)
                .setResponseType(type)
                .setEmitOnce(true)
                .addParams("action", "task_data",
                        "step_id", String.valueOf(stepId),
                        "task_id", String.valueOf(task.id),
                        "user_plan_id", String.valueOf(plan.plan_detail.user_plan_id),
                        "resource_id", task.resource_id)
                .subscribe(subscriber));

    }

    /**
     * Same request as the overload above, but passes inMainThread to setMainThread to choose
     * whether the result is delivered on the main thread.
     */
    private void requestTaskData(int stepId, Plan.PlanDetail.Step.Task task, Type type, boolean inMainThread, RxSubscriber subscriber) {
        addDisposable(ApiRequest.create(1, ApiConfig.PLAN_URL)
                .setCache(true)
                .setResponseType(type)
                .setMainThread(inMainThread)
                .setEmitOnce(true)
                .addParams("action", "task_data",
                        "step_id", String.valueOf(stepId),
                        "task_id", String.valueOf(task.id),
                        "user_plan_id", String.valueOf(plan.plan_detail.user_plan_id),
                        "resource_id", task.resource_id)
                .subscribe(subscriber));

    }

    /**
     * The overlay is shown and hidden through RxBus events whose subscribers observe on the main
     * thread, so these can be called from any thread.
     */
    private void hideDownloading() {
        RxBus.getInstance().post(new SlotMarker());
    }

    private void showDownloading() {
        RxBus.getInstance().post(new SlotHolder());
    }

    private void subscribeDownloadEvents() {
        showLoadingSubscription = RxBus.getInstance().toObservable(SlotHolder.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SlotHolder>() {
                    @Override
                    public void accept(SlotHolder downloadingEvent) throws Exception {
                        KeepActivity.this.showDownloadingView();
                    }
                });
        hideDownloadSubscription = RxBus.getInstance().toObservable(SlotMarker.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SlotMarker>() {
                    @Override
                    public void accept(SlotMarker downloadingEvent) throws Exception {
                        KeepActivity.this.hideDownloadingView();
                    }
                });

    }

    private void hideDownloadingView() {
        // Progress is reset to 0 so the next download starts from an empty bar.
        updateProgress(0);
        downloadAnim.stop();
        downloadingView.setVisibility(View.GONE);
    }

    private void showDownloadingView() {
        downloadAnim.start();
        downloadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.getInstance().pauseCurrentMusic();

        // The flag is keyed by the class's simple name. On the first visit ever, the scene music
        // and the one-time map music start after 2 s and the flag is then saved; later visits
        // start the scene music at once.
        if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            resumeMusicTask = new Runnable() {
                @Override
                public void run() {
                    SceneMusic.playMusic(bgMusicPath);
                    SoundManager.getInstance().playMusic(mapMusicFile, false);
                    ConfigPrefs.getInstance().putBoolean(KeepActivity.this.getClass().getSimpleName(), true);

                }
            };
            uiHandler.postDelayed(resumeMusicTask, 2000L);
        } else {
            SceneMusic.playMusic(bgMusicPath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the pending start keeps the music silent while paused; the flag is not saved
        // then, so the next resume tries again.
        if (resumeMusicTask != null) {
            uiHandler.removeCallbacks(resumeMusicTask);
        }
        SoundManager.getInstance().pauseMusic(mapMusicFile);
        SceneMusic.pauseMusic(bgMusicPath);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the window.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        super.onDestroy();
        stepViews.clear();
        SoundManager.getInstance().releaseMusic(mapMusicFile);
        SceneMusic.stopMusic(bgMusicPath);
        gameLauncher.cancelAll();
        uiHandler.removeCallbacksAndMessages(null);
        disposeDownloadEvents();
        RxUtils.dispose(hideLoadingSubscription);
        RxUtils.dispose(downloadSubscription);
        RxUtils.dispose(stepExpiredSubscription);
        RxUtils.dispose(gameProgressSubscription);
        // Cancelling the timer stops a pending step unlock from running after the screen is gone.
        if (stepTimer != null) {
            stepTimer.cancel();
            stepTimer = null;
        }
        // Cancels every download in the DownloadManager singleton, not only those started here.
        DownloadManager.getInstance().cancelAll();
    }

    /**
     * This field initializer runs when the activity is constructed, before onCreate, so
     * ResourceUtils and ScreenUtils.sizeRatio must already be usable then. It is one third of the
     * scaled step width, e.g. a base width of 900 gives a slot of 300.
     */
    private final int taskSlotWidth = (int) (ResourceUtils.getDimension(KeepResources.dimen.keep_step_width) * ScreenUtils.sizeRatio / 3.0F);

    /**
     * Disposes the two overlay subscriptions made in subscribeDownloadEvents.
     */
    private void disposeDownloadEvents() {
        RxUtils.dispose(showLoadingSubscription);
        RxUtils.dispose(hideDownloadSubscription);
    }

    /**
     * Receives the unpacked book folder from unzipBook.
     */
    private interface PathCallback {
        void onPath(String folderPath);
    }

    /**
     * Signals that the dub audio file is ready at audioFilePath.
     */
    private interface DoneCallback {
        void onDone();
    }
}
