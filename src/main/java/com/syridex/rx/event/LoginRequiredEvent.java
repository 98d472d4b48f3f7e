package com.syridex.rx.event;

/**
 * Posted when the server ends a non-guest session.
 */
public class LoginRequiredEvent extends UserInfoClearedEvent {
}
