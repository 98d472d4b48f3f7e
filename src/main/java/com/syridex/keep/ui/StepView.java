/*
 * Shows one plan step as a bobbing popup: a horizontal list of its tasks with an up, down or left
 * pointer arrow. setStep builds the list adapter on its first non-null call and only updates it
 * afterwards. Task taps are forwarded to the TaskClickListener with the step id, while a tap on
 * the item after the last task hides the popup. Making the view visible restarts a shared vertical
 * translate animation, and any other visibility clears it. Arrow placement is set through
 * setDirection, setArrowMargin and resetArrowMargin.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.syridex.file.ResourceUtils;
import com.syridex.keep.KeepResources;
import com.syridex.keep.adapter.TaskAdapter;
import com.syridex.keep.bean.Plan;

public class StepView extends RelativeLayout {
    public interface TaskClickListener {
        void onTaskClick(int stepId, Plan.PlanDetail.Step.Task task);
    }

    private RecyclerView taskList;
    private TaskAdapter adapter;

    private View upArrow, downArrow, leftArrow;
    private RelativeLayout.LayoutParams upParams, downParams;
    private int flashLeftMargin;

    public StepView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(KeepResources.layout.ui_step, this);
        taskList = (RecyclerView) findViewById(KeepResources.id.task_list);
        downArrow = findViewById(KeepResources.id.iv_down);
        upArrow = findViewById(KeepResources.id.iv_up);
        leftArrow = findViewById(KeepResources.id.iv_left);
        // The params are cached so the margin setters can edit and reapply the same objects.
        upParams = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
        downParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
        initFlashAnimation();
    }

    /**
     * Created in a field initializer, so it exists before initViews configures it. It moves from
     * 10 pixels up to 10 pixels down over 2 seconds, reversing forever.
     */
    Animation flashAnimation = new TranslateAnimation(0, 0, -10, 10);
    private void initFlashAnimation() {
        flashAnimation.setDuration(2000);
        flashAnimation.setRepeatCount(Animation.INFINITE);
        flashAnimation.setRepeatMode(Animation.REVERSE);
    }

    private Plan.PlanDetail.Step step;
    private Plan.PlanDetail.Step.Task currentTask;

    public Plan.PlanDetail.Step.Task getTask() {
        return currentTask;
    }

    /**
     * A null step leaves the current content untouched.
     */
    public void setStep(Plan.PlanDetail.Step step, int planState, int taskId) {
        if(step != null) {
            this.step = step;
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            // 0 is LinearLayoutManager.HORIZONTAL, so tasks scroll sideways.
            manager.setOrientation(0);
            taskList.setLayoutManager(manager);
            // Turning off nested scrolling stops the list from passing its scrolls to a
            // nested-scrolling parent.
            taskList.setNestedScrollingEnabled(false);
            if(adapter == null) {
                adapter = new TaskAdapter(this.step, taskId);
                adapter.setListener(new TaskAdapter.OnActionListener() {
                    @Override
                    public void onAction(View view, int position) {
                        // Reads the step field at tap time, so steps set by later setStep calls
                        // are used. A position equal to the task count, one past the last task,
                        // hides the popup.
                        if(position == StepView.this.step.tasks.size()) {
                            StepView.this.setVisibility(GONE);
                        } else {
                            onTaskClicked(StepView.this.step.tasks.get(position));
                        }
                    }
                });
                adapter.setMode(planState);
                taskList.setAdapter(adapter);
            } else {
                // Later calls keep the existing adapter and its listener, passing in only the new
                // mode, step and task id.
                adapter.setMode(planState);
                adapter.setStep(this.step, taskId);
            }
        }
    }

    public void updateTask(Plan.PlanDetail.Step.Task highlightedTask) {
        // Ignored until setStep has created the adapter.
        if(adapter != null) {
            adapter.setHighlightedTask(highlightedTask);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Clearing first means a repeated VISIBLE call restarts the bobbing from the start, and
        // any other visibility stops it.
        clearAnimation();
        if(visibility == VISIBLE) {
            setAnimation(flashAnimation);
            flashAnimation.start();
        }
        super.setVisibility(visibility);
    }

    public void setDirection(int direction) {
        // 1 shows only the down arrow, 2 shows only the left arrow, and any other value shows only
        // the up arrow.
        switch (direction) {
            case 1:
                downArrow.setVisibility(VISIBLE);
                upArrow.setVisibility(GONE);
                leftArrow.setVisibility(GONE);
                break;
            case 2:
                leftArrow.setVisibility(VISIBLE);
                downArrow.setVisibility(GONE);
                upArrow.setVisibility(GONE);
                break;
            default:
                upArrow.setVisibility(VISIBLE);
                downArrow.setVisibility(GONE);
                leftArrow.setVisibility(GONE);
        }
    }

    public void setArrowMargin(int margin) {
        if(upParams == null) {
            upParams = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
        }
        if(downParams == null) {
            downParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
        }
        // Only the up and down arrows move; the left arrow keeps its layout margin.
        upParams.leftMargin = margin;
        downParams.leftMargin = margin;
        upArrow.setLayoutParams(upParams);
        downArrow.setLayoutParams(downParams);
    }

    public void resetArrowMargin() {
        if(upParams == null) {
            upParams = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
        }
        if(downParams == null) {
            downParams = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
        }
        // The dimension, in pixels, is cut to a whole number by the int cast.
        flashLeftMargin = (int) ResourceUtils.getDimension(KeepResources.dimen.keep_step_flash_left_margin);
        upParams.leftMargin = flashLeftMargin;
        downParams.leftMargin = flashLeftMargin;
        upArrow.setLayoutParams(upParams);
        downArrow.setLayoutParams(downParams);
    }

    public void refresh() {
        // The adapter exists only after setStep has run with a non-null step, so refresh must
        // follow that call.
        adapter.notifyDataSetChanged();
    }

    private TaskClickListener taskClickListener;
    private void onTaskClicked(Plan.PlanDetail.Step.Task task) {
        // The tapped task is recorded only when a listener is set, so getTask returns the last
        // task forwarded to the listener, or null.
        if(taskClickListener != null) {
            this.currentTask = task;
            taskClickListener.onTaskClick(step.id, task);
        }
    }

    public void setTaskClickListener(TaskClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    public void release() {

    }
}
