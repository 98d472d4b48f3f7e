/*
 * Shows one word book's cover, word count and learning progress, and sends the user on to the
 * learning screen. onCreate inflates the layout, wires the views and starts the farm animals'
 * looping animations. It then reads the book id from the launching intent and requests that book's
 * detail. When the response arrives it is stored in the book field, and showBookDetail fills the
 * views from it, so the views depend on that callback having run. Either action button opens
 * WordCard_LearnActivity for the same book and closes this screen.
 */
package com.syridex.wordcard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.file.ScreenUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.AnimationHelper;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxSubscriber;
import com.syridex.wordcard.R;
import com.syridex.wordcard.bean.BookDetail;

public class WordCard_BookDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final int VIEW_MODE_STUDY = 0x01;
    private static final int VIEW_MODE_REVIEW = 0x02;

    private LinearLayout percentLayout;
    private TextView wordNumView, reviewNumView, percentView;
    private ImageView coverView, tractorView, studyButton, reviewButton;

    /**
     * Detail returned by the server. It is null until the request in loadBook delivers it, and
     * showBookDetail reads it without a check.
     */
    private BookDetail book;
    private int bookId;
    private int wordBookIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.wordcard_activity_book_detail);
        initViews();
        // A missing extra defaults to 0, and that value is then sent as the requested id.
        bookId = getIntent().getIntExtra("id", 0);
        wordBookIndex = getIntent().getIntExtra("word_book_index", 0);
        loadBook(bookId);
    }

    private void initViews() {
        percentLayout = (LinearLayout) findView(R.id.ll_percent);
        wordNumView = (TextView) findView(R.id.tv_word_num);
        reviewNumView = (TextView) findView(R.id.tv_review_num);
        percentView = (TextView) findView(R.id.tv_percent);
        coverView = (ImageView) findView(R.id.iv_book_cover);
        tractorView = (ImageView) findView(R.id.iv_tractor);
        studyButton = (ImageView) findView(R.id.btn_study);
        reviewButton = (ImageView) findView(R.id.btn_review);
        findViewById(R.id.btn_back).setOnClickListener(this);
        studyButton.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        SimpleDraweeView sheepView = (SimpleDraweeView) findView(R.id.word_sheep);
        ImageLoader.loadLoopingAnimation(sheepView, R.drawable.happyranch_sheep);
        // Each animal slides horizontally by a distance scaled by the screen size ratio, over its
        // own duration, so the three move out of step: 60, 100 and 50 units over 2000, 4000 and
        // 2400 ms.
        AnimationHelper.slideXOn(0, (int) (60 * ScreenUtils.sizeRatio), 2000, sheepView);

        SimpleDraweeView chickenView1 = (SimpleDraweeView) findView(R.id.word_chicken1);
        ImageLoader.loadLoopingAnimation(chickenView1, R.drawable.happyranch_chicken);
        AnimationHelper.slideXOn(0, (int) (100 * ScreenUtils.sizeRatio), 4000, chickenView1);

        SimpleDraweeView chickenView2 = (SimpleDraweeView) findView(R.id.word_chicken2);
        ImageLoader.loadLoopingAnimation(chickenView2, R.drawable.happyranch_chicken);
        AnimationHelper.slideXOn(0, (int) (50 * ScreenUtils.sizeRatio), 2400, chickenView2);
    }

    private void loadBook(int bookId) {
        // The request is registered through addSubscription with caching off and a single
        // emission. The subscriber shows a loading indicator while it waits.
        addSubscription(ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setCache(false)
                .setEmitOnce(true)
                .setResponseType(new TypeToken<BookDetail>() {
                }.getType())
                .addParams("action", "word_book_index", "id", String.valueOf(bookId))
                .subscribe(new RxSubscriber<BookDetail>() {
                    @Override
                    public void onNext(BookDetail data) {
                        onBookLoaded(data);
                    }

                    public void onBookLoaded(final BookDetail book) {
                        super.onNext(book);
                        // This assigns the activity's field, not the callback parameter of the
                        // same name, before showBookDetail reads it.
                        WordCard_BookDetailActivity.this.book = book;
                        showBookDetail();
                    }
                }.setShowLoading(true)));
    }

    private void showBookDetail() {
        ImageLoader.loadImageUri(book.book.image, coverView);
        wordNumView.setText("单词总数：" + book.book.word_count);
        // learning_type picks which part of the layout is shown: 1 shows the percentage and the
        // study button, and 2 shows the tractor and the review button. Any other value changes no
        // visibility, so only the cover and word count are set.
        if (book.learning_type == 1) {
            percentLayout.setVisibility(View.VISIBLE);
            tractorView.setVisibility(View.INVISIBLE);
            studyButton.setVisibility(View.VISIBLE);
            reviewButton.setVisibility(View.INVISIBLE);
            reviewNumView.setText("已学习：" + book.learning_count);
            // Integer arithmetic truncates: 30 learned of 120 gives 3000 / 120 = 25, so 25%, and 1
            // of 3 gives 100 / 3 = 33. Multiplying before dividing keeps small counts from
            // truncating to 0.
            percentView.setText("已完成：" + book.learning_count * 100 / book.book.word_count + "%");
        } else if (book.learning_type == 2) {
            percentLayout.setVisibility(View.INVISIBLE);
            tractorView.setVisibility(View.VISIBLE);
            studyButton.setVisibility(View.INVISIBLE);
            reviewButton.setVisibility(View.VISIBLE);
            reviewNumView.setText("已复习：" + book.learning_count);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_study || v.getId() == R.id.btn_review) {
            // Study and review lead to the same screen with the same id; no learning mode is
            // passed on.
            AnalyticsEvents.logEvent(this, "island_words_start_learn");
            Intent intent = new Intent(this, WordCard_LearnActivity.class);
            intent.putExtra("id", bookId);
            startActivity(intent);
            // This screen is closed once the learning screen has been started.
            finish();
        }
    }
}
