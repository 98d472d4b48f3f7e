package com.syridex.rx.event;

/**
 * Posted after a phone, QQ or WeChat sign-in.
 */
public class LoginEvent extends UserInfoUpdatedEvent {
}
