/*
 * Panel that shows the cover, title and author of one JZBook and turns button clicks into
 * MenuListener calls carrying the book id. setBookData stores the book and sets the selected state
 * of the talk and play buttons from its enable_read and enable_play flags. setReadEnabled and
 * setPlayEnabled later set those flags and states to true. It consumes all touches, so nothing
 * underneath reacts.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.core.ui.HimiImageView;
import com.syridex.core.util.ImageLoader;
import com.syridex.picbook.R;
import com.syridex.picbook.bean.JZBooks;

public class BookMenuUi extends RelativeLayout implements View.OnClickListener {

    private HimiImageView coverImage;

    private TextView titleText;
    private TextView authorText;

    private ImageView talkButton;
    private ImageView readButton;
    private ImageView playButton;

    private MenuListener menuListener;

    /**
     * Held by reference: the enable setters write into this same object, so the caller that passed
     * it in sees the change.
     */
    JZBooks.JZBook book;

    public BookMenuUi(Context context) {
        super(context);
        initViews(context);
    }

    public BookMenuUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BookMenuUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.pb_ui_book_menu, this);

        readButton = (ImageView) findViewById(R.id.btn_read);
        talkButton = (ImageView) findViewById(R.id.btn_talk);
        playButton = (ImageView) findViewById(R.id.btn_play);

        authorText = (TextView) findViewById(R.id.tv_book_author);
        titleText = (TextView) findViewById(R.id.tv_book_name);

        coverImage = (HimiImageView) findViewById(R.id.iv_book_cover);

        findViewById(R.id.btn_close).setOnClickListener(this);
        readButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // Lets child views draw outside this layout's bounds instead of being cut off.
        setClipChildren(false);
    }

    public void setBookData(JZBooks.JZBook book) {
        this.book = book;
        ImageLoader.loadImageUri(book.cover, coverImage);
        authorText.setText(book.author);
        titleText.setText(book.title);
        updateButtons();
    }

    /**
     * The talk button mirrors enable_read and the play button mirrors enable_play; the read button
     * has no selected state. Without a book, nothing changes.
     */
    private void updateButtons() {
        if (book != null) {
            playButton.setSelected(book.enable_play);
            talkButton.setSelected(book.enable_read);
        }
    }

    /**
     * The button turns selected even when no book is set; only the flag write needs a book.
     */
    public void setReadEnabled() {
        talkButton.setSelected(true);
        if (book != null) {
            book.enable_read = true;
        }
    }

    public void setPlayEnabled() {
        playButton.setSelected(true);
        if (book != null) {
            book.enable_play = true;
        }
    }

    /**
     * Clicks do nothing until a listener is set. Close always reaches unsubscribeEvents; the other
     * three buttons need a book and pass its id.
     */
    @Override
    public void onClick(View v) {
        if (null != menuListener) {
            int id = v.getId();
            if (id == R.id.btn_close) {
                menuListener.unsubscribeEvents();
            } else if (id == R.id.btn_read) {
                if (book != null)
                    menuListener.onReadClick(book.id);
            } else if (id == R.id.btn_talk) {
                if (book != null)
                    menuListener.onTalkClick(book.id);
            } else if (id == R.id.btn_play) {
                if (book != null)
                    menuListener.onPlayClick(book.id);
            }
        }
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface MenuListener {
        void onReadClick(String bookId);

        void onTalkClick(String bookId);

        void onPlayClick(String bookId);

        void unsubscribeEvents();
    }
}
