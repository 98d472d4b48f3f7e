/*
 * Describes one clip for mixing: its file path and the start and end times, in milliseconds, of
 * its window.
 */
package com.syridex.dubbing.audio;

public class MixAudioFile {

    public String path;
    public int startTime;
    public int endTime;

    public String toString() {
        return new StringBuilder("MixAudioFile").append(" ").append(path)
                .append(", startTime = ").append(startTime)
                .append(", endTime = ").append(endTime).toString();
    }
}
