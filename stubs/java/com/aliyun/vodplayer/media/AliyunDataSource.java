// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.media.AliyunDataSource (vendor
// SDK, not served): a source given by access keys instead of a play auth. Nothing in the app makes
// one; the stand-in carries none, and BaseFlow treats it as no source.
package com.aliyun.vodplayer.media;

public class AliyunDataSource {
}
