/*
 * Adds nothing to Fresco's SimpleDraweeView. It only forwards the four constructors, so the view
 * can be used under this name in layouts and code.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class HimiImageView extends SimpleDraweeView {

    /**
     * For views built in code that are given a ready-made GenericDraweeHierarchy.
     */
    public HimiImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public HimiImageView(Context context) {
        super(context);
    }

    public HimiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HimiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
