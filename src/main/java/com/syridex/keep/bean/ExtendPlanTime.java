/*
 * Carries a plan's expiry values and the diamond balance left after an extension.
 */
package com.syridex.keep.bean;

import com.syridex.mark.UnMix;

public class ExtendPlanTime implements UnMix {
    public int time_expired;
    public long time_expired_ts;
    public int left_diamond;
}
