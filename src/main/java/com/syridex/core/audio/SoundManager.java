/*
 * Plays short sound effects through one SoundPool and longer music through a cache of prepared
 * MediaPlayers, all behind a lazily created shared instance. Effects are loaded on first play and
 * their sound ids cached by name. Each play records the newest stream id per name and in
 * lastStreamId, so the stop, pause and resume methods can address it. Music players are created,
 * prepared and cached per name on first use and reused until releaseMusic, releaseAllMusic or a
 * release drops them. currentMusic names the one last started, for the *CurrentMusic methods, and
 * the volume and mute fields are applied to each new stream or started player.
 */
package com.syridex.core.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.syridex.core.log.PrettyLogger;
import com.syridex.file.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * A utility class for wrapping all the sound operations used in the game.
 */
public class SoundManager {
	/**
	 * Shared instance. getInstance creates it lazily; releaseInstance and release drop it.
	 */
	static SoundManager instance = null;

	/**
	 * Maps an effect name to the sound id SoundPool.load returned. Only nonzero ids are stored, so
	 * a failed load is retried on the next request.
	 */
	HashMap<String, Integer> effectIds = new HashMap<String, Integer>();
	/**
	 * Maps an effect name to the stream id of its most recent play. An earlier stream of the same
	 * effect is overwritten here and can no longer be stopped, paused or resumed by name.
	 */
	HashMap<String, Integer> effectStreams = new HashMap<String, Integer>();
	/**
	 * Plays up to 5 streams at once on AudioManager.STREAM_MUSIC.
	 */
	SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	Float savedMusicVolume = null;
	/**
	 * Null means effects keep the full 1.0 volume given to SoundPool.play; otherwise playStream
	 * applies this value to each new stream.
	 */
	Float effectVolume = null;
	HashMap<String, MediaPlayer> musicPlayers = new HashMap<String, MediaPlayer>();
	String currentMusic = null;
	Float savedEffectVolume = null;
	/**
	 * Null means a started player keeps its own level; setMusicVolume and the play methods apply
	 * this value to players.
	 */
	Float musicVolume = null;
	boolean muted = false;

    /**
     * Stream id from the last playStream or resumeEffect. It is 0 before any play, and the
     * *LastStream methods do nothing while it is 0.
     */
    private int lastStreamId;

