/*
 * Shows one letter tile with overlays that follow a three-value download state. The letter image
 * is loaded from a Uri into a Fresco SimpleDraweeView. setState stores the state and shows or
 * hides the progress drawable, the percentage label and the download icon to match it. setProgress
 * only changes the drawable level and the label text, so the label stays hidden until the
 * downloading state is set.
 */
package com.syridex.phonics.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.phonics.R;

public class AbcItemView extends RelativeLayout {
    /**
     * updateVisibility checks for these three values only; any other state leaves every overlay as
     * it was.
     */
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;
    /**
     * This matches the 0 to 10000 range of Drawable levels, so the full value draws the progress
     * drawable complete.
     */
    public static final int MAX_PROGRESS_LEVEL = 10000;

    private SimpleDraweeView sdvLetter;
    private ImageView progressIcon;
    private TextView progressText;
    private ImageView downloadIcon;

    private int state;

    public AbcItemView(Context context) {
        super(context);
        initViews(context);
    }

    public AbcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AbcItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = 21)
    public AbcItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.phonics_item_abcs, this);
        sdvLetter = (SimpleDraweeView) findViewById(R.id.phonics_sdv_abc);
        progressIcon = (ImageView) findViewById(R.id.phonics_iv_progress_drawable);
        // The progress drawable starts at full level, so it looks untouched before any progress is
        // reported.
        progressIcon.getDrawable().setLevel(MAX_PROGRESS_LEVEL);
        progressText = (TextView) findViewById(R.id.phonics_tv_progress);
        downloadIcon = (ImageView) findViewById(R.id.phonics_iv_download);
    }

    public void setImageUrl(Uri uri) {
        sdvLetter.setImageURI(uri);
    }

    public void setState(int state) {
        this.state = state;
        updateVisibility();
    }

    public int getState() {
        return state;
    }

    private void updateVisibility() {
        if (STATE_DOWNLOADED == state) {
            progressIcon.setVisibility(GONE);
            downloadIcon.setVisibility(GONE);
            progressText.setVisibility(GONE);

        } else if (STATE_DOWNLOAD == state) {
            progressIcon.setVisibility(VISIBLE);
            progressText.setVisibility(GONE);
            downloadIcon.setVisibility(VISIBLE);

        } else if (STATE_DOWNLOADING == state) {
            progressIcon.setVisibility(VISIBLE);
            progressText.setVisibility(VISIBLE);
            downloadIcon.setVisibility(GONE);
        }
    }

    /**
     * Each percent takes 100 off the level: progress 0 gives 10000, 40 gives 6000 and 100 gives 0.
     * The value is not clamped, so callers pass 0 to 100.
     */
    public void setProgress(int progress) {
        // The drawable level shrinks as the download progresses
        progressIcon.getDrawable().setLevel(MAX_PROGRESS_LEVEL - progress * 100);
        // This gives text such as "40%", which is visible only in the downloading state.
        progressText.setText(TextUtils.concat(String.valueOf(progress), "%"));
    }
}
