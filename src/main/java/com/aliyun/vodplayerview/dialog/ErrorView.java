/*
 * A fixed-size error panel. initView inflates the error layout into a child sized by the
 * alivc_dialog_err dimensions, wires its retry button to a RetryClickListener given this view, and
 * keeps the message and code text views. showError then fills the message from ErrorcodeUtils for
 * the code and shows the code together with the extra value.
 */
package com.aliyun.vodplayerview.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.utils.ErrorcodeUtils;
import com.aliyun.vodplayerview.widget.R;

public class ErrorView extends RelativeLayout {
    private static final String TAG = ErrorView.class.getSimpleName();

    private TextView msgView;
    private TextView codeView;

    /**
     * Null until setOnClickListener(RetryListener) is called; package-private so the retry click
     * class in this package can reach it.
     */
    RetryListener retryListener;

    public ErrorView(Context context) {
        super(context);
        retryListener = null;
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        retryListener = null;
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        retryListener = null;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources r = getContext().getResources();
        // Inflated without a parent and added with explicit pixel LayoutParams, so the panel size
        // comes from the dimension resources rather than from the layout's root params.
        View view = inflater.inflate(R.layout.alivc_dialog_error, null);
        int width = r.getDimensionPixelSize(R.dimen.alivc_dialog_err_width);
        int height = r.getDimensionPixelSize(R.dimen.alivc_dialog_err_height);
        addView(view, new LayoutParams(width, height));

        OnClickListener listener = new RetryClickListener(this);
        view.findViewById(R.id.retry).setOnClickListener(listener);

        msgView = (TextView) view.findViewById(R.id.msg);
        codeView = (TextView) view.findViewById(R.id.code);
    }

    public void showError(int code, int extra) {
        msgView.setText(ErrorcodeUtils.getErrorTipDes(code));
        // For example, showError(4001, 2) shows a code line ending in "4001 - 2".
        codeView.setText("错误码：" + code + " - " + extra);
    }

    /**
     * Overloads View.setOnClickListener with a RetryListener parameter; it only stores the
     * callback and registers no click listener on this view.
     */
    public void setOnClickListener(RetryListener l) {
        retryListener = l;
    }

    public interface RetryListener {
        void onRetry();
    }
}