	private SoundManager() {
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner one keeps two threads that both saw null from each creating a manager.
	 */
	public static SoundManager getInstance() {
		if (instance == null) {
			synchronized (SoundManager.class) {
				if (instance == null) {
					instance = new SoundManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Releases the pool and music players, clears the effect maps, then drops the shared instance
	 * so the next getInstance builds a new manager.
	 */
	public static void releaseInstance() {
		synchronized (SoundManager.class) {
			if (instance != null) {
				instance.soundPool.release();
				instance.releaseAllMusic();
				instance.effectIds.clear();
				instance.effectStreams.clear();
			}
			instance = null;
		}
	}

	/**
	 * 设置音乐播放器的音量。
	 * 
	 * @param volume
	 *            浮点数，0.0表示静音，1.0表示最大音量。
	 */
	public void setMusicVolume(Float volume) {
		// While muted the whole call is ignored and the new volume is not stored. This is why mute
		// and unmute order their flag change around their own calls to this method.
		if (!muted) {
			musicVolume = volume;
			// Updates every cached player, whether playing or not.
			for (String key : musicPlayers.keySet()) {
				MediaPlayer p = musicPlayers.get(key);
				if (p != null) {
					p.setVolume(musicVolume, musicVolume);
				}
			}
		}
	}

	/**
	 * 获取音乐播放器的音量，可能返回null。
	 * 
	 * @return 浮点数，0.0表示静音，1.0表示最大音量。
	 */
	public Float getMusicVolume() {
		return musicVolume;
	}

	/**
	 * 静音。
	 *
	 * 这个方法会保存当前的音效和音乐音量，将之后播放的音效的音量设为0，并把所有音乐播放器的
	 * 音量调到0。音乐的播放位置和音效的播放状态不会改变。取消静音时恢复保存的音量。
	 */
	public void mute() {
		if (!muted) {
			// mute copies effectVolume into savedMusicVolume and musicVolume into
			// savedEffectVolume, and unmute reads them back in the same pairing, so each volume
			// returns to its own field.
			savedMusicVolume = effectVolume;
			savedEffectVolume = musicVolume;
			effectVolume = 0f;
			// This must run before muted is set, because setMusicVolume ignores calls while muted.
			// It also sets musicVolume to 0, so players started while muted begin silent.
			setMusicVolume(0f);
			muted = true;
		}
	}

	/**
	 * 取消静音。
	 */
	public void unmute() {
		if (muted) {
			// muted is cleared before setMusicVolume for the same reason mute sets it last.
			effectVolume = savedMusicVolume;
			muted = false;
			setMusicVolume(savedEffectVolume);
		}
	}

	/**
	 * 是否静音。
	 *
	 * 注意此方法返回的是通过SoundManager的方法改变的静音状态，而不是直接观察各个
	 * SoundPool和MediaPlayer的音量是否为0。
	 */
	public boolean isMuted() {
		return muted;
	}

	/**
	 * 预加载现有音乐到内存中，以备马上播放。从assets中加载。
	 * 
	 * @param soundName
	 *            音乐文件名，相对于assets的路径。可包含子文件夹。
	 */
	public void preloadMusic(String soundName) {
		loadMusic(soundName, true);
	}

	/**
	 * Creates and caches a prepared player for soundName unless one is already cached.
	 * isFromAssets chooses between an assets path and a path or URI handed to setDataSource. A
	 * failed load is only logged and not cached.
	 */
	public void loadMusic(String soundName, boolean isFromAssets) {
		synchronized (musicPlayers) {
			MediaPlayer mp = musicPlayers.get(soundName);
			if (mp == null) {
				mp = createPlayer(soundName, isFromAssets);
				if (mp != null) {
					musicPlayers.put(soundName, mp);
				} else {
					PrettyLogger.info("fail to load assets:" + soundName);
				}
			}
		}
	}

	/**
	 * Returns a prepared player, or null when opening or preparing throws IOException. prepare is
	 * synchronous, so this blocks until the source is ready.
	 */
	private MediaPlayer createPlayer(String soundName, boolean isFromAssets) {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			if (isFromAssets) {
				AssetFileDescriptor afd = ResourceUtils.getAssets()
						.openFd(soundName);
				if (afd == null) {
					return null;
				}
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
						afd.getLength());
				// The descriptor can be closed once setDataSource has taken its offset and length.
				afd.close();
			} else {
				mp.setDataSource(soundName);
			}
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mp = null;
		}
		return mp;
	}

	/**
	 * Uses the same cache lookup as playMusicLooped but seeks before starting. startSeconds is
	 * passed unchanged to MediaPlayer.seekTo.
	 */
	public MediaPlayer playMusicFrom(String soundName, boolean fromAssets, int startSeconds) {
		MediaPlayer mp;
		synchronized (musicPlayers) {
			mp = musicPlayers.get(soundName);
			if (mp == null) {
				mp = createPlayer(soundName, fromAssets);
				if (mp == null) {
					PrettyLogger.info("fail to play sound:"+soundName);
					return mp;
				}
				musicPlayers.put(soundName, mp);
			}
		}
		currentMusic = soundName;
		mp.seekTo(startSeconds);
		mp.start();
		// Volume is applied after start only when one has been set; a null musicVolume leaves the
		// player at its own level.
		if(musicVolume != null){
			mp.setVolume(musicVolume, musicVolume);
		}
		return mp;
	}

	/**
	 * 播放音乐
	 * 
	 * @param soundName
	 *            音乐文件名，相对于assets的路径。可包含子文件夹。
	 * @param loop
	 *            是否循环播放。
	 * @return 播放器，失败返回null。
	 */
	public MediaPlayer playMusic(String soundName, boolean loop) {
		return playMusicLooped(soundName, true, loop);
	}

	/**
	 * 播放音乐
	 * 
	 * @param soundName
	 *            音乐文件名，相对于assets的路径。可包含子文件夹。
	 * @param loop
	 *            是否循环播放。
	 * @return 播放器，失败返回null。
	 */
	public MediaPlayer playMusicLooped(String soundName, boolean isFromAssets, boolean loop) {
		// Lookup and creation happen under the musicPlayers lock, so two callers cannot both
		// create a player for one name. The start and volume calls happen outside the lock.
		MediaPlayer mp;
		synchronized (musicPlayers) {
			mp = musicPlayers.get(soundName);
			if (mp == null) {
				mp = createPlayer(soundName, isFromAssets);
				if (mp == null) {
					PrettyLogger.info("fail to play sound:"+soundName);
					return mp;
				}
				musicPlayers.put(soundName, mp);
			}
		}
		// Recorded before start, so pauseCurrentMusic, stopCurrentMusic and resumeCurrentMusic
		// address this player.
		currentMusic = soundName;
		mp.start();
		if(musicVolume != null){
			mp.setVolume(musicVolume, musicVolume);
		}
		// Looping is only ever switched on here: passing false keeps whatever looping a reused
		// player already had.
		if(loop){
			mp.setLooping(true);
		}
		return mp;
	}

	/**
	 * 暂停当前正在播放的背景音乐
	 */
	public void pauseCurrentMusic() {
		pauseMusic(currentMusic);
	}

	/**
	 * 暂停正在播放的背景音乐
	 */
	public void pauseMusic(String name) {
		if (name != null) {
			MediaPlayer mp;
			synchronized (musicPlayers) {
				mp = musicPlayers.get(name);
				if (mp == null) {
					return;
				}
			}
			mp.pause();
		}
	}

	/**
	 * 停止当前的背景音乐
	 */
	public void stopCurrentMusic() {
		stopMusic(currentMusic);
	}

	/**
	 * 停止指定的背景音乐
	 */
	public void stopMusic(String name) {
		if (name != null) {
			MediaPlayer mp;
			synchronized (musicPlayers) {
				mp = musicPlayers.get(name);
				if (mp == null) {
					return;
				}
			}
			// A stopped MediaPlayer cannot start again until it is prepared. prepare runs right
			// after stop so the cached player stays usable by the play methods.
			mp.stop();
			try {
				mp.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Cleared even when name is null or has no cached player.
		currentMusic = null;
	}

	public void resumeCurrentMusic() {
		resumeMusic(currentMusic);
	}

	/**
	 * Starts a cached player again from where pause left it; a null or unknown name is ignored.
	 */
	public void resumeMusic(String name) {
		if (name != null) {
			MediaPlayer mp;
			synchronized (musicPlayers) {
				mp = musicPlayers.get(name);
				if (mp == null) {
					return;
				}
			}
			mp.start();
		}
	}

	/**
	 * Unlike stopMusic, this releases the player and removes it from the cache, so the next play
	 * for this name builds and prepares a new one. currentMusic is left unchanged.
	 */
	public void releaseMusic(String name) {
		synchronized (musicPlayers) {
			MediaPlayer mp = musicPlayers.get(name);
			if (mp != null) {
				mp.stop();
				mp.release();
				musicPlayers.remove(name);
			}
		}
	}

	public void releaseAllMusic() {
		for (String key : musicPlayers.keySet()) {
			MediaPlayer mp = musicPlayers.get(key);
			if (mp != null) {
				musicPlayers.get(key).release();
			}
		}
		// Players are released first, then the map is emptied so later lookups create fresh ones.
		musicPlayers.clear();
	}

	/**
	 * 设置音效播放器的音量。
	 * 
	 * @param volume
	 *            浮点数。0.0静音，1.0最大音量。
	 */
	public void setEffectVolume(Float volume) {
		effectVolume = volume;
	}

    /**
     * 获取音效播放器的音量，可能返回null。
     *
     * @return 浮点数。0.0静音，1.0最大音量。
     */
    public Float getEffectVolume() {
        return effectVolume;
    }

	/**
	 * 预加载现有音效到内存中，以备马上播放。从assets中加载。
	 * 
	 * @param effectName
	 *            音效文件名，相对于assets的路径。可包含子文件夹。
	 * @return 成功则返回音效Id，失败返回0。
	 */
	public Integer preloadEffect(String effectName) {
		return loadEffect(effectName, true);
	}
	/**
	 * Returns the cached sound id when present; otherwise it loads the effect and returns the new
	 * id, or 0 on failure. SoundPool decodes asynchronously, so a freshly returned id may not be
	 * playable yet.
	 */
	public Integer loadEffect(String effectName, boolean isFromAssets) {
		synchronized (effectIds) {
			Integer id = effectIds.get(effectName);
			if (id == null) {
				if (isFromAssets) {
					id = loadEffectFromAssets(effectName);
				} else {
					// For a non-asset effect, SoundPool.load(String, priority) reads the file path
					// directly.
					id = soundPool.load(effectName, 0);
				}
				if (id == 0) {
					PrettyLogger.info("fail to preload effect :" + effectName);
				} else {
					effectIds.put(effectName, id);
				}
			}
			return id;
		}
	}

	private int loadEffectFromAssets(String effectName) {
		int id = 0;
		AssetManager assets = ResourceUtils.getAssets();
		AssetFileDescriptor afd = null;
		try {
			afd = assets.openFd(effectName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns 0 when the asset cannot be opened, which is the failure value loadEffect checks
		// for.
		return afd != null ? soundPool.load(afd, 0) : id;
	}
	
	/**
	 * 播放音效
	 * 
	 * @param effectName
	 *            音效文件名，相对于assets的路径。可包含子文件夹。
	 * @return 成功则返回streamId，失败返回0。
	 */
	public int playEffect(String effectName) {
		return playEffectWithLoop(effectName, false);
	}

	/**
	 * 播放音效
	 * 
	 * @param effectName
	 *            音效文件名，相对于assets的路径。可包含子文件夹。
	 * @return 成功则返回streamId，失败返回0。
	 */
	public int playEffectWithLoop(String effectName, boolean loop) {
		// preloadEffect always loads from assets. A non-asset effect must first be loaded with
		// loadEffect(name, false) so its cached id is found here.
		Integer id = preloadEffect(effectName);
		if (id != null && id != 0) {
			int streamId = playStream(id, loop);
			effectStreams.put(effectName, streamId);
			return streamId;
		}
		return 0;
	}

	public int playStream(int id, boolean loop) {
        // SoundPool treats -1 as loop forever and 0 as play once; for example, loop=true gives -1.
        int loopInt = loop ? -1 : 0;
        int streamId = soundPool.play(id, 1.0f, 1.0f, 0, loopInt, 1.0f);
		// The stream starts at full volume and is then lowered to effectVolume when one is set.
		// For example, an effectVolume of 0 after mute silences each new stream.
		if (effectVolume != null) {
			soundPool.setVolume(streamId, effectVolume, effectVolume);
		}
		lastStreamId = streamId;
		return streamId;
	}

	/**
	 * 停止音效播放。
	 * 
	 * @param effectName
	 *            音效文件名，相对于assets的路径。可包含子文件夹。
	 */
	public void stopEffect(String effectName) {
		// Only the latest stream recorded for the name is stopped, and its entry stays in
		// effectStreams.
		Integer streamId = effectStreams.get(effectName);
		if (streamId != null) {
			soundPool.stop(streamId);
		}
	}

	public void stopStream(int streamId) {
		soundPool.stop(streamId);
	}

	public void stopLastStream() {
		if(lastStreamId!=0){
			soundPool.stop(lastStreamId);
		}
	}

    /**
     * autoPause and autoResume act on every active stream in the pool, regardless of
     * effectStreams.
     */
    public void autoPauseAll() {
        soundPool.autoPause();
    }

    public void autoResumeAll() {
        soundPool.autoResume();
    }

    public void pauseLastStream() {
        if(lastStreamId != 0) {
            soundPool.pause(lastStreamId);
        }
    }

    public void resumeLastStream() {
        if(lastStreamId != 0) {
            soundPool.resume(lastStreamId);
        }
    }

	/**
	 * 暂停音效播放。可稍后通过resumeEffect恢复播放。
	 * 
	 * @param effectName
	 *            音效文件名，相对于assets的路径。可包含子文件夹。
	 */
	public void pauseEffect(String effectName) {
		Integer streamId = effectStreams.get(effectName);
		if (streamId != null) {
			soundPool.pause(streamId);
		}
	}

	/**
	 * 恢复之前暂停的音效播放。
	 * 
	 * @param effectName
	 *            音效文件名，相对于assets的路径。可包含子文件夹。
	 */
	public void resumeEffect(String effectName) {
		Integer streamId = effectStreams.get(effectName);
		if (streamId != null) {
			// The resumed stream becomes lastStreamId, so the *LastStream methods act on it next;
			// pauseEffect does not update lastStreamId.
			lastStreamId = streamId;
			soundPool.resume(streamId);
		}
	}

	public void unloadEffect(String effectName){
		// Dropping both the stream entry and the sound id makes the next play of this name load
		// the effect again.
		Integer streamId = effectStreams.remove(effectName);
		if (streamId != null) {
			soundPool.stop(streamId);
		}
		effectIds.remove(effectName);
	}
	/**
	 * Releases this manager's pool and music players and drops the shared instance. getInstance
	 * then returns a new manager.
	 */
	public void release() {
		stopLastStream();
		soundPool.release();
		releaseAllMusic();
		instance = null;
	}

	/**
	 * release runs first, so this object's pool and music players are already released before
	 * the maps are emptied.
	 */
	public synchronized void reset() {
		release();
		stopCurrentMusic();
		effectStreams.clear();
		effectIds.clear();
		musicPlayers.clear();
	}
}
