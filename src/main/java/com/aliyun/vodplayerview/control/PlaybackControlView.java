/*
 * A RelativeLayout overlay of player controls: a title bar, a play/pause icon, lock and
 * screen-mode buttons, and one of two bottom bars chosen by screenMode. The full-screen bar has a
 * seek bar and a quality button; the small bar has only a seek bar. Callers push state in through
 * setMediaInfo, setProgress, setPlayState and setScreenMode, which store it in fields and redraw
 * through updateLayout or a narrower update. User input goes out through small package-private
 * listener classes that read and write this view's package fields and call the registered
 * SeekListener, PlayStateListener or QualityClickListener. Once the view is hidden with
 * PlaybackState.End, hideReason keeps show from working until reset clears it.
 */
package com.aliyun.vodplayerview.control;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayerview.playback.PlaybackControl;
import com.aliyun.vodplayerview.quality.QualityPopup;
import com.aliyun.vodplayerview.quality.QualityType;
import com.aliyun.vodplayerview.utils.OrientationLockHelper;
import com.aliyun.vodplayerview.utils.TimeFormater;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.R;

public class PlaybackControlView extends RelativeLayout implements PlaybackControl {
    /**
     * Returns the view to its freshly built state. It clears hideReason so show works again,
     * forgets the media info, zeroes progress and redraws. screenMode, quality, the lock flag and
     * all listeners are kept.
     */
    @Override
    public void reset() {
        hideReason = null;
        mediaInfo = null;
        progress = 0;
        playState = PlayState.NotPlaying;
        seeking = false;
        updateLayout();
    }

