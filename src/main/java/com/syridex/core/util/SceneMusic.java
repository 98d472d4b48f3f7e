/*
 * Maps scene ids to music file paths under scene/ in assets and wraps the SoundManager calls that
 * play, pause and stop that music. Music plays only when the music_on preference allows it.
 */
package com.syridex.core.util;

import com.syridex.core.audio.SoundManager;
import com.syridex.prefs.ConfigPrefs;

/**
 * 统一管理场景音乐。
 * 
 */
public class SceneMusic {
    /**
     * 播放音乐。
     * 
     * @param filename
     *            音乐文件路径。
     */
    public static void playMusic(String filename) {
        // A missing music_on entry counts as on, so music plays by default.
        boolean isMusicOn = ConfigPrefs.getInstance().getBoolean(
                "music_on", true);
        if (isMusicOn) {
            // Loads from assets and loops; the player that playMusic returns is discarded.
            SoundManager.getInstance().playMusic(filename, true);
        }
    }

    /**
     * 暂停当前音乐。
     */
    public static void pauseCurrent() {
        SoundManager.getInstance().pauseCurrentMusic();
    }

    /**
     * 暂停音乐。
     * 
     * @param filename
     *            音乐文件路径。
     */
    public static void pauseMusic(String filename) {
        SoundManager.getInstance().pauseMusic(filename);
    }

    /**
     * 停止并释放音乐。
     * 
     * @param filename
     *            要停止的音乐文件路径。
     */
    public static void stopMusic(String filename) {
        // This releases rather than stops, so the player leaves the cache and the next playMusic
        // recreates it.
        SoundManager.getInstance().releaseMusic(filename);
    }

    /**
     * 获取场景音乐文件路径。
     * 
     * @param sceneId
     *            场景id。
     * @return 音乐文件路径。
     */
    public static String sceneMusicPath(int sceneId){
        String musicPath = "scene/";
        // Scene 3 and any unlisted id fall through to default; for example, sceneId 0 or 9 returns
        // "scene/desert.mp3", while sceneId 4 returns "scene/spacestation.mp3".
        switch(sceneId){
        case 1: // magic castle
            musicPath += "magiccastle.mp3";
            break;
        case 2: // sky city
            musicPath += "skycity.mp3";
            break;
        case 4: // space
            musicPath += "spacestation.mp3";
            break;
        case 5: // ranch
            musicPath += "happyranch.mp3";
            break;
        case 6: // ice
            musicPath += "iceage.mp3";
            break;
        case 7: // himi
            musicPath += "himipark.mp3";
            break;
        case 8: // sea
            musicPath += "undersea.mp3";
            break;
        case 3: // desert
        default:
            musicPath += "desert.mp3";
            break;
        }
        return musicPath;
    }
}
