/*
 * Plain result object with two counters, left_diamonds and left_stars.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class CheckInRewardsResult implements UnMix {
    public int left_diamonds;
    public int left_stars;
}
