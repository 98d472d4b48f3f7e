/*
 * Holds the response to claiming a plan: the user's remaining stars and diamonds, the user plan id
 * and the list of opened scene ids. The fields are plain, with a getter and setter for each, and
 * open_scene stays null unless it is set or filled from data.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class KeepClaimResult implements UnMix {
    private int left_stars;
    private int user_plan_id;
    private int left_diamonds;
    private List<Integer> open_scene;

    public int getLeft_stars() {
        return left_stars;
    }

    public void setLeft_stars(int left_stars) {
        this.left_stars = left_stars;
    }

    public int getUser_plan_id() {
        return user_plan_id;
    }

    public void setUser_plan_id(int user_plan_id) {
        this.user_plan_id = user_plan_id;
    }

    public int getLeft_diamonds() {
        return left_diamonds;
    }

    public void setLeft_diamonds(int left_diamonds) {
        this.left_diamonds = left_diamonds;
    }

    public List<Integer> getOpen_scene() {
        return open_scene;
    }

    public void setOpen_scene(List<Integer> open_scene) {
        this.open_scene = open_scene;
    }
}
