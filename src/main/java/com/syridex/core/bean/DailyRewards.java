/*
 * Wraps a list of DailyReward entries, each with day, image, name and type strings and two ints,
 * count and checkin. DailyReward has no toString, so its entries print in the default Object form.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class DailyRewards implements UnMix {

    public List<DailyReward> checkin;

    @Override
    public String toString() {
        return "DailyRewards{" +
                "checkin=" + checkin +
                '}';
    }

    public static class DailyReward implements UnMix {
        public String day;
        public String image;
        public String name;
        public String type;
        public int count;
        public int checkin;
    }
}
