/*
 * Drives the player through a two-step prepare. setDataSource or setAuthInfo builds a BaseFlow,
 * and prepareAsync asks it for play info. FlowCallbackImpl then fills mediaInfo, qualityResolver
 * and quality and calls prepareActual. That creates the PlayerCore and its state machine if
 * missing, resolves a URL and prepares the core. Public controls check PlayerStateMachine before
 * calling the core and update the state only afterwards. Core events come back through inner
 * listener classes, which log and forward them to the app's listeners. InnerPreparedListener also
 * finishes a quality change by restarting and seeking to the saved position.
 */
package com.aliyun.vodplayer.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.vodplayer.media.AliyunDataSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.player.core.PlayerCore;
import com.aliyun.vodplayer.player.flow.BaseFlow;
import com.aliyun.vodplayer.tracking.LogTrackBuilder;
import com.aliyun.vodplayer.utils.VcPlayerLog;

public class VodPlayerImpl implements IAliyunVodPlayer {

    /**
     * Package-visible so FlowCallbackImpl logs under the same tag.
     */
    static final String TAG = VodPlayerImpl.class.getSimpleName();
    private Context context = null;
    private PlayerStateMachine stateMachine = null;
    private PlayerCore player = null;

    private OnInfoListener onInfoListener = null;
    /**
     * Package-visible so FlowCallbackImpl can report play-info request failures.
     */
    OnErrorListener onErrorListener = null;
    private OnPreparedListener onPreparedListener = null;
    private OnCompletionListener onCompletionListener = null;
    private OnSeekCompleteListener onSeekCompleteListener = null;
    private OnBufferingUpdateListener onBufferingUpdateListener = null;
    private OnVideoSizeChangedListener onVideoSizeChangedListener = null;
    private OnLoadingListener onLoadingListener = null;
    private OnChangeQualityListener onChangeQualityListener = null;
    private OnFirstFrameStartListener onFirstFrameStartListener = null;

    /**
     * Written by setDataSource or setAuthInfo, read by prepareAsync and FlowCallbackImpl, and set
     * to null by release.
     */
    BaseFlow flow;
    private Surface surface = null;
    /**
     * Remembered so every newly created core, including one rebuilt for a quality change, gets the
     * same native log setting.
     */
    private boolean nativeLogEnabled = false;

    /*请求getPlaInfo接口后得到的信息*/
    String quality;//选择的清晰度的名称，如：LD
    /**
     * Together with quality and mediaInfo, filled by FlowCallbackImpl and read by prepareActual
     * and getCurrentQuality.
     */
    QualityResolver qualityResolver;//解析器
    AliyunMediaInfo mediaInfo;


    /*以下为切换清晰度时需要用到的变量*/
    private long changeQualityPosition = 0;//切换清晰度时播放的进度

