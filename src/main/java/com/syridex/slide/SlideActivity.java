/*
 * Wraps the layout that a subclass passes to setContentView in a swipe-to-close frame, and moves a
 * preview view behind it in parallax while the page is dragged. SlidingLayout reports drag
 * progress to onSlide, and a full drag finishes the activity with no exit animation. Resume and
 * pause are also reported to MobclickAgent.
 */
package com.syridex.slide;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.syridex.core.R2;
import com.umeng.analytics.MobclickAgent;

/**
 * 可以侧滑activity
 */
public class SlideActivity extends Activity implements SlidingLayout.SlidingListener{
    private SlidingLayout slidingLayout;
    private float maxOffset;
    private View slidePreview;

    @Override
    public void setContentView(int layoutResID) {
        // The sliding frame becomes the real content view, and the caller's layout is only
        // inflated into its content_view below.
        super.setContentView(R2.layout.slide_layout);

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        LayoutInflater inflater = LayoutInflater.from(this);

        // The preview starts one third of the screen width to the left, for example -360 px on a
        // 1080 px wide screen.
        maxOffset = -outMetrics.widthPixels * 0.33333333f;

        slidePreview = findViewById(R2.id.iv_preview);
        FrameLayout mainContent = (FrameLayout) findViewById(R2.id.content_view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT,
                Gravity.BOTTOM
        );
        params.setMargins(0, 0, 0, 0);
        View res = inflater.inflate(layoutResID, null);
        mainContent.addView(res, params);


        slidingLayout = (SlidingLayout) findViewById(R2.id.slide_layout);
        slidingLayout.setShadowResource(R2.drawable.sliding_back_shadow);
        slidingLayout.setSlidingListener(this);
        slidingLayout.setEdgeSize(outMetrics.widthPixels);
    }
    @Override
    public void finish() {
        super.finish();
        // Only setContentView(int) sets slidingLayout, so it is still null if that overload was
        // never called.
        if (slidingLayout != null) {
            slidingLayout.onFinish();
        }

    }

    @Override
    public void onSlide(View panel, float slideOffset) {
        if (slideOffset <= 0) {
            return;
        }
        if (slideOffset < 1) {
            // Moves the preview from maxOffset toward 0 as the drag grows; at offset 0.5 on a 1080
            // px screen it sits at -180 px.
            slidePreview.setTranslationX(maxOffset * (1 - slideOffset));
        } else {
            slidePreview.setTranslationX(0);
            finish();
            overridePendingTransition (0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
