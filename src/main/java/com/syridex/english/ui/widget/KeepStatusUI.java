/*
 * Draws a red count badge in the top-right corner of the boat view and updates it from a
 * KeepBoatStatus.
 */
package com.syridex.english.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syridex.english.bean.KeepBoatStatus;

/**
 * The learning-plan boat on the main screen; its badge shows how many plans are under way.
 */
public class KeepStatusUI extends FrameLayout {
    private final TextView badge;

    public KeepStatusUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.RED);
        badge.setPadding(8, 0, 8, 0);
        // The badge is hidden until a status arrives, so nothing shows while the count is unknown.
        badge.setVisibility(View.GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * status must be non-null. A count of zero or less hides the badge, though its text is still
     * updated.
     */
    public void setKeepBoatStatus(KeepBoatStatus status) {
        badge.setText(String.valueOf(status.active_plans));
        badge.setVisibility(status.active_plans > 0 ? View.VISIBLE : View.GONE);
    }
}
