/*
 * Models a plan with its detail, the time-extension price options and the step-extension cost.
 * PlanDetail nests the plan's steps, and each Step nests its tasks. All of these classes hold
 * public fields only, with no logic.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class Plan implements UnMix {
    public PlanDetail plan_detail;
    public ArrayList<TimeExtendCost> plan_extend_cost;
    public StepExtendCost step_extend_cost;

    public static class PlanDetail implements UnMix {
        public int time_expired;
        public int user_plan_id;
        /**
         * Expiry is held both as the int time_expired and as this long timestamp.
         */
        public long time_expired_ts;
        public int type;
        public int current_step_index;
        public ArrayList<Step> all_steps;
        public int scene_island;

        public static class Step implements UnMix {
            public int status;
            public long time_start_ts;
            public long time_expired_ts;
            public int id;
            public String name;
            public ArrayList<Task> tasks;

            public static class Task implements UnMix {
                public String desc;
                public int status;
                public int island_id;
                public String resource_id;
                public int id;
            }
        }

    }

    /**
     * Each entry pairs a diamond price with a number of days.
     */
    public static class TimeExtendCost implements UnMix {
        public int diamonds;
        public int days;
    }

    public static class StepExtendCost implements UnMix {
        public int total_diamonds;
        public int diamonds;
    }
}
