/*
 * Holds the plan category reply: the categories as id and name pairs, the plans, and one
 * recommended plan. Everything is read through getters, and a list is null when its key is absent.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * 学习计划分类：分类列表、计划列表和推荐计划
 */
public class KeepCategoryData implements UnMix {
    private List<CategoryBean> category_list;
    private List<KeepMenu> plan_list;
    private KeepMenu recommendation;

    public List<CategoryBean> getCategory_list() {
        return category_list;
    }

    public List<KeepMenu> getPlan_list() {
        return plan_list;
    }

    public KeepMenu getRecommendation() {
        return recommendation;
    }

    public static class CategoryBean implements UnMix {
        private int id;
        private String name;

        /**
         * Unlike the other beans here, CategoryBean can also be built in code, not only filled
         * from the reply by field name.
         */
        public CategoryBean(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
