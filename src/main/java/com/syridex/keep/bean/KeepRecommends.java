/*
 * Holds the recommended KeepMenu list from a response; it stays null until set or filled from
 * data.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class KeepRecommends implements UnMix {
    private List<KeepMenu> recommend;

    public List<KeepMenu> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<KeepMenu> recommend) {
        this.recommend = recommend;
    }
}
