/*
 * Event type without a payload, matched by class alone when filtering.
 */
package com.syridex.rx.event;

public class HintEvent {
}
