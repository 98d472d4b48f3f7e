package com.syridex.rx.event;

/**
 * The user's star count changed.
 */
public class StarsUpdatedEvent {
}
