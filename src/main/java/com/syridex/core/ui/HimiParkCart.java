/*
 * A decorative view that inflates the ui_himipark_cart layout and starts two looping animations
 * from raw resources, one in the cart drawee and one in the buffoon drawee. Every constructor
 * calls initViews, so the animations start whether the view comes from XML or from code.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.R2;
import com.syridex.core.util.ImageLoader;

public class HimiParkCart extends RelativeLayout {
    public HimiParkCart(Context context) {
        super(context);
        initViews(context);
    }

    public HimiParkCart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HimiParkCart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * RelativeLayout's four-argument constructor exists only from API 21, so this one is limited
     * to that level.
     */
    @RequiresApi(api = 21)
    public HimiParkCart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout's views directly to this RelativeLayout, so
        // the two findViewById lookups below search inside it.
        inflate(context, R2.layout.ui_himipark_cart, this);
        SimpleDraweeView imageCart = (SimpleDraweeView) findViewById(R2.id.himipark_cart);
        ImageLoader.loadLoopingAnimation(imageCart, R2.raw.himipark_cart);
        SimpleDraweeView imageBuffoon = (SimpleDraweeView) findViewById(R2.id.himipark_buffoon);
        ImageLoader.loadLoopingAnimation(imageBuffoon, R2.raw.himipark_buffoon);
    }
}
