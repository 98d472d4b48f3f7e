package com.syridex.rx.event;

/**
 * The user's avatar changed.
 */
public class AvatarUpdatedEvent {
}
