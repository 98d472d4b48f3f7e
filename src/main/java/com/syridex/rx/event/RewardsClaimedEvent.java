package com.syridex.rx.event;

/**
 * No daily reward is left to claim.
 */
public class RewardsClaimedEvent {
}
