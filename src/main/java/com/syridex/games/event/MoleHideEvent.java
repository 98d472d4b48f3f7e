/*
 * Posted by MoleView after its sink animation ends, carrying that view's index.
 */
package com.syridex.games.event;

public class MoleHideEvent{
    public int index;

    public MoleHideEvent(int index) {
        this.index = index;
    }
}
