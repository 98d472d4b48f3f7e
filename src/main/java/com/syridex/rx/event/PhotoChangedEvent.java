package com.syridex.rx.event;

/**
 * Posted by Selfinfo when its photo is set.
 */
public class PhotoChangedEvent extends AvatarUpdatedEvent {
}