    /**
     * 创建对象，成功后Idle状态
     */
    public VodPlayerImpl(Context context) {
        // Keeps the application context, which outlives any Activity passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        this.onFirstFrameStartListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnLoadingListener(OnLoadingListener listener) {
        onLoadingListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.onVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public void setOnChangeQualityListener(OnChangeQualityListener onChangeQualityListener) {
        this.onChangeQualityListener = onChangeQualityListener;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        setSurface(surfaceHolder.getSurface());
    }

    @Override
    public void setSurface(Surface surface) {
        // Stored even without a core, so createPlayer can apply it to a core created later.
        this.surface = surface;
        if (player != null) {
            player.setSurface(this.surface);
        }
    }

    @Override
    public void surfaceChanged() {
        if (player != null) {
            player.surfaceChanged();
        }
    }

    @Override
    public void setDataSource(AliyunDataSource source) {

        //创建BaseFlow
        flow = BaseFlow.fromDataSource(source);

        // The state machine exists only after createPlayer, so before the first prepare there is
        // nothing to reset. Later, Idle lets the next Prepare check pass on the existing core.
        if (stateMachine != null) {
            stateMachine.setState(PlayerState.Idle);
        }
    }

    @Override
    public void setAuthInfo(AliyunPlayAuth playAuth) {
        flow = BaseFlow.fromPlayAuth(playAuth);

        if (stateMachine != null) {
            stateMachine.setState(PlayerState.Idle);
        }
    }

    @Override
    public void prepareAsync() {

        // Without a flow the listener gets 502 with 2, and no request is made.
        if (!BaseFlow.hasSetSource(flow)) {
            VcPlayerLog.w(TAG, "！！！！！BaseFlow.hasSetSource");
            if (onErrorListener != null) {
                onErrorListener.onError(502, 2);
            }
            return;
        }
        // The result arrives later through FlowCallbackImpl, which ends in prepareActual.
        flow.setCallback(new FlowCallbackImpl(this));
        flow.requestPlayInfo();
    }

    /**
     * prepare操作实体,由FlowCallbackImpl进行调用
     */
    void prepareActual() {

        VcPlayerLog.d(TAG, "prepareAsyncActual（）。。。。");

        // The core is created here on the first prepare, and again after changeQuality has
        // released and cleared it.
        if (player == null) {
            createPlayer();
        }
        if (stateMachine == null) {
            return;
        }
        // Prepare passes only in Idle, Stopped or ChangeQuality. In any other state the call is
        // logged and ignored, and no error is reported.
        if (stateMachine.canPerform(PlayerStateMachine.Action.Prepare)) {
            VcPlayerLog.d(TAG, "prepareAsync（）。。。。");

            // resolveUrl may fall back to a neighbouring quality, so the log and tracking use
            // getQuality rather than the requested name.
            String url = qualityResolver.resolveUrl(quality);//记录开始播放前的AliyunVideoQuality

            LogTrackBuilder.setVideoUrl(url);
            LogTrackBuilder.setDefinition(qualityResolver.getQuality());
            VcPlayerLog.w(TAG, "prepareAsync  url  Definition = " + qualityResolver.getQuality());
            VcPlayerLog.w(TAG, "prepareAsync  url  = " + url);
            if (TextUtils.isEmpty(url)) {

                if (onErrorListener != null) {
                    onErrorListener.onError(502, 2);
                }
                return;
            }
            player.setDataSource(url);
            // The state stays as it was until InnerPreparedListener sets Prepared.
            player.prepareAsync();
        }
    }

    private void createPlayer() {
        player = new PlayerCore(context);

        player.setOnInfoListener(new InnerInfoListener());
        player.setOnErrorListener(new InnerErrorListener());
        player.setOnPreparedListener(new InnerPreparedListener());
        player.setOnCompletionListener(new InnerCompletionListener());
        player.setOnSeekCompleteListener(new InnerSeekCompleteListener());
        player.setOnBufferingUpdateListener(new InnerBufferingUpdateListener());
        player.setOnVideoSizeChangedListener(new InnerVideoSizeChangedListener());
        player.setSurface(surface);

        if (nativeLogEnabled) {
            player.enableNativeLog();
        } else {
            player.disableNativeLog();
        }
        // In ChangeQuality the existing machine is kept. Prepare can then pass, and onPrepared
        // takes the quality-switch branch. Otherwise a new Idle machine is created.
        if (stateMachine == null || stateMachine.getState() != PlayerState.ChangeQuality) {
            stateMachine = new PlayerStateMachine();
            stateMachine.setState(PlayerState.Idle);
        }
    }

    /**
     * 对外部暴露的公共操作
     */
    @Override
    public void start() {
        // Each control first needs a core and a state machine. The state is updated only after the
        // core call, and refused actions are just logged.
        if (player != null && stateMachine != null) {
            if (stateMachine.canPerform(PlayerStateMachine.Action.Start)) {
                player.start();
                stateMachine.setState(PlayerState.Started);
            }
        }
    }

    @Override
    public void pause() {
        if (player != null && stateMachine != null) {
            if (stateMachine.canPerform(PlayerStateMachine.Action.Pause)) {
                player.pause();
                stateMachine.setState(PlayerState.Paused);
            }
        }
    }

    @Override
    public void seekTo(int time) {
        if (player != null && stateMachine != null) {
            if (stateMachine.canPerform(PlayerStateMachine.Action.Seek)) {
                // Seeking leaves the state unchanged; completion is reported through
                // InnerSeekCompleteListener.
                player.seekTo(time);
            }
        }
    }

    @Override
    public void stop() {
        if (player != null && stateMachine != null) {
            if (stateMachine.canPerform(PlayerStateMachine.Action.Stop)) {
                player.stop();
                stateMachine.setState(PlayerState.Stopped);
            }
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void release() {
        // releaseInternal needs player and stateMachine still set. Clearing them afterwards makes
        // getPlayerState report Idle, and FlowCallbackImpl ignores a late request.
        releaseInternal();
        stateMachine = null;
        player = null;
        flow = null;
    }

    private void releaseInternal() {
        if (player != null && stateMachine != null) {
            if (stateMachine.canPerform(PlayerStateMachine.Action.Release)) {
                player.release();
                stateMachine.setState(PlayerState.Released);
            }
        }
    }

    @Override
    public void setVolume(int volume) {
        if (player != null) {
            // Scales 0–100 to the core's 0–1 range; for example, 50 becomes 0.5f.
            float volumeFinal = volume * 1.0f / 100;
            player.setVolume(volumeFinal);
        }
    }

    @Override
    public int getVolume() {
        if (player == null) {
            return 0;
        }
        float volume = player.getVolume();
        // Truncates the result; for example, a core volume of 0.333f gives 33.
        return (int) (volume * 100);
    }

    @Override
    public int getVideoWidth() {
        if (player == null) {
            return 0;
        }
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        if (player == null) {
            return 0;
        }
        return player.getVideoHeight();
    }

    @Override
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        PlayerState playerState = getPlayerState();
        // Paused counts as playing here, as well as Started.
        return playerState == PlayerState.Started || playerState == PlayerState.Paused;
    }

    @Override
    public PlayerState getPlayerState() {
        // Idle before the first prepare and after release.
        return stateMachine == null ? PlayerState.Idle : stateMachine.getState();
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public String getCurrentQuality() {
        return qualityResolver != null ? qualityResolver.getQuality() : null;
    }

    @Override
    public void changeQuality(final String quality) {
        VcPlayerLog.w(TAG, "切换清晰度。。changeQuality。。。");
        // An empty name or the current quality returns quietly, without calling any listener.
        if (TextUtils.isEmpty(quality) || quality.equals(getCurrentQuality())) {
            return;
        }
        if (player == null) {
            if (onChangeQualityListener != null) {
                onChangeQualityListener.onChangeQualityFail(1, "播放器未创建");
            }
            return;
        }
        if (stateMachine == null) {
            return;
        }
        if (!stateMachine.canPerform(PlayerStateMachine.Action.ChangeQuality)) {
            if (onChangeQualityListener != null) {
                onChangeQualityListener.onChangeQualityFail(2, "在此播放器状态下不能切换");
            }
            return;
        }
        // Must run before the core is released, because getCurrentPosition returns 0 once player
        // is null.
        saveChangeQualityPosition();
        // Resumes a paused video. From Started, canPerform refuses and only logs.
        start();
        VodPlayerImpl.this.quality = quality;
        // Must be set before prepareActual, so createPlayer keeps this machine and the Prepare
        // check passes in ChangeQuality.
        stateMachine.setState(PlayerState.ChangeQuality);

        if (player != null) {
            // The core is released directly rather than through releaseInternal, so the state
            // stays ChangeQuality.
            player.release();
        }
        player = null;
        // Resolves the URL for the newly stored quality through the same qualityResolver.
        prepareActual();
    }

    @Override
    public void enableNativeLog() {
        nativeLogEnabled = true;
        VcPlayerLog.enableLog();
        if (player != null) {
            player.enableNativeLog();
        }
    }

    @Override
    public void disableNativeLog() {
        nativeLogEnabled = false;
        VcPlayerLog.disableLog();
        if (player != null) {
            player.disableNativeLog();
        }
    }

    //切换画质时保存当前播放进度
    private void saveChangeQualityPosition() {
        changeQualityPosition = getCurrentPosition();
        VcPlayerLog.d(TAG, "切换清晰度 ... changeQualityPosition = " + changeQualityPosition);
    }

    private class InnerVideoSizeChangedListener implements OnVideoSizeChangedListener {

        @Override
        public void onVideoSizeChanged(int i, int i1) {

            VcPlayerLog.d(TAG, "InnerVideoSizeChangedListener $ onVideoSizeChanged" + "  width = " + i + " , height = " + i1);
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(i, i1);
            }
        }
    }


    private class InnerSeekCompleteListener implements OnSeekCompleteListener {
        @Override
        public void onSeekComplete() {

            VcPlayerLog.d(TAG, "InnerSeekCompleteListener $ onSeekComplete" + "  ");
            if (onSeekCompleteListener != null) {
                onSeekCompleteListener.onSeekComplete();
            }
        }
    }

    /**
     * Maps the known info codes to the first-frame and loading listeners.
     */
    private class InnerInfoListener implements OnInfoListener {
        @Override
        public void onInfo(int errorNo, int message) {
            VcPlayerLog.d(TAG, "InnerInfoListener $ onInfo" + " == " + "arg0 = " + errorNo + ", arg1 = " + message);

            if (3 == errorNo) {//首帧播放
                // During a quality switch the first frame is only logged; the state change happens
                // in InnerPreparedListener.
                if (stateMachine != null && stateMachine.getState() == PlayerState.ChangeQuality) {
                    VcPlayerLog.d(TAG, "切换清晰度 $ 首帧播放");
                }
                if (onFirstFrameStartListener != null) {
                    onFirstFrameStartListener.onFirstFrameStart();
                }
            } else if (101 == errorNo) {//开始缓冲
                VcPlayerLog.d(TAG, "开始缓冲");
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadStart();
                }
            } else if (102 == errorNo) {//缓冲结束
                VcPlayerLog.d(TAG, "缓冲结束");
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadEnd();
                }
            } else if (105 == errorNo) {//缓冲进度
                VcPlayerLog.d(TAG, "缓冲进度" + "  " + message + "%");
                if (onLoadingListener != null) {
                    onLoadingListener.onLoadProgress(message);
                }
            }
            // Every code, known or not, is also passed unchanged to the app's info listener.
            if (onInfoListener != null) {
                onInfoListener.onInfo(errorNo, message);
            }
        }
    }

