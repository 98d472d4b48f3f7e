/*
 * Holds an integer status and an active plan count, both set by the constructor and publicly
 * writable.
 */
package com.syridex.english.bean;

import com.syridex.mark.UnMix;

public class KeepBoatStatus implements UnMix {
    public int status;
    public int active_plans;
    public KeepBoatStatus(int status, int active_plans) {
        this.status = status;
        this.active_plans = active_plans;
    }
}
