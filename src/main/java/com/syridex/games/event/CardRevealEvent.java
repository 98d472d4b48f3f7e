/*
 * Posted by CardView when it binds a word already revealed, carrying that card.
 */
package com.syridex.games.event;

import com.syridex.games.view.CardView;

public class CardRevealEvent {
    public CardView view;

    public CardRevealEvent(CardView view) {
        this.view = view;
    }
}
