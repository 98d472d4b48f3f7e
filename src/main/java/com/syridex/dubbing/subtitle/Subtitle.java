/*
 * Plain data for one subtitle line: its times, its display text and second text, and the user's
 * recording with its recorded flag.
 */
package com.syridex.dubbing.subtitle;

/**
 * One SRT line. Times are in milliseconds.
 */
public class Subtitle {

    public String timeLine;
    public int startTime;
    public int endTime;
    /**
     * Length shown on the card, e.g. "2.5s".
     */
    public String duration;
    public String text;
    public String secondText;
    /**
     * The user's recording of this line.
     */
    public String audioPath;
    public boolean recorded;
}
