package com.syridex.rx.event;

/**
 * Posted by a day of the check-in calendar when its reward is claimed.
 */
public class CheckInRewardEvent extends RewardClaimedEvent {
}
