// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.media.AliyunMediaInfo (vendor SDK,
// not served): title, duration (ms) and qualities of the video, from its play info.
package com.aliyun.vodplayer.media;

import java.util.List;

public class AliyunMediaInfo {
    private final String title;
    private final int duration;
    private final List<String> qualities;

    public AliyunMediaInfo(String title, int duration, List<String> qualities) {
        this.title = title;
        this.duration = duration;
        this.qualities = qualities;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public List<String> getQualities() {
        return qualities;
    }
}
