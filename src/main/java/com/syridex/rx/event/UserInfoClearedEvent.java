package com.syridex.rx.event;

/**
 * The user's session is gone; screens show the logged-out look.
 */
public class UserInfoClearedEvent {
}
