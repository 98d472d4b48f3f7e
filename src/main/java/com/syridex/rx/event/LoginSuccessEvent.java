package com.syridex.rx.event;

/**
 * Posted after a new account was registered and signed in.
 */
public class LoginSuccessEvent extends UserInfoUpdatedEvent {
}
