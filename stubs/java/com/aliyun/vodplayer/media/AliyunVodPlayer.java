// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.media.AliyunVodPlayer (vendor SDK,
// not served): the public player, here the vendored VodPlayerImpl, which plays through the
// PlayerCore stand-in (android.media.MediaPlayer).
package com.aliyun.vodplayer.media;

import android.content.Context;

import com.aliyun.vodplayer.player.VodPlayerImpl;

public class AliyunVodPlayer extends VodPlayerImpl {

    public AliyunVodPlayer(Context context) {
        super(context);
    }
}
