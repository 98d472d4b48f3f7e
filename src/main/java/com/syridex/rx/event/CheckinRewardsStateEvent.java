package com.syridex.rx.event;

/**
 * Posted when the check-in calendar has nothing left to claim.
 */
public class CheckinRewardsStateEvent extends RewardsClaimedEvent {
}
