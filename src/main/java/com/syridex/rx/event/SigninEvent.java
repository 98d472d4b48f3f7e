package com.syridex.rx.event;

/**
 * Posted after a guest (auto) sign-in.
 */
public class SigninEvent extends UserInfoUpdatedEvent {
}
