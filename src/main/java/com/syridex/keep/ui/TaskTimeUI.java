/*
 * Countdown text view. setExpiredTime takes an absolute expiry in epoch seconds and splits the
 * remaining time into hours, minutes and seconds. A java.util.Timer decrements these once per
 * second on its own thread and posts each HH:MM:SS string to the UI thread. When the count reaches
 * zero, or the expiry has already passed, a SlotItem carrying stepId is posted through RxUtils.
 * stepId is read at the moment that event is posted, so for a past expiry it must be set before
 * setExpiredTime. Detaching cancels the timer.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.syridex.core.ui.HimiTextView;
import com.syridex.keep.model.SlotItem;
import com.syridex.event.RxUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TaskTimeUI extends HimiTextView {

    private Timer timer;
    private int pendingCount;
    private int hours;
    private int minutes;
    private int seconds;
    private int stepId;

    private TimerTask noopTask = new TimerTask() {

        @Override
        public void run() {

        }
    };

    public TaskTimeUI(Context context) {
        super(context);
        setupView(context);
    }

    public TaskTimeUI(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public TaskTimeUI(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    private void setupView(Context context) {
    }

    public void setExpiredTime(long expiredTime) {
        // Cancelling any previous timer keeps a single countdown per view when the expiry is
        // reset.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }


        // The current time is converted to seconds so it matches expiredTime; an expiry 1000 s
        // ahead gives 1000.
        long pendingSeconds = expiredTime - System.currentTimeMillis() / 1000;

        // Exactly zero remaining takes the else branch, where the first tick finds all fields at
        // zero and posts the event at once.
        if (pendingSeconds < 0) {
            RxUtils.post(new SlotItem(stepId));
        } else {

            // For example, 3725 s splits into 1 hour, 2 minutes and 5 seconds.
            hours = (int) (pendingSeconds / 3600);
            minutes = (int) ((pendingSeconds % 3600) / 60);
            seconds = (int) ((pendingSeconds % 3600) % 60);

            timer = new Timer();
            // The first run comes with no delay and decrements before displaying, so 3725 s first
            // shows as 01:02:04.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Borrows down the units: 1:00:00 becomes 0:59:59, and 0:01:00 becomes
                    // 0:00:59.
                    if (seconds == 0) {
                        if (minutes == 0) {
                            if (hours == 0) {
                                RxUtils.post(new SlotItem(stepId));
                                timer.cancel();
                                return;
                            } else {
                                hours--;
                                minutes = 59;
                                seconds = 59;
                            }
                        } else {
                            minutes--;
                            seconds = 59;
                        }
                    } else {
                        seconds--;
                    }
                    // setText must run on the UI thread, while this task runs on the timer thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setText(formatTwoDigits(hours) + ":" + formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds));
                        }
                    });
                }
            }, 0, 1000);

        }

    }

    /**
     * Pads a single digit, so 5 becomes "05"; larger values print in full, so 120 hours shows as
     * "120".
     */
    private String formatTwoDigits(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return String.valueOf(num);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    public void setStepId(int stepId) {
        this.stepId = stepId;
    }

    /**
     * Public so callers can stop the countdown without detaching the view; calling it again is
     * harmless because the timer field is cleared.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