    private class InnerErrorListener implements OnErrorListener {
        @Override
        public void onError(int errorNo, int message) {
            VcPlayerLog.w(TAG, "InnerErrorListener $ onError" + " == " + "arg0 = " + errorNo + ", arg1 = " + message);
            if (onErrorListener != null) {
                onErrorListener.onError(errorNo, message);
            }
        }
    }

    private class InnerBufferingUpdateListener implements OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(int percent) {
            VcPlayerLog.d(TAG, "InnerBufferingUpdateListener $ onBufferingUpdate" + " == " + "percent = " + percent);
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.onBufferingUpdate(percent);
            }
        }
    }

    private class InnerCompletionListener implements OnCompletionListener {
        @Override
        public void onCompletion() {
            VcPlayerLog.d(TAG, " InnerCompletionListener $ onCompletion");
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    }

    private class InnerPreparedListener implements OnPreparedListener {
        @Override
        public void onPrepared() {
            VcPlayerLog.d(TAG, "InnerPreparedListener $ onPrepared");

            // The state machine is null after release, so a late prepared event is ignored.
            if (stateMachine == null) {
                VcPlayerLog.w(TAG, "InnerPreparedListener $ onPrepared released, return");
                return;
            }
            if (stateMachine.getState() == PlayerState.ChangeQuality) {
                VcPlayerLog.d(TAG, "切换清晰度 $ onPrepared");
                // Order matters here: Prepared lets start() pass its Start check, and Started then
                // lets the seek pass its Seek check. onPreparedListener is not called for a
                // switch.
                stateMachine.setState(PlayerState.Prepared);
                start();
                // The saved long position is cast to int, then cleared so that a later plain
                // prepare does not reuse it.
                seekTo((int) changeQualityPosition);
                changeQualityPosition = 0;
                if (onChangeQualityListener != null) {
                    onChangeQualityListener.onChangeQualitySuccess(getCurrentQuality());
                }
            } else {
                stateMachine.setState(PlayerState.Prepared);
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        }
    }
}
