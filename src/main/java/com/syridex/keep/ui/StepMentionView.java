/*
 * Shows a step prompt with a message, a confirm area and a close button. It reuses the same layout
 * as CountdownMentionView but has no countdown. Taps on rl_btn call onConfirm and taps on
 * btn_close call onClose. With a null callback, both taps do nothing. setText replaces the
 * message.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.keep.KeepResources;

/**
 * 步骤信息提示
 */

public class StepMentionView extends RelativeLayout {
    private ActionListener callback;
    private TextView mentionText;

    public StepMentionView(Context context, ActionListener callback) {
        super(context);
        this.callback = callback;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, KeepResources.layout.ui_step_mention, this);
        mentionText = (TextView) findViewById(KeepResources.id.tv_lock_mention);
        findViewById(KeepResources.id.rl_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null)
                    callback.onConfirm();
            }
        });
        findViewById(KeepResources.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onClose();
                }
            }
        });
    }

    public void setText(String data) {
        mentionText.setText(data);
    }

    public interface ActionListener {
        void onConfirm();
        void onClose();
    }
}
