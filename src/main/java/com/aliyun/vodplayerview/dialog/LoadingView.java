/*
 * A loading panel that shows buffering progress as text. initView inflates the loading layout into
 * a child sized from the alivc_dialog_loading_width dimension and starts the text at 0%.
 * setProgress rewrites the text with the given percent.
 */
package com.aliyun.vodplayerview.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.vodplayerview.widget.R;

public class LoadingView extends RelativeLayout {

    private static final String TAG = LoadingView.class.getSimpleName();
    private TextView speedText;

    public LoadingView(Context context) {
        super(context);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources r = getContext().getResources();
        View view = inflater.inflate(R.layout.alivc_dialog_loading, null);
        int large = r.getDimensionPixelSize(R.dimen.alivc_dialog_loading_width);
        int small = r.getDimensionPixelSize(R.dimen.alivc_dialog_loading_width);
        // Both the width and the height come from alivc_dialog_loading_width, so the panel is
        // square.
        addView(view, new LayoutParams(large, small));

        speedText = (TextView) view.findViewById(R.id.net_speed);
        speedText.setText("正在缓冲 0%");
    }

    public void setProgress(int percent) {
        // The value is shown exactly as given, with no clamping; for example, setProgress(45)
        // shows 45% after the fixed prefix.
        speedText.setText("正在缓冲 " + percent + "%");
    }
}
