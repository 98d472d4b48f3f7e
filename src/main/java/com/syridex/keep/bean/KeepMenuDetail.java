/*
 * Wraps the reply's plan_detail object, which holds the plan's text, its steps with task strings,
 * ability scores, costs, rewards, status and trial flag. Every field is read through a getter and
 * keeps its default (0, false or null) when the key is absent. getPlanIntro is the one derived
 * value: it lifts the ability list into a PlanIntro object.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * 学习计划详情：计划说明、步骤、能力提升、花费和奖励
 */
public class KeepMenuDetail implements UnMix {
    private PlanDetailBean plan_detail;

    public PlanDetailBean getPlan_detail() {
        return plan_detail;
    }

    /**
     * The intro row of the detail list: the abilities the plan trains.
     */
    public PlanIntro getPlanIntro() {
        // plan_detail must be set: on a reply without it, the read on the next line throws a
        // NullPointerException. Each call builds a new PlanIntro.
        PlanIntro intro = new PlanIntro();
        // This assigns the same list reference, so a change made through either object shows in
        // both, and a null abilitys list stays null.
        intro.abilitys = plan_detail.abilitys;
        return intro;
    }

    /**
     * Not UnMix and not filled from the reply; getPlanIntro builds it, and it exposes a public
     * field instead of a getter.
     */
    public static class PlanIntro {
        public List<PlanDetailBean.AbilityBean> abilitys;
    }

    public static class PlanDetailBean implements UnMix {
        private String desc;
        private List<StepsBean> all_steps;
        private List<AbilityBean> abilitys;
        private int star_reward;
        private int diamond_reward;
        private GoodsRewardBean goods_reward;
        /**
         * status is returned as the raw int; its values are not checked here.
         */
        private int status;
        private int diamond_cost;
        private int star_cost;
        private boolean trial;
        private String share_url;
        private String task_desc;

        public String getDesc() {
            return desc;
        }

        public List<StepsBean> getAll_steps() {
            return all_steps;
        }

        public int getStar_reward() {
            return star_reward;
        }

        public int getDiamond_reward() {
            return diamond_reward;
        }

        public GoodsRewardBean getGoods_reward() {
            return goods_reward;
        }

        public int getStatus() {
            return status;
        }

        public int getDiamond_cost() {
            return diamond_cost;
        }

        public int getStar_cost() {
            return star_cost;
        }

        public boolean isTrial() {
            return trial;
        }

        public String getShare_url() {
            return share_url;
        }

        public String getTask_desc() {
            return task_desc;
        }

        public static class GoodsRewardBean implements UnMix {
            private String image;
            private String name;

            public String getImage() {
                return image;
            }

            public String getName() {
                return name;
            }
        }

        public static class StepsBean implements UnMix {
            private String name;
            private List<String> tasks;

            public String getName() {
                return name;
            }

            public List<String> getTasks() {
                return tasks;
            }
        }

        /**
         * user, plan and max are passed through as given, with no check that user or plan stays
         * within max.
         */
        public static class AbilityBean implements UnMix {
            private String name;
            private int user;
            private int plan;
            private int max;

            public String getName() {
                return name;
            }

            public int getUser() {
                return user;
            }

            public int getPlan() {
                return plan;
            }

            public int getMax() {
                return max;
            }
        }
    }
}
