// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.utils.ErrorcodeUtils (vendor SDK,
// not served): the message shown for a player error code.
package com.aliyun.vodplayer.utils;

public class ErrorcodeUtils {

    public static String getErrorTipDes(int code) {
        if (code == 502) {
            return "没有可播放的视频地址";
        } else if (code == 4001) {
            return "获取视频信息失败，请重试";
        }
        return "视频播放出错，请重试";
    }
}
