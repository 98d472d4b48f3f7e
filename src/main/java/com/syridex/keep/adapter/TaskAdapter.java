/*
 * Shows the tasks of one plan step followed by a close button as the final item, and reports taps
 * on either to a single listener with the tapped position. setStep swaps in another step and its
 * index. setHighlightedTask marks a task whose row plays a pass animation once, on its next bind.
 * Task rows are TaskItemView instances and the close button is a plain ImageView, both created
 * with the application context.
 */
package com.syridex.keep.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.HimiApplication;
import com.syridex.core.adapter.RecyclerViewHolder;
import com.syridex.keep.KeepResources;
import com.syridex.keep.bean.Plan;
import com.syridex.keep.ui.TaskItemView;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private static final int TYPE_TASK = 0;
    private static final int TYPE_CLOSE = 1;
    private List<Plan.PlanDetail.Step.Task> tasks;
    private Plan.PlanDetail.Step step;
    /**
     * Cleared after its animation plays, so a task is animated once per setHighlightedTask call.
     */
    private Plan.PlanDetail.Step.Task highlightedTask;
    private OnActionListener listener;
    private int mode;
    private int stepIndex;

    public TaskAdapter(Plan.PlanDetail.Step step, int index) {
        this.step = step;
        this.tasks = step.tasks;
        this.stepIndex = index;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TASK:
                return new RecyclerViewHolder(new TaskItemView(HimiApplication.context));
            case TYPE_CLOSE:
                ImageView view = new ImageView(HimiApplication.context);
                return new RecyclerViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the close button; with three tasks, positions 0 to 2 are
        // tasks and 3 is the close button.
        return position == getItemCount() - 1 ? TYPE_CLOSE : TYPE_TASK;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        if (position == getItemCount() - 1) {
            ImageView view = (ImageView) holder.getItemView();
            view.setImageResource(KeepResources.drawable.button_close);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The close button reports its position, which equals tasks.size(), so a
                        // listener can tell it apart from a task by index.
                        listener.onAction(v, position);
                    }
                }
            });
        } else {
            TaskItemView taskItem = (TaskItemView) holder.getItemView();
            final Plan.PlanDetail.Step.Task task = tasks.get(position);
            taskItem.bind(step, task, position, stepIndex, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAction(v, position);
                    }
                }
            });

            // Tasks are matched by id, not by reference, so a rebuilt task with the same id still
            // triggers the animation.
            if (highlightedTask != null && task.id == highlightedTask.id) {
                taskItem.playPassAnimation();
                highlightedTask = null;
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // A null task list counts as zero, leaving just the close button.
        count += (tasks == null) ? 0 : tasks.size();
        // The last item is the close button
        count++;
        return count;
    }

    public void setStep(Plan.PlanDetail.Step step, int index) {
        // A null step is ignored, and the adapter keeps showing the previous one.
        if (step != null) {
            this.stepIndex = index;
            this.tasks = step.tasks;
            this.step = step;
            notifyDataSetChanged();
        }
    }

    public void setHighlightedTask(Plan.PlanDetail.Step.Task task) {
        this.highlightedTask = task;
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public interface OnActionListener {
        void onAction(View v, int index);
    }
}
