// Stand-in for the Aliyun player view's com.aliyun.vodplayerview.playback.PlaybackControl (vendor
// SDK demo view, not served): what a player view asks of its control overlay, and why the
// controls were hidden (after End they stay hidden until reset).
package com.aliyun.vodplayerview.playback;

public interface PlaybackControl {

    enum PlaybackState {
        Normal, End
    }

    void reset();

    void show();

    void hide(PlaybackState state);
}
