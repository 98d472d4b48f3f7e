/*
 * A replay panel. initView inflates the replay layout and adds it with the same alivc_dialog_err
 * width and height that the error panel uses. It then attaches a ReplayClickListener, constructed
 * with this view, to the replay button.
 */
package com.aliyun.vodplayerview.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.aliyun.vodplayerview.widget.R;

public class ReplayView extends RelativeLayout {

    /**
     * Package-private so ReplayClickListener can read it; it stays null until
     * setOnClickListener(ReplayListener) is called.
     */
    ReplayListener listener;
    private int width, height;

    public ReplayView(Context context) {
        super(context);
        listener = null;
        initView();
    }

    public ReplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = null;
        initView();
    }

    public ReplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listener = null;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources r = getContext().getResources();
        View view = inflater.inflate(R.layout.alivc_dialog_replay, null);
        width = r.getDimensionPixelSize(R.dimen.alivc_dialog_err_width);
        height = r.getDimensionPixelSize(R.dimen.alivc_dialog_err_height);
        addView(view, new LayoutParams(width, height));

        view.findViewById(R.id.replay).setOnClickListener(new ReplayClickListener(this));
    }

    /**
     * An overload of View.setOnClickListener that takes a ReplayListener; this view's own click
     * handling is unchanged.
     */
    public void setOnClickListener(ReplayListener l) {
        this.listener = l;
    }

    public interface ReplayListener {
        void onReplay();
    }
}
