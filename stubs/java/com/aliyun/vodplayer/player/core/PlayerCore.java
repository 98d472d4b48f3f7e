// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.player.core.PlayerCore (vendor SDK,
// not served; the real one is a native decoder and renderer). Playback is handed to
// android.media.MediaPlayer. Its events come back as the SDK's: first frame drawn onInfo(3, 0),
// buffering start onInfo(101, 0), buffering end onInfo(102, 0); errors as onError(what, extra).
package com.aliyun.vodplayer.player.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;

import java.io.IOException;

public class PlayerCore {
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    private boolean sourceSet;
    private IAliyunVodPlayer.OnErrorListener errorListener;
    private float volume = 1.0f;

    public PlayerCore(Context context) {
    }

    public void setOnPreparedListener(final IAliyunVodPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                listener.onPrepared();
            }
        });
    }

    public void setOnCompletionListener(final IAliyunVodPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }

    public void setOnErrorListener(final IAliyunVodPlayer.OnErrorListener listener) {
        errorListener = listener;
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError(what, extra);
                return true;
            }
        });
    }

    public void setOnInfoListener(final IAliyunVodPlayer.OnInfoListener listener) {
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    listener.onInfo(3, 0);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onInfo(101, 0);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onInfo(102, 0);
                } else {
                    listener.onInfo(what, extra);
                }
                return true;
            }
        });
    }

    public void setOnSeekCompleteListener(final IAliyunVodPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete();
            }
        });
    }

    public void setOnBufferingUpdateListener(final IAliyunVodPlayer.OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(percent);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final IAliyunVodPlayer.OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(width, height);
            }
        });
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    /**
     * MediaPlayer follows the surface's size by itself.
     */
    public void surfaceChanged() {
    }

    /**
     * Empty in this stub, and so is disableNativeLog below, so no native log is ever written,
     * whereas in the SDK enableNativeLog turns on the native player's log output.
     */
    public void enableNativeLog() {
    }

    public void disableNativeLog() {
    }

    /**
     * A URL that cannot be opened is reported through the error listener, and prepareAsync then
     * does nothing.
     */
    public void setDataSource(String url) {
        try {
            player.setDataSource(url);
            sourceSet = true;
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) {
                errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void prepareAsync() {
        if (sourceSet) {
            player.prepareAsync();
        }
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        prepared = false;
        player.release();
    }

    public void setVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    public int getVideoWidth() {
        return prepared ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return prepared ? player.getVideoHeight() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }
}
