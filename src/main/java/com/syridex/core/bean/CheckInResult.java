/*
 * Plain result object carrying one boolean flag, checkin_reward_state.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class CheckInResult implements UnMix {
    public boolean checkin_reward_state;
}
