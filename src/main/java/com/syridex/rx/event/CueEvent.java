/*
 * Empty event class; its type is the whole message it carries.
 */
package com.syridex.rx.event;

public class CueEvent {
}
