/*
 * Binds one task card. bind fills the title, description and expiry countdown from a step and
 * task, picks the background, and shows either the review or start marker according to task
 * status. The task is stored as the view tag, so a shared click listener can tell which card was
 * tapped. playPassAnimation switches the card to its passed look by stopping the countdown and
 * pulsing the pass overlay.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.file.ResourceUtils;
import com.syridex.keep.KeepResources;
import com.syridex.keep.bean.Plan;

public class TaskItemView extends RelativeLayout {
    private TaskTimeUI timeView;
    private TextView titleText;
    private TextView descText;
    private View taskBg;
    private View reviewView;
    private View startView;
    private View passView;

    public TaskItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(KeepResources.layout.task_item, this);
        titleText = (TextView) findViewById(KeepResources.id.tv_title);
        descText = (TextView) findViewById(KeepResources.id.tv_desc);
        taskBg = findViewById(KeepResources.id.rl_task_bg);
        reviewView = findViewById(KeepResources.id.rl_review);
        startView = findViewById(KeepResources.id.iv_start);
        passView = findViewById(KeepResources.id.rl_pass);
        timeView = (TaskTimeUI) findViewById(KeepResources.id.tv_time);
    }

    public void bind(Plan.PlanDetail.Step step, Plan.PlanDetail.Step.Task task, int position, int bgSwitch, OnClickListener listener) {
        setTag(task);
        // A bgSwitch of 1 uses the rotate drawable at level 10000, the top of its level range, so
        // it is drawn at its end angle. Any other value uses the plain dialog background.
        if(bgSwitch == 1) {
            RotateDrawable rotateDrawable = (RotateDrawable)
                    ResourceUtils.getDrawable(KeepResources.drawable.keep_task_bg_rotate);
            rotateDrawable.setLevel(10000);
            taskBg.setBackgroundDrawable(rotateDrawable);
        } else {
            taskBg.setBackgroundResource(KeepResources.drawable.keep_step_dialog_bg);
        }
        titleText.setVisibility(VISIBLE);
        titleText.setText(step.name);
        timeView.setStepId(step.id);
        // No countdown is shown when the step has no expiry time (0) or the task has status 1. The
        // view is made INVISIBLE rather than GONE, so the layout keeps its space.
        if(step.time_expired_ts == 0 || task.status == 1) {
            timeView.setVisibility(INVISIBLE);
        } else {
            timeView.setVisibility(VISIBLE);
            timeView.setExpiredTime(step.time_expired_ts);
        }
        descText.setText(task.desc);
        descText.setVisibility(VISIBLE);
        // Status 1 shows the review marker; any other status shows the start marker.
        if(task.status == 1) {
            reviewView.setVisibility(VISIBLE);
            startView.setVisibility(GONE);
        } else {
            reviewView.setVisibility(GONE);
            startView.setVisibility(VISIBLE);
        }
        setOnClickListener(listener);
        // The pass overlay is hidden on every bind, so only playPassAnimation shows it.
        passView.setVisibility(GONE);
    }

    public void playPassAnimation() {
        // Stops the countdown before hiding it, so it no longer ticks.
        timeView.cancelTimer();
        timeView.setVisibility(INVISIBLE);
        startView.setVisibility(GONE);
        reviewView.setVisibility(GONE);
        passView.setVisibility(VISIBLE);
        // Alpha dips to 0.9 while the overlay grows to 1.14 about its center, both over one
        // second.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.9f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.14f, 1f, 1.14f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation);
        passView.startAnimation(set);
    }
}
