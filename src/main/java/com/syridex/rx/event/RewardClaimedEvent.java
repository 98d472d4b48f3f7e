package com.syridex.rx.event;

/**
 * A daily check-in reward was claimed.
 */
public class RewardClaimedEvent {
}
