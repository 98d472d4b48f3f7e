/*
 * Types a string into the view one character per tick and shows a cursor on every other tick. A
 * java.util.Timer runs PrintTask on a background thread, and the task posts each text change to
 * the UI thread. After the last character the full text is set, and stop cancels the timer and
 * calls the listener. Call configure or setPrintText before start; otherwise start types the text
 * already shown.
 */
package com.syridex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class PrinterTextView extends TextView {
    private String printText;
    private Timer timer;
    private boolean running;
    private final String defaultCursor = "_";
    private final int defaultInterval = 80;
    private int delay = 80;
    private String cursor = "_";
    private int position = 0;

    public PrinterTextView(Context context) {
        super(context);
    }

    public PrinterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrinterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrintText(String printText) {
        printWithInterval(printText, 80);
    }

    public void printWithInterval(String printText, int delay) {
        configure(printText, delay, defaultCursor);
    }

    public void configure(String printText, int delay, String cursor) {
        // A call with an empty text or cursor, or a zero delay, is ignored and the earlier values
        // stay. A negative delay is stored, and Timer.schedule then throws at start.
        if (!isEmpty(printText) && delay != 0 && !isEmpty(cursor)) {
            this.printText = printText;
            this.delay = delay;
            this.cursor = cursor;
        }
    }

    public void start() {
        if (isEmpty(printText)) {
            if (isEmpty(getText().toString()))
                return;
            printText = getText().toString();
        }
        setText("");
        // Cancels any earlier timer. Because stop also calls onComplete, a listener that is set
        // hears it on each start as well.
        stop();
        position = 0;
        timer = new Timer();
        // The first tick comes after delay ms, then one every delay ms.
        timer.schedule(new PrinterTextView.PrintTask(), delay, delay);
        running = true;
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
        if (onCompleteListener != null) {
            onCompleteListener.onComplete();
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a reattach, typing resumes from the position reached before the detach.
        if (running && timer == null) {
            timer = new Timer();
            timer.schedule(new PrinterTextView.PrintTask(), delay, delay);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // running stays true here, which is what lets onAttachedToWindow resume.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    private boolean isEmpty(String string) {
        return string == null || "".equals(string);
    }

    class PrintTask extends TimerTask {

        @Override
        public void run() {
            // The timer thread must not touch the view, so post moves the text change to the UI
            // thread.
            PrinterTextView.this.post(new Runnable() {

                @Override
                public void run() {

                    if (position < printText.length()) {
                        position++;
                        // The cursor shows only on odd positions, so "Hi" appears as "H_" and then
                        // "Hi". One tick after the last character, the plain text is set and stop
                        // ends the run.
                        PrinterTextView.this.setText(printText.substring(0, position) + (((position & 1) == 1) ? cursor : ""));
                    } else {
                        PrinterTextView.this.setText(printText);
                        stop();
                    }
                }
            });
        }

    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    private static final String TAG = "PrinterTextView";
    private PrinterTextView.OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        void onComplete();
    }

}
