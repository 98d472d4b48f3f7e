package com.syridex.rx.event;

/**
 * The signed-in user's profile was replaced; screens repaint the avatar, stars and diamonds.
 */
public class UserInfoUpdatedEvent {
}
