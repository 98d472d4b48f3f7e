/*
 * A panel offering to continue or stop playback after a network change. initView inflates the
 * netchange layout at the alivc_dialog_netchange size and gives each button its own click class
 * constructed with this view. StopPlayClickListener calls listener.onStop when a listener is set;
 * the continue button uses ContinuePlayClickListener.
 */
package com.aliyun.vodplayerview.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.aliyun.vodplayerview.widget.R;

public class NetChangeView extends RelativeLayout {

    /**
     * Package-private so the button click classes can read it; null until
     * setOnClickListener(NetChangeListener) is called.
     */
    NetChangeListener listener;
    private int width, height;

    public NetChangeView(Context context) {
        super(context);
        listener = null;
        initView();
    }

    public NetChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = null;
        initView();
    }

    public NetChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listener = null;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources r = getContext().getResources();
        View view = inflater.inflate(R.layout.alivc_dialog_netchange, null);
        width = r.getDimensionPixelSize(R.dimen.alivc_dialog_netchange_width);
        height = r.getDimensionPixelSize(R.dimen.alivc_dialog_netchange_height);
        addView(view, new LayoutParams(width, height));

        view.findViewById(R.id.continue_play).setOnClickListener(new ContinuePlayClickListener(this));
        view.findViewById(R.id.stop_play).setOnClickListener(new StopPlayClickListener(this));
    }

    /**
     * Overloads View.setOnClickListener; it stores the callback and does not register a click
     * listener on this view.
     */
    public void setOnClickListener(NetChangeListener l) {
        listener = l;
    }

    public interface NetChangeListener {

        void onContinue();

        void onStop();
    }
}
