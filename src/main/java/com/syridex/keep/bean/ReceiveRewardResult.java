/*
 * Holds the outcome of receiving a plan's rewards: the plan's id, name, goods rewards and star and
 * diamond amounts, plus the user's star and diamond values. The fields are plain, with a getter
 * and setter for each.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

public class ReceiveRewardResult implements UnMix {
    private int plan_id;
    private String plan_name;
    private String goods_rewards;
    /**
     * The result screen assigns user_star and user_diamond directly to selfInfo; plan_star and
     * plan_diamond are not read there.
     */
    private int user_star;
    private int user_diamond;
    private int plan_star;
    private int plan_diamond;

    public int getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }

    public String getPlan_name() {
        return plan_name;
    }

    public void setPlan_name(String plan_name) {
        this.plan_name = plan_name;
    }

    public String getGoods_rewards() {
        return goods_rewards;
    }

    public void setGoods_rewards(String goods_rewards) {
        this.goods_rewards = goods_rewards;
    }

    public int getUser_star() {
        return user_star;
    }

    public void setUser_star(int user_star) {
        this.user_star = user_star;
    }

    public int getUser_diamond() {
        return user_diamond;
    }

    public void setUser_diamond(int user_diamond) {
        this.user_diamond = user_diamond;
    }

    public int getPlan_star() {
        return plan_star;
    }

    public void setPlan_star(int plan_star) {
        this.plan_star = plan_star;
    }

    public int getPlan_diamond() {
        return plan_diamond;
    }

    public void setPlan_diamond(int plan_diamond) {
        this.plan_diamond = plan_diamond;
    }
}
