/*
 * A panel offering two paid time extensions, each reported through a KeepTimeListener. The offers
 * default to 3 days for 30 and 7 days for 70. When the supplied cost list has at least two
 * entries, entries 0 and 1 replace both offers and their prices are shown in the two text views.
 * The click handlers read the fields when tapped and pass the chosen days and price to the
 * listener. A null listener turns every tap into a no-op.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.keep.R;
import com.syridex.keep.bean.Plan;

import java.util.ArrayList;

public class GetMoreKeepTimeView extends RelativeLayout {

    private ImageView closeButton;
    private TextView threeDayText;
    private TextView sevenDayText;
    private View threeDayButton;
    private View sevenDayButton;

    /**
     * These defaults stay in force when cost is null or has fewer than two entries; the price text
     * views then keep whatever the layout gives them.
     */
    private int threeDayDays = 3;
    private int sevenDayDays = 7;
    private int threeDayDiamonds = 30;
    private int sevenDayDiamonds = 70;
    private ArrayList<Plan.TimeExtendCost> cost;
    private KeepTimeListener listener;

    public GetMoreKeepTimeView(Context context, ArrayList<Plan.TimeExtendCost> cost, KeepTimeListener listener) {
        super(context);
        this.cost = cost;
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ui_get_more_keep_time, this);

        closeButton = (ImageView) findViewById(R.id.btn_close);
        sevenDayText = (TextView) findViewById(R.id.tv_7);
        threeDayText = (TextView) findViewById(R.id.tv_3);
        // Indexes 0 and 1 are both read, so a list of exactly one entry keeps all the defaults
        // instead of mixing values; entries past index 1 are ignored.
        if (cost != null && cost.size() > 1) {
            threeDayDiamonds = cost.get(0).diamonds;
            // String.valueOf is needed because setText with a bare int would be treated as a
            // string resource id.
            threeDayText.setText(String.valueOf(threeDayDiamonds));
            threeDayDays = cost.get(0).days;

            sevenDayDiamonds = cost.get(1).diamonds;
            sevenDayText.setText(String.valueOf(sevenDayDiamonds));
            sevenDayDays = cost.get(1).days;
        }

        threeDayButton = findViewById(R.id.rl_btn_3_day);
        sevenDayButton = findViewById(R.id.rl_btn_7_day);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at tap time, so a null listener makes the button do
                // nothing instead of throwing.
                if (listener != null) {
                    listener.onCloseClicked();
                }
            }
        });
        threeDayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThreeDaysClicked(threeDayDays, threeDayDiamonds);
                }
            }
        });
        sevenDayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSevenDaysClicked(sevenDayDays, sevenDayDiamonds);
                }
            }
        });
    }

    public interface KeepTimeListener {
        void onCloseClicked();

        void onThreeDaysClicked(int day, int cost);

        void onSevenDaysClicked(int day, int cost);
    }
}
