/*
 * A page tile that inflates a layout holding a cover view and an image view, then shows a decoded
 * book page's image in that image view.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syridex.core.util.ImageLoader;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.DecodeBook;

public class PageView extends RelativeLayout {

    private View coverView;

    private ImageView contentView;

    private DecodeBook.Page page;

    public PageView(Context context) {
        super(context);
        initViews(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates with getContext(), which is the same context the constructor passed in.
        inflate(getContext(), R.layout.pb_ui_page_view, this);
        coverView = findViewById(R.id.cover);
        contentView = (ImageView) findViewById(R.id.iv_content);
    }

    /**
     * Keeps the page and starts loading its page_image into the content view; the cover view is
     * never changed here.
     */
    public void setPage(DecodeBook.Page page) {
        this.page = page;
        ImageLoader.loadImageUri(page.page_image, contentView);
    }


}
