/*
 * Carries no data; MoleView posts it once its rise animation ends.
 */
package com.syridex.games.event;

public class MoleUpEvent{

    public MoleUpEvent() {
    }
}
