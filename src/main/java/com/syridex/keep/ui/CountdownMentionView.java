/*
 * Shows a task-locked prompt with a live countdown. The constructor splits a duration in seconds
 * into hours, minutes and seconds. A Timer then ticks once per second on a background thread,
 * decrements those fields and posts the formatted text to the UI thread. Confirm and close taps
 * are forwarded to the ActionListener. The timer is cancelled when it reaches zero, when stopTimer
 * is called, or when the view is detached from its window.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.keep.KeepResources;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownMentionView extends RelativeLayout {
    private ActionListener callback;
    private TextView mentionText;

    public CountdownMentionView(Context context, ActionListener callback, long duration) {
        super(context);
        this.callback = callback;
        initViews(context, duration);
    }

    private void initViews(Context context, long duration) {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        inflate(context, KeepResources.layout.ui_step_mention, this);
        mentionText = (TextView) findViewById(KeepResources.id.tv_lock_mention);
        findViewById(KeepResources.id.rl_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onConfirm();
                }
            }
        });
        findViewById(KeepResources.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onClose();
                }
            }
        });

        // Example: 3725 seconds gives 1 hour, and the remaining 125 gives 2 minutes and 5 seconds.
        hours = (int) (duration / 3600);
        duration = duration % 3600;
        minutes = (int) (duration / 60);
        seconds = (int) (duration % 60);

        timer = new Timer();
        // With a delay of 0, the first tick decrements before anything is shown, so 3725 first
        // displays 01, 02 and 04.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Borrowing works like a clock: at 0 seconds a minute is taken, and at 0 minutes
                // and 0 seconds an hour is taken. Each borrow refills the lower units to 59.
                if(seconds == 0) {
                    if(minutes == 0) {
                        if(hours == 0) {
                            // When all three reach zero the task stops without posting, so the
                            // last text shown is the all-zero one from the previous tick. A zero
                            // duration never sets any text.
                            timer.cancel();
                            return;
                        }
                        hours--;
                        minutes = 59;
                        seconds = 59;
                    } else {
                        minutes--;
                        seconds = 59;
                    }
                } else {
                    seconds--;
                }
                // The tick runs off the main thread, so the text update is posted to the view's
                // thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder builder = new StringBuilder();
                        String str = builder.append("距离该任务的开启还有")
                                .append(formatTwoDigits(hours)).append("小时")
                                .append(formatTwoDigits(minutes)).append("分钟")
                                .append(formatTwoDigits(seconds)).append("秒")
                                .append(",一会儿再来吧！")
                                .toString();
                        setText(str);
                    }
                });
            }
        }, 0, 1000);
    }

    private int hours;
    private int minutes;
    private int seconds;
    private String formatTwoDigits(int digit) {
        // Pads single digits, so 5 becomes 05; values of 100 or more keep all their digits.
        return digit < 10 ? "0" + digit : String.valueOf(digit);
    }

    private Timer timer;

    public void setText(String data) {
        mentionText.setText(data);
    }

    public interface ActionListener {
        void onConfirm();
        void onClose();
    }

    /**
     * Called when this view is detached from a window.  At this point it
     * no longer has a surface for drawing.
     *
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    /**
     * The null check makes every call after the first do nothing.
     */
    public void stopTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
