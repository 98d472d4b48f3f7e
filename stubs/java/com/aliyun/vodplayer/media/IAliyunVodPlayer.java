// Stand-in for the Aliyun VOD player SDK's com.aliyun.vodplayer.media.IAliyunVodPlayer (vendor
// SDK, not served): the player interface, its states and listeners, with the members that
// VodPlayerImpl implements and AliyunVideoActivity calls.
package com.aliyun.vodplayer.media;

import android.view.Surface;
import android.view.SurfaceHolder;

public interface IAliyunVodPlayer {

    enum PlayerState {
        Idle, Prepared, Started, Paused, Stopped, Released, ChangeQuality, Error
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    interface OnErrorListener {
        void onError(int what, int extra);
    }

    interface OnInfoListener {
        void onInfo(int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    interface OnChangeQualityListener {
        void onChangeQualitySuccess(String quality);

        void onChangeQualityFail(int code, String message);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnFirstFrameStartListener(OnFirstFrameStartListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnLoadingListener(OnLoadingListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnChangeQualityListener(OnChangeQualityListener listener);

    void setDisplay(SurfaceHolder surfaceHolder);

    void setSurface(Surface surface);

    void surfaceChanged();

    void setDataSource(AliyunDataSource source);

    void setAuthInfo(AliyunPlayAuth playAuth);

    void prepareAsync();

    void start();

    void pause();

    void seekTo(int position);

    void stop();

    void reset();

    void release();

    void setVolume(int volume);

    int getVolume();

    int getVideoWidth();

    int getVideoHeight();

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();

    PlayerState getPlayerState();

    AliyunMediaInfo getMediaInfo();

    String getCurrentQuality();

    void changeQuality(String quality);

    void enableNativeLog();

    void disableNativeLog();
}
