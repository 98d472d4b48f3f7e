/*
 * A purchase panel that shows a fixed price and reports two taps, buy and close, to a
 * StepTimeListener. The price is set once at construction and only displayed; it is not passed
 * back with the buy callback.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.keep.R;

public class GetMoreStepTimeView extends RelativeLayout {

    private TextView diamondText;
    private StepTimeListener listener;
    private int diamonds;

    public GetMoreStepTimeView(Context context, int diamond, StepTimeListener listener) {
        super(context);
        this.listener = listener;
        this.diamonds = diamond;
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ui_get_more_step_time, this);

        diamondText = (TextView) findViewById(R.id.tv_diamond);
        // The int is converted first because setText(int) would be read as a string resource id.
        diamondText.setText(String.valueOf(diamonds));
        findViewById(R.id.rl_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both handlers check the listener at tap time, so passing null simply disables
                // the two buttons.
                if (listener != null) {
                    listener.onBuyClicked();
                }
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
    }

    public interface StepTimeListener {
        void onCloseClicked();

        void onBuyClicked();
    }
}
