/*
 * Reports what finishing a task changed: the affected tasks, the step's id and status, and the
 * plan's progress and rewards.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class TaskFinished implements UnMix {
    public ArrayList<Plan.PlanDetail.Step.Task> task;
    public StepFinish step;
    public PlanFinish plan;

    public static class StepFinish implements UnMix {
        public int id;
        public int status;
    }

    public static class PlanFinish implements UnMix {
        public int id;
        public int current_step_id;
        public int next_step_id;
        public String name;
        public int star_reward;
        public int diamond_reward;
        public String goods_reward;
        /**
         * Unlike the other status fields here, the plan's status is a boolean.
         */
        public boolean status;
    }
}
