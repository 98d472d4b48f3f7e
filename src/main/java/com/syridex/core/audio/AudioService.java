/*
 * Service that owns the app's one MediaPlayer. play resets the player and prepares it
 * asynchronously. onPrepared seeks to the saved start and starts playback, and progressTask then
 * reports the position every 500 ms to the single callback. For an episode list, playAt first
 * fetches the episode's detail and only then calls play. Next and previous move through the list
 * unless single mode is on. When the screen turns off, a receiver may open the lock-screen player
 * and hand it a copy of the binder.
 */
package com.syridex.core.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.constants.IntentKeys;
import com.syridex.core.util.StoragePaths;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.file.Md5Utils;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.rx.event.EmptyEventQ;
import com.syridex.rx.event.PlaybackChangeEvent;
import com.syridex.rx.event.TimeEvent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plays audio for the screens that bind to it: single clips by URL, or a list of story episodes.
 * State: 0 idle, 1 playing (also while preparing), 2 paused.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    /**
     * The running service; AudioBinder calls go here, also from a copy of the binder.
     */
    static AudioService instance;

    /**
     * Only one listener is held at a time. setCallback replaces the one before it.
     */
    public interface Callback {
        /**
         * The clip has played to its end.
         */
        void onPlayerReady(MediaPlayer mediaPlayer);

        /**
         * Positions and durations are in milliseconds, reported every 500 ms while a prepared clip
         * plays.
         */
        void onPlaybackChanged(int position, int duration);

        /**
         * message is the URL when play failed to open a clip, and null for a MediaPlayer error.
         */
        void onError(Throwable e, String message);
    }

    private final AudioBinder binder = new AudioBinder();
    /**
     * Created on the thread that builds the service, so progressTask runs on that thread.
     */
    private final Handler handler = new Handler();
    private MediaPlayer player;
    /**
     * True only from onPrepared until the next reset or error. It guards player calls that are not
     * valid before preparation.
     */
    private boolean prepared;
    private int state;
    /**
     * Saved by play and applied in onPrepared, because seeking needs a prepared player.
     */
    private int startMs;
    private Callback callback;

    /**
     * Stays null until setEpisodes is called. playAt ignores every call until then.
     */
    private ArrayList<Episodes.EpisodeID> episodes;
    private boolean singleMode;
    /**
     * Set before the detail request is sent, so an answer that arrives for an older index can be
     * recognised and dropped.
     */
    private int currentIndex;
    /**
     * play clears it, and playAt sets it again after play returns. It stays null for single clips.
     */
    private LCXEpisode currentEpisode;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task stops posting itself once playback pauses, stops or ends. startProgress
            // starts it again.
            if (state == STATE_PLAYING && prepared) {
                if (callback != null) {
                    callback.onPlaybackChanged(player.getCurrentPosition(), player.getDuration());
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * With the screen off, a story in progress is shown by the lock-screen player.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The lock-screen player opens only when the preference is on, an episode is loaded,
            // and playback is playing or paused.
            if (ConfigPrefs.getInstance().getBoolean(IntentKeys.LOCK_SCREEN, false)
                    && currentEpisode != null && state != STATE_IDLE) {
                Intent lock = new Intent().setClassName(context, "com.syridex.lcx.activity.ScreenLockActivity");
                // The binder holds no state, so the copy in the Intent still controls this service
                // through instance.
                lock.putExtra(IntentKeys.BINDER, (Serializable) binder);
                lock.putExtra(IntentKeys.STATE, state);
                // NEW_TASK is required to start an activity from a Context that is not an
                // activity.
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lock);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removes pending progress reports so that none run after the player is released.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(screenOffReceiver);
        player.release();
        instance = null;
        super.onDestroy();
    }

    /**
     * Plays from startMs. The copy saved at StoragePaths.getAudioPath(url) is used when its md5 matches.
     */
    void play(String url, int startMs, String md5) {
        String path = url;
        File local = new File(StoragePaths.getAudioPath(url));
        // The local copy is used only when an md5 is given, the file exists, and the checksums
        // match ignoring case. With a null md5 the URL is always streamed.
        if (md5 != null && local.exists() && md5.equalsIgnoreCase(Md5Utils.md5File(local.getPath()))) {
            path = local.getPath();
        }
        this.startMs = startMs;
        currentEpisode = null;
        // reset returns the player to its idle state, which setDataSource needs. Any clip that was
        // playing stops here.
        player.reset();
        prepared = false;
        // The state is PLAYING while the clip is still preparing. A pause before onPrepared then
        // records PAUSED, and onPrepared does not start playback.
        state = STATE_PLAYING;
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            state = STATE_IDLE;
            if (callback != null) {
                callback.onError(e, url);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (startMs > 0) {
            // The seek happens before start, so playback begins at startMs. For example, 30000
            // starts the clip 30 seconds in.
            mp.seekTo(startMs);
        }
        if (state == STATE_PLAYING) {
            mp.start();
            // Posts the moment playback actually began.
            RxBus.getInstance().post(new TimeEvent(System.currentTimeMillis()));
            startProgress();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The clip ends in the idle state. Nothing here moves on to the next episode, so that
        // choice is left to the callback.
        state = STATE_IDLE;
        if (callback != null) {
            callback.onPlayerReady(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state = STATE_IDLE;
        prepared = false;
        if (callback != null) {
            callback.onError(new Exception("MediaPlayer error " + what + "/" + extra), null);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    void pause() {
        if (state == STATE_PLAYING) {
            // Pausing during preparation only records the state. onPrepared then leaves the player
            // stopped.
            if (prepared) {
                player.pause();
            }
            state = STATE_PAUSED;
            RxBus.getInstance().post(new PlaybackChangeEvent());
        }
    }

    void resume() {
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
            if (prepared) {
                player.start();
                // Restarts progress reports, because progressTask stopped posting itself while
                // paused.
                startProgress();
            }
            RxBus.getInstance().post(new PlaybackChangeEvent());
        }
    }

    private void startProgress() {
        // Removing before posting keeps a single report loop. Two loops would report twice every
        // 500 ms.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    void stop() {
        player.reset();
        prepared = false;
        // Pending progress reports then stop at their next run, because state is no longer
        // PLAYING.
        state = STATE_IDLE;
    }

    void seekTo(float fraction) {
        if (prepared) {
            // For example, 0.25 of a 200000 ms clip seeks to 50000 ms.
            player.seekTo((int) (fraction * player.getDuration()));
        }
    }

    int getState() {
        return state;
    }

    Callback getCallback() {
        return callback;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    void setEpisodes(ArrayList<Episodes.EpisodeID> episodes) {
        this.episodes = episodes;
        // Setting a list always turns single mode off. Call setSingleMode afterwards to keep it
        // on.
        singleMode = false;
    }

    void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    /**
     * Loads the episode's detail (story_episode_detail), then plays its play_url.
     */
    void playAt(final int index) {
        // A missing list or an out-of-range index leaves the current playback alone.
        if (episodes == null || index < 0 || index >= episodes.size()) {
            return;
        }
        currentIndex = index;
        // The old clip stops right away, so nothing plays while the detail loads.
        stop();
        ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setCache(true)
                .setEmitOnce(true)
                .setResponseType(new TypeToken<LCXEpisode>() {
                }.getType())
                .addParams("action", "story_episode_detail", "id", String.valueOf(episodes.get(index).id))
                .subscribe(new RxSubscriber<LCXEpisode>() {
                    @Override
                    public void onNext(LCXEpisode episode) {
                        super.onNext(episode);
                        // The answer is dropped if another index was chosen meanwhile, if it holds
                        // no episode, or if this service is no longer the running one.
                        if (index != currentIndex || episode.episode == null || instance != AudioService.this) {
                            return;
                        }
                        // Passes the episode's md5 so that a matching saved copy is played instead
                        // of the stream.
                        play(episode.episode.play_url, 0, episode.episode.md5);
                        // Set after play, because play clears currentEpisode.
                        currentEpisode = episode;
                        RxBus.getInstance().post(new EmptyEventQ());
                        RxBus.getInstance().post(new PlaybackChangeEvent());
                    }
                });
    }

    boolean hasNext() {
        // The last index is size - 1. For example, with 5 episodes, index 4 has no next.
        return !singleMode && episodes != null && currentIndex < episodes.size() - 1;
    }

    boolean hasPrevious() {
        // True only when not in single mode and not at index 0. It does not check whether a list
        // is set.
        return !singleMode && currentIndex > 0;
    }

    void playNext() {
        if (hasNext()) {
            playAt(currentIndex + 1);
        }
    }

    void playPrevious() {
        if (hasPrevious()) {
            playAt(currentIndex - 1);
        }
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    LCXEpisode getCurrentEpisode() {
        return currentEpisode;
    }
}