    @Override
    public void show() {
        // While hideReason is End, show does nothing; any other hide reason, or none, lets the
        // view reappear.
        if (hideReason != PlaybackState.End) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void hide(PlaybackState state) {
        // End is sticky: a later hide with another state does not overwrite it, so the end state
        // keeps blocking show until reset.
        if (hideReason != PlaybackState.End) {
            hideReason = state;
        }
        setVisibility(GONE);
        // Dismissing here keeps an open quality popup from staying on screen over a control bar
        // that is gone.
        dismissQualityPopup();
    }

    private void dismissQualityPopup() {
        if (qualityPopup != null && qualityPopup.isShowing()) {
            qualityPopup.dismiss();
        }
    }

    public interface PlayStateListener {
        void onPlayStateClick();
    }

    public enum PlayState {
        Playing, NotPlaying
    }

    public interface SeekListener {
        void onSeek(int pos);
    }

    public interface QualityClickListener {
        void onQualityClick(String quality);
    }

    public PlaybackControlView(Context context) {
        super(context);
        init();
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only the quality button text is updated; the rest of the layout is not redrawn. A null or
     * unknown code shows the OD label, because fromCode falls back to OD.
     */
    public void setQuality(String currentQuality) {
        this.quality = currentQuality;
        rateButton.setText(QualityType.fromCode(quality).getLabel());
    }

    /**
     * Order matters. The layout must be inflated before findViews looks up its children, and the
     * views must be found before listeners are bound or updateLayout draws into them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.alivc_layout_control, this, true);

        findViews();
        bindListeners();
        updateLayout();
    }

    private void bindListeners() {
        titleBack.setOnClickListener(new BackClickListener(this));
        playStateView.setOnClickListener(new PlayStateClickListener(this));

        // The orientation helper is created only when the context is an Activity, so every use of
        // it first checks for null.
        Context ctx = getContext();
        if (ctx instanceof Activity) {
            orientationHelper = new OrientationLockHelper((Activity) ctx);
        }
        lockButton.setOnClickListener(new LockClickListener(this));
        screenModeView.setOnClickListener(new ScreenModeClickListener(this));

        // One listener instance serves both seek bars, because it picks which position label to
        // update from screenMode rather than from the bar it was given.
        SeekBarListener seekBarListener = new SeekBarListener(this);
        largeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        smallSeekBar.setOnSeekBarChangeListener(seekBarListener);

        rateButton.setOnClickListener(new QualityButtonListener(this));
    }

    /**
     * Replaced by QualityButtonListener on each quality button click; this view keeps the latest
     * popup so that hide and setScreenMode can dismiss it.
     */
    QualityPopup qualityPopup;
    /**
     * A single forwarder is shared by every popup this view creates and passes the chosen code on
     * to qualityListener.
     */
    QualityPopup.QualitySelectListener qualitySelectListener = new QualitySelectForwarder(this);

    QualityClickListener qualityListener;

    public void setOnQualityClickListener(QualityClickListener l) {
        qualityListener = l;
    }

    /**
     * Bound to the main looper, so the delayed message posted by scheduleHide is delivered on the
     * UI thread.
     */
    private Handler handler = new HideHandler(this, Looper.getMainLooper());
    /**
     * Null until hide is called; set back to null only by reset. The value PlaybackState.End makes
     * show a no-op.
     */
    private PlaybackState hideReason = null;
    private OrientationLockHelper orientationHelper;
    AliyunScreenMode screenMode = AliyunScreenMode.Small;
    SeekListener seekListener;
    PlayStateListener playStateListener;
    AliyunMediaInfo mediaInfo;
    String quality;
    /**
     * Last position passed to setProgress. It is kept so updateLayout can restore the seek bar and
     * position label after a mode switch or a media change.
     */
    private int progress = 0;
    private PlayState playState = PlayState.NotPlaying;
    /**
     * True while the user drags a seek bar. During that time setProgress stores the position but
     * leaves the bar and label alone, so playback updates do not pull the thumb away from the
     * finger.
     */
    boolean seeking = false;
    /**
     * Toggled by LockClickListener; setScreenMode sets it back to false when an orientation helper
     * exists.
     */
    boolean locked = false;

    /**
     * Disables the orientation helper, then requests the orientation opposite to the current mode:
     * portrait from full screen, landscape from small. Each branch first requests SENSOR and then
     * the fixed orientation.
     */
    final void releaseOrientation() {
        if (orientationHelper != null) orientationHelper.disable();

        if (screenMode == AliyunScreenMode.Full) {
            Context ctx = getContext();
            if (ctx instanceof Activity) {
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // then portrait
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (screenMode == AliyunScreenMode.Small) {
            Context ctx = getContext();
            if (ctx instanceof Activity) {
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * When locked, the Activity is pinned to its current orientation with
     * SCREEN_ORIENTATION_LOCKED; when unlocked, SENSOR lets it rotate again. The helper, when
     * present, is given the same flag first.
     */
    final void applyOrientationLock() {
        if (orientationHelper != null) orientationHelper.lock(locked);

        Context ctx = getContext();
        if (ctx instanceof Activity) {
            if (locked)
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            else
                ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    final void updateLockIcon() {
        if (locked) {
            lockButton.setImageResource(R.drawable.alivc_screen_lock);
        } else {
            lockButton.setImageResource(R.drawable.alivc_screen_unlock);
        }
    }

    /**
     * The fields set here are used later without null checks, so the inflated layout must contain
     * each of these ids.
     */
    private void findViews() {
        titleBack = (ImageView) findViewById(R.id.alivc_title_back);
        titleView = (TextView) findViewById(R.id.alivc_title_title);
        screenModeView = (ImageView) findViewById(R.id.alivc_screen_mode);
        lockButton = (ImageView) findViewById(R.id.alivc_screen_lock);

        playStateView = (ImageView) findViewById(R.id.alivc_player_state);

        largeBar = findViewById(R.id.alivc_info_large_bar);

        largePosition = (TextView) findViewById(R.id.alivc_info_large_position);
        largeDuration = (TextView) findViewById(R.id.alivc_info_large_duration);
        largeSeekBar = (SeekBar) findViewById(R.id.alivc_info_large_seekbar);
        rateButton = (Button) findViewById(R.id.alivc_info_large_rate_btn);

        smallBar = findViewById(R.id.alivc_info_small_bar);

        smallPosition = (TextView) findViewById(R.id.alivc_info_small_position);
        smallDuration = (TextView) findViewById(R.id.alivc_info_small_duration);
        smallSeekBar = (SeekBar) findViewById(R.id.alivc_info_small_seekbar);
    }

    private ImageView titleBack;
    private TextView titleView;
    private ImageView screenModeView;
    private ImageView lockButton;

    private ImageView playStateView;

    private View largeBar;
    private Button rateButton;
    private SeekBar largeSeekBar;
    /* package */ TextView largePosition;
    private TextView largeDuration;

    private View smallBar;
    /* package */ TextView smallPosition;
    private TextView smallDuration;
    private SeekBar smallSeekBar;

    /**
     * Draws only the bar that matches screenMode and refreshes the play/pause icon. A mode other
     * than Full or Small leaves the layout unchanged.
     */
    private void updateLayout() {
        if (screenMode == AliyunScreenMode.Full) {
            showFullLayout();
            updatePlayStateIcon();
        } else if (screenMode == AliyunScreenMode.Small) {
            showSmallLayout();
            updatePlayStateIcon();
        }
    }

    /**
     * Without media info the bar shows a zero duration, a seek bar max of 0 and an empty title, so
     * after reset a stale title is cleared.
     */
    private void showSmallLayout() {
        largeBar.setVisibility(GONE);
        lockButton.setVisibility(GONE);

        if (mediaInfo != null) {
            smallDuration.setText(TimeFormater.formatMs(mediaInfo.getDuration()));
            smallSeekBar.setMax(mediaInfo.getDuration());
            titleView.setText(mediaInfo.getTitle());
        } else {
            smallDuration.setText(TimeFormater.formatMs(0));
            smallSeekBar.setMax(0);
            titleView.setText("");
        }
        // setProgress comes after setMax because SeekBar clamps progress to its max. For example,
        // with a duration of 60000 and progress 15000 the thumb sits at one quarter; with no media
        // the max is 0 and the bar shows 0 whatever progress holds.
        smallSeekBar.setProgress(progress);
        smallPosition.setText(TimeFormater.formatMs(progress));
        screenModeView.setImageResource(R.drawable.alivc_screen_mode_large);

        smallBar.setVisibility(VISIBLE);
    }

    /**
     * Mirrors showSmallLayout for the large bar. It also sets the quality label and shows the lock
     * button, which is visible only in full screen.
     */
    private void showFullLayout() {
        smallBar.setVisibility(GONE);

        if (mediaInfo != null) {
            largeDuration.setText(TimeFormater.formatMs(mediaInfo.getDuration()));
            largeSeekBar.setMax(mediaInfo.getDuration());
            titleView.setText(mediaInfo.getTitle());
        } else {
            largeDuration.setText(TimeFormater.formatMs(0));
            largeSeekBar.setMax(0);
            titleView.setText("");
        }
        largeSeekBar.setProgress(progress);
        largePosition.setText(TimeFormater.formatMs(progress));
        rateButton.setText(QualityType.fromCode(quality).getLabel());
        screenModeView.setImageResource(R.drawable.alivc_screen_mode_small);

        largeBar.setVisibility(VISIBLE);
        lockButton.setVisibility(VISIBLE);
    }

    /**
     * The popup dismissal, redraw and show happen only when the mode actually changes. The
     * orientation part runs on every call: when a helper exists it re-enables it and clears the
     * lock, so each call leaves the controls unlocked.
     */
    public void setScreenMode(AliyunScreenMode mode) {
        if (screenMode != mode) {
            screenMode = mode;
            dismissQualityPopup();
            updateLayout();
            show();
        }
        if (orientationHelper != null) {
            orientationHelper.enable();
            locked = false;
            orientationHelper.lock(locked);
            updateLockIcon();
        }
    }

    public void setOnSeekListener(SeekListener l) {
        seekListener = l;
    }

    public void setOnPlayStateClickListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    /**
     * Only the icon changes; no listener is called, so this is safe to call from the player's own
     * callbacks.
     */
    public void setPlayState(PlayState state) {
        playState = state;
        updatePlayStateIcon();
    }

    private void updatePlayStateIcon() {
        if (playState == PlayState.NotPlaying) {
            playStateView.setImageResource(R.drawable.alivc_playstate_play);
        } else if (playState == PlayState.Playing) {
            playStateView.setImageResource(R.drawable.alivc_playstate_pause);
        }
    }

    /**
     * Stores both values, then redraws the current mode. In full screen this refreshes the
     * duration, seek bar max, title and quality label; in small mode it refreshes the duration,
     * seek bar max and title.
     */
    public void setMediaInfo(AliyunMediaInfo info, String currentQuality) {
        mediaInfo = info;
        quality = currentQuality;
        updateLayout();
    }

    /**
     * Always stores pos, but it touches only the bar of the current mode and only when no drag is
     * in progress. The other bar picks the value up at its next updateLayout.
     */
    public void setProgress(int pos) {
        progress = pos;
        if (screenMode == AliyunScreenMode.Full) {
            if (!seeking) {
                largeSeekBar.setProgress(progress);
                largePosition.setText(TimeFormater.formatMs(progress));
            }
        } else if (screenMode == AliyunScreenMode.Small) {
            if (!seeking) {
                smallSeekBar.setProgress(progress);
                smallPosition.setText(TimeFormater.formatMs(progress));
            }
        }
    }

    /**
     * Runs when this view or one of its ancestors changes visibility. Only a change to VISIBLE
     * restarts the countdown; GONE or INVISIBLE leaves any pending message in place.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            scheduleHide();
        }
    }

    // Restarts the 5 second auto-hide countdown.
    private void scheduleHide() {
        // Removing pending what-0 messages first means repeated shows leave a single message, due
        // 5000 ms after the latest show.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 5000);
    }

}
