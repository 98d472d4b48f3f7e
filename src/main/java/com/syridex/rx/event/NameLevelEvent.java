/*
 * Event pairing a name string with an int level, both public fields set by the constructor.
 */
package com.syridex.rx.event;

public class NameLevelEvent {
    public String name;
    public int level;

    public NameLevelEvent(String name, int level) {
        this.name = name;
        this.level = level;
    }
}
