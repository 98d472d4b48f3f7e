/*
 * Passes every call straight to AudioService.instance, so it works only while the service exists,
 * from creation until onDestroy. Several methods are aliases. start is playAt(0), startAt is
 * playAt, and next and previous are playNext and playPrevious. Playback calls act on the single
 * player, and the episode calls fetch the detail for the index before any sound starts.
 */
package com.syridex.core.audio;

import android.os.Binder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Controls of AudioService. It holds no state: every call goes to the running service, so a copy
 * passed through an Intent (ScreenLockActivity) controls the same player.
 */
public class AudioBinder extends Binder implements Serializable {

    /**
     * The service is read again on every call, so a binder keeps reaching whichever service
     * instance is current.
     */
    private static AudioService service() {
        return AudioService.instance;
    }

    public void play(String url) {
        // Plays from 0 ms with no md5, so the service always uses the URL and never a saved local
        // copy.
        play(url, 0, null);
    }

    public void play(String url, int startMs, String md5) {
        service().play(url, startMs, md5);
    }

    public void pause() {
        service().pause();
    }

    public void resume() {
        service().resume();
    }

    public void stop() {
        service().stop();
    }

    /**
     * fraction is a share of the clip's duration. For example, 0.5 on a 120000 ms clip seeks to
     * 60000 ms. Before the clip is prepared the call does nothing.
     */
    public void seekTo(float fraction) {
        service().seekTo(fraction);
    }

    /**
     * 0 idle, 1 playing, 2 paused.
     */
    public int getState() {
        return service().getState();
    }

    public AudioService.Callback getCallback() {
        return service().getCallback();
    }

    public void setCallback(AudioService.Callback callback) {
        service().setCallback(callback);
    }

    public void setEpisodes(ArrayList<Episodes.EpisodeID> episodes) {
        service().setEpisodes(episodes);
    }

    public void setSingleMode(boolean singleMode) {
        service().setSingleMode(singleMode);
    }

    public void start() {
        // Starts the episode list from its first entry. Nothing happens when no list has been set.
        service().playAt(0);
    }

    public void startAt(int index) {
        service().playAt(index);
    }

    public void playAt(int index) {
        service().playAt(index);
    }

    public void playNext() {
        service().playNext();
    }

    public void playPrevious() {
        service().playPrevious();
    }

    public void next() {
        service().playNext();
    }

    public void previous() {
        service().playPrevious();
    }

    public boolean hasNext() {
        // Always false in single mode, and also false at the last entry of the list.
        return service().hasNext();
    }

    public boolean hasPrevious() {
        return service().hasPrevious();
    }

    public int getCurrentIndex() {
        return service().getCurrentIndex();
    }

    public LCXEpisode getCurrentEpisode() {
        // Null while a single clip is playing and until an episode's detail request has answered.
        return service().getCurrentEpisode();
    }
}
