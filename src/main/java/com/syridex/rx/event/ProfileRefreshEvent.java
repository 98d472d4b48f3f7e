package com.syridex.rx.event;

/**
 * Posted after the profile was reloaded (after a payment).
 */
public class ProfileRefreshEvent extends UserInfoUpdatedEvent {
}
