/*
 * Wraps one shared MediaPlayer that can play a remote URL or the bundled countdown asset, or
 * prepare a source only to read its length in milliseconds. Every loading method calls reset()
 * first, so a new request drops whatever the player held before. Exceptions are printed rather
 * than thrown, and the caller gets 0 or -1 instead. stop() and getDuration() act on whatever
 * source was loaded last.
 */
package com.syridex.core.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;

public class AudioPlayer {

    /**
     * The single player reused by every method, so its state always depends on the last method
     * that ran.
     */
    private MediaPlayer player = new MediaPlayer();


    public AudioPlayer() {

    }

    public void playUrl(String url) {

        if (!TextUtils.isEmpty(url)) {
            try {
                // reset() returns the player to the idle state, which setDataSource requires, even
                // if it was playing or already prepared.
                player.reset();
                player.setDataSource(url);
                // prepare() is synchronous, so this call blocks the calling thread until the URL
                // can be played.
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放倒计时音频
     * @return 播放的音频的长度
     */
    public int playCountdownAndGetDuration(Context context) {
        int duration = 0;
        try {
            player.reset();
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd("audio/countdown.mp3");
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            player.prepare();
            // The duration is read before start(), so the caller gets the clip length in
            // milliseconds even as playback begins.
            duration = player.getDuration();
            player.start();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Stays 0 when any step before getDuration threw.
        return duration;
    }

    /**
     * Prepares the countdown asset without starting it, only to measure its length; it returns 0
     * on failure.
     */
    public int getCountdownDuration(Context context) {
        int duration = 0;

        try {
            player.reset();
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd("audio/countdown.mp3");
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            player.prepare();
            duration = player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            duration = 0;
        }
        return duration;
    }

    /**
     * Measures a path or URL without playing it; -1 marks failure, so it can be told apart from a
     * real zero length.
     */
    public int getUrlDuration(String path) {
        int duration = -1;
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
            // The second reset leaves the player idle with no source once the length is known.
            player.reset();
        } catch (Exception e) {
            e.printStackTrace();
            duration = -1;
        }
        return duration;
    }

    public void stop() {
        // stop() is called only while playback is running.
        if (player.isPlaying()) {
            player.stop();
        }
    }

    public int getDuration() {
        return player.getDuration();
    }

}
