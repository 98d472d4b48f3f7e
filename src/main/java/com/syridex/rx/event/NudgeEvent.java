/*
 * Empty event class, told apart from other events only by its type.
 */
package com.syridex.rx.event;

public class NudgeEvent {
}
