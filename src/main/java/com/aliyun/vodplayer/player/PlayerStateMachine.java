/*
 * Tracks one player state and decides whether an action is allowed in it. canPerform only checks
 * and logs, and never changes state. Callers call setState themselves after the underlying player
 * call succeeds, and setState accepts any value without checking it. In practice: Prepare leads to
 * Prepared, Start to Started, Pause to Paused and Stop to Stopped. ChangeQuality is a temporary
 * state entered while the video is re-prepared at another quality.
 */
package com.aliyun.vodplayer.player;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.utils.VcPlayerLog;

/**
 * Prepared --> Started --> Paused --> Stopped --> Released
 */
public class PlayerStateMachine {

    enum Action {
        Prepare,
        Start,
        Pause,
        Release,
        Stop,
        Seek,
        ChangeQuality,
        NoLimit
    }

    private static final String TAG = PlayerStateMachine.class.getSimpleName();
    /**
     * Starts at Idle; a new instance is created whenever the owning player builds a fresh core
     * outside a quality change.
     */
    private IAliyunVodPlayer.PlayerState state = IAliyunVodPlayer.PlayerState.Idle;

    /**
     * Returns false for any action not listed in a branch. A warning is logged on refusal and a
     * debug line on success.
     */
    public boolean canPerform(Action action) {

        boolean canPerform = false;

        if (action == Action.Prepare) {
            // Released is not in this list, so a released machine cannot prepare again.
            // ChangeQuality is included so that the re-prepare during a quality switch passes.
            if (state == IAliyunVodPlayer.PlayerState.Idle || state == IAliyunVodPlayer.PlayerState.Stopped || state == IAliyunVodPlayer.PlayerState.ChangeQuality) {
                canPerform = true;
            }
        } else if (action == Action.Start) {
            if (state == IAliyunVodPlayer.PlayerState.Prepared || state == IAliyunVodPlayer.PlayerState.Paused) {
                canPerform = true;
            }
        } else if (action == Action.Seek) {
            if (state == IAliyunVodPlayer.PlayerState.Started || state == IAliyunVodPlayer.PlayerState.Paused) {
                canPerform = true;
            }
        }else if (action == Action.ChangeQuality) {
            if (state == IAliyunVodPlayer.PlayerState.Started|| state == IAliyunVodPlayer.PlayerState.Paused) {
                canPerform = true;
            }
        }else if (action == Action.Pause) {
            // Paused is excluded, so pausing twice is refused and only logged.
            canPerform = state == IAliyunVodPlayer.PlayerState.Started;
        } else if (action == Action.Stop) {
            if (state == IAliyunVodPlayer.PlayerState.Prepared || state == IAliyunVodPlayer.PlayerState.Started || state == IAliyunVodPlayer.PlayerState.Paused || state == IAliyunVodPlayer.PlayerState.ChangeQuality) {
                canPerform = true;
            }
        } else if (action == Action.Release) {
            // Release is allowed from every state, including Error and Idle.
            canPerform = true;
        }else if (action == Action.NoLimit){
            // NoLimit only guards against the Error state.
            canPerform = state != IAliyunVodPlayer.PlayerState.Error;
        }

        if (!canPerform) {
            VcPlayerLog.w(TAG, "播放器无法在" + state + "状态下进行" + action + "的操作");
        }
        else {
            VcPlayerLog.d(TAG, "播放器进行" + action);
        }

        return canPerform;
    }

    void setState(IAliyunVodPlayer.PlayerState playerState) {
        this.state = playerState;
    }

    public IAliyunVodPlayer.PlayerState getState() {
        return state;
    }
}
