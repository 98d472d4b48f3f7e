/*
 * Gives press feedback by scaling the view to 90% on down and back to full size on up or cancel.
 * The action is decided on release.
 */
package com.syridex.core.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.syridex.core.audio.SoundManager;

/**
 * Touch listener for image buttons: the view shrinks while pressed and onTouchAction runs when the
 * finger is lifted inside it. With playSound the click effect plays on release too.
 */
public abstract class TouchActionListener implements View.OnTouchListener {
    private static final String CLICK_SOUND = "sound/click.m4a";

    private final boolean playSound;

    /**
     * The context is not kept; only the playSound flag is stored.
     */
    public TouchActionListener(Context context, boolean playSound) {
        this.playSound = playSound;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(0.9f);
                v.setScaleY(0.9f);
                break;
            case MotionEvent.ACTION_UP:
                v.setScaleX(1f);
                v.setScaleY(1f);
                // Event coordinates are relative to the view, so a release within 0..width and
                // 0..height is over it. A release 5 px past the right edge restores the scale but
                // runs nothing.
                if (event.getX() >= 0 && event.getX() <= v.getWidth()
                        && event.getY() >= 0 && event.getY() <= v.getHeight()) {
                    if (playSound) {
                        SoundManager.getInstance().playEffect(CLICK_SOUND);
                    }
                    onTouchAction();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                break;
        }
        // Returning true consumes every event, so this listener keeps receiving the rest of the
        // gesture and the view's own click handling never sees it.
        return true;
    }

    public abstract void onTouchAction();
}
