/*
 * Holds a list of Reward entries and a total_page count. Each Reward has two int ids and name,
 * image and desc strings.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class Rewards implements UnMix{
    public List<Reward> rewards;
    public int total_page;

    public static class Reward implements UnMix{
        public int id;
        public int reward_id;
        public String name;
        public String image;
        public String desc;
    }
}
