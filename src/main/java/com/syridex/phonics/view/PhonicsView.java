/*
 * Runs a spelling game for one word. bindWord adds a hidden check icon, one island image per
 * letter, the word picture and one card per letter, then starts an intro after a delay. The intro
 * plays the word audio, fades the cards in, moves them into a shuffled row and lets ViewDragHelper
 * drag them. A card dropped over its home slot counts as a match. When every card matches, or a
 * one-minute reminder fires first, each letter is replayed, then the word, and a DownloadState
 * event is posted. pause drops the Timer, and resume binds the word again.
 */
package com.syridex.phonics.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.file.ScreenUtils;
import com.syridex.core.anim.AnimationListenerAdapter;
import com.syridex.core.anim.SimpleAnimatorListener;
import com.syridex.core.util.AudioPlayer;
import com.syridex.core.util.ImageLoader;
import com.syridex.event.RxBus;
import com.syridex.phonics.R;
import com.syridex.phonics.bean.ScalableSize;
import com.syridex.phonics.bean.WordsData;
import com.syridex.phonics.bean.state.DownloadState;
import com.syridex.phonics.loader.WordListLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PhonicsView extends ViewGroup implements ImageLoader.OnImageReadyListener {

    /**
     * cardWidth also serves as a y coordinate: scattered cards get tops near it, and released
     * cards settle back to it.
     */
    private final int cardWidth = ScreenUtils.dpToPx(236);
    private final int iconSize = ScreenUtils.dpToPx(37);
    private final int cardHeight = ScreenUtils.dpToPx(100);
    private final int cardGap = ScreenUtils.dpToPx(10);
    /**
     * The entries follow the order of islands 1 to 5. getLetterWidth picks one as the distance an
     * island's top sits above rowBottom.
     */
    private final int[] letterSizes = new int[]{ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(17), ScreenUtils.dpToPx(13), ScreenUtils.dpToPx(16), ScreenUtils.dpToPx(31)};
    private final int[] islandResIds = new int[]{R.drawable.phonics_letter_island_1, R.drawable.phonics_letter_island_2,
            R.drawable.phonics_letter_island_3, R.drawable.phonics_letter_island_4};
    /**
     * Used for every letter whose name has three or more characters.
     */
    private final int defaultIslandRes = R.drawable.phonics_letter_island_5;
    /**
     * This is the y value where the bottom edges of the card row and of every home slot lie.
     */
    private final int rowBottom = ScreenUtils.dpToPx(155);
    /**
     * The value is in milliseconds. bindWord waits twice this, 2000 ms, before the intro starts.
     */
    private final int introDelay = 1000;

    private ViewDragHelper dragHelper;
    private AudioPlayer soundPlayer;
    private WordListLoader resourceLoader;
    private WordsData.Word word;
    private boolean paused;

    private List<ImageView> letterViews;
    private List<SimpleDraweeView> cards;
    /**
     * Holds the same cards in random order. It is refilled on every layout pass, and scatterCards
     * reads it.
     */
    private List<SimpleDraweeView> shuffledCards;
    /**
     * Holds five base sizes, one per island drawable, and findIslandSize returns entries from this
     * list.
     */
    private List<ScalableSize> islandSizes;
    private SimpleDraweeView pictureView;
    private ImageView correctIcon;

    /**
     * The timer is null between pause and resume, so code that schedules on it checks for null
     * first.
     */
    private Timer timer;
    private TimerTask idleTask;
    private TimerTask reminderTask;

    /**
     * This factor fits the island row to the view width and is never above 1. It is computed once
     * per bindWord.
     */
    private float scale;
    /**
     * The left edge of the centred row, set in layoutCards and reused by scatterCards.
     */
    private int startX;
    /**
     * Counts the cards dropped on their own slot; the reminder, replay and drag-release code
     * compare it with cards.size().
     */
    private int matchedCount;
    /**
     * Counts the card images that have reported ready; onLayout waits until this reaches
     * cards.size().
     */
    private int loadedCount;

    /**
     * The delayed intro is posted here so that pause can remove it with
     * removeCallbacksAndMessages.
     */
    private Handler handler = new Handler();

    public PhonicsView(Context context) {
        super(context);
        initState();
    }

    public PhonicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public PhonicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    @RequiresApi(api = 21)
    public PhonicsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initState();
    }

    /**
     * Children are measured with this view's own specs. The view takes the offered size in each
     * dimension, or 0 when the spec is UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * AT_MOST and EXACTLY both return the offered size, so the view fills whatever space it is
     * given.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                specSize = 0;
                break;
        }
        return specSize;
    }

    /**
     * Follows the same rule as measureWidth, for height.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                specSize = 0;
                break;
        }
        return specSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lay out only once every card image has been loaded
        if (loadedCount >= cards.size()) {
            // With no cards, loadedCount 0 already meets cards.size() 0, so layout runs at once.
            layoutPicture(l, t, r, b);
            layoutCards(l, t, r, b);
            layoutCorrectIcon(l, t, r, b);
        }
    }

    private void layoutCorrectIcon(int l, int t, int r, int b) {
        if (correctIcon != null) {
            // Pins an iconSize square to the top-right corner, 10dp in from the right and 8dp
            // down.
            int right = r - ScreenUtils.dpToPx(10);
            int top = t + ScreenUtils.dpToPx(8);
            int left = right - iconSize;
            int bottom = top + iconSize;
            correctIcon.layout(left, top, right, bottom);
        }
    }

    private void layoutPicture(int l, int t, int r, int b) {
        if (pictureView != null) {
            int width = pictureView.getMeasuredWidth();
            // Centres the picture horizontally, with its bottom edge 15dp above the bottom of the
            // view.
            int left = (getMeasuredWidth() - width) / 2;
            int bottom = getMeasuredHeight() - ScreenUtils.dpToPx(15);
            int top = bottom - pictureView.getMeasuredHeight();
            int right = left + width;
            pictureView.layout(left, top, right, bottom);
        }
    }

    private void layoutCards(int l, int t, int r, int b) {
        int totalWidth, left, top, right, bottom, actualWidth, actualHeight;
        if (letterViews != null) {
            totalWidth = 0;
            for (SimpleDraweeView mCard : cards) {
                totalWidth += mCard.getMeasuredWidth();
            }
            shuffledCards.clear();

            // Centres the card row. For example, a 1000px width, three 200px cards and a 20px
            // cardGap give left = (1000 - 600 - 40) / 2 + l = 180 + l.
            left = startX = (getMeasuredWidth() - totalWidth - cardGap * (letterViews.size() - 1)) / 2 + l;
            for (int i = 0, s = cards.size(); i < s; i++) {
                SimpleDraweeView card = cards.get(i);
                actualWidth = card.getMeasuredWidth();
                actualHeight = card.getMeasuredHeight();
                right = left + actualWidth;
                top = rowBottom - actualHeight;
                card.layout(left, top, right, rowBottom);
                // The home slot of the card is kept as its tag
                card.setTag(new Rect(left, top, right, rowBottom));
                // This is the letter's index in word.abcs, used to look up its audio when the card
                // is grabbed or snapped home.
                card.setTag(R.string.phonics_key_index, i);

                ImageView letter = letterViews.get(i);
                actualWidth = letter.getMeasuredWidth();
                // Centres the island under its card. left is moved into the card here and reset to
                // right + cardGap at the end of the loop.
                left += (card.getMeasuredWidth() - actualWidth) / 2;
                // The island's top sits the offset from getLetterWidth above rowBottom. Cards are
                // added after islands, so that strip of the island is drawn behind the card.
                top = rowBottom - getLetterWidth((int) letter.getTag());
                int r1 = left + actualWidth;
                int b1 = top + letter.getMeasuredHeight();
                letter.layout(left, top, r1, b1);
                // The list is rebuilt on every layout pass, so each relayout produces a new
                // shuffle.
                shuffledCards.add(card);
                left = right + cardGap;
            }
            Collections.shuffle(shuffledCards);
            // Keep the first card from landing in the first slot again
            if (shuffledCards.size() > 1) {
                SimpleDraweeView card = shuffledCards.get(0);
                if (card.equals(cards.get(0))) {
                    Collections.swap(shuffledCards, 0, 1);
                }
            }
        }
    }

    /**
     * Maps an island drawable to its entry in letterSizes; any other id falls back to the first
     * entry.
     */
    private int getLetterWidth(int resId) {
        int width = letterSizes[0];
        if (R.drawable.phonics_letter_island_2 == resId) {
            width = letterSizes[1];

        } else if (R.drawable.phonics_letter_island_3 == resId) {
            width = letterSizes[2];

        } else if (R.drawable.phonics_letter_island_4 == resId) {
            width = letterSizes[3];

        } else if (R.drawable.phonics_letter_island_5 == resId) {
            width = letterSizes[4];
        }
        return width;
    }

    private void initState() {
        letterViews = new ArrayList<>();
        cards = new ArrayList<>();
        shuffledCards = new ArrayList<>();
        // A sensitivity of 1 keeps ViewDragHelper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        timer = new Timer();
        soundPlayer = new AudioPlayer();
        initIslandSizes();
    }

    private void initIslandSizes() {
        islandSizes = new ArrayList<>();
        // These sizes follow the order of islandResIds, followed by the default island, matching
        // the indexes in findIslandSize.
        islandSizes.add(new ScalableSize(ScreenUtils.dpToPx(36), ScreenUtils.dpToPx(25)));
        islandSizes.add(new ScalableSize(ScreenUtils.dpToPx(70), ScreenUtils.dpToPx(55)));
        islandSizes.add(new ScalableSize(ScreenUtils.dpToPx(40), ScreenUtils.dpToPx(24)));
        islandSizes.add(new ScalableSize(ScreenUtils.dpToPx(70), ScreenUtils.dpToPx(46)));
        islandSizes.add(new ScalableSize(ScreenUtils.dpToPx(136), ScreenUtils.dpToPx(77)));
    }

    private ImageView createCorrectIcon() {
        ImageView img = new ImageView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(iconSize, iconSize);
        img.setLayoutParams(lp);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setImageResource(R.drawable.phonics_ic_correct);
        return img;
    }

    /**
     * Rebuilds every child for the given word; a null word is ignored and the current board stays.
     * Children are added in the order check icon, islands, picture, cards, so cards draw on top.
     * computeScale reads getMeasuredWidth, so the scale depends on the view having been measured
     * first.
     */
    public void bindWord(WordListLoader resourceLoader, WordsData.Word word) {
        if (word == null) return;
        this.resourceLoader = resourceLoader;
        this.word = word;
        letterViews.clear();
        cards.clear();
        // Resets both counters so that onLayout waits for the new card images and matching starts
        // over.
        matchedCount = loadedCount = 0;
        removeAllViews();
        scale = computeScale();
        correctIcon = createCorrectIcon();
        addView(correctIcon);
        correctIcon.setVisibility(GONE);
        for (int i = 0, count = word.abcs.length; i < count; i++) {
            int resId = pickIslandRes(i, resourceLoader.letterById(word.abcs[i]).name.length());
            ImageView letter = createLetterView(resId);
            letterViews.add(letter);
            addView(letter);
        }
        pictureView = createPicture(resourceLoader.wordImagePath(word.id));
        addView(pictureView);
        for (int i = 0, count = word.abcs.length; i < count; i++) {
            SimpleDraweeView card = createCard(resourceLoader.letterImagePath(word.abcs[i]));
            cards.add(card);
            addView(card);
        }
        // The intro is posted on the handler, not the Timer, so pause can cancel it before it
        // runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startIntro();
            }
        }, introDelay * 2);
    }

    private int pickIslandRes(int position, int wordLength) {
        // Names shorter than three characters cycle through the four small islands: positions 0 to
        // 3 use islands 1 to 4, and position 4 wraps back to island 1. Longer names use the fifth
        // island.
        return wordLength < 3 ? islandResIds[position % 4] : defaultIslandRes;
    }

    /**
     * tryCaptureView checks this flag, so no card can be dragged until the scatter animation ends.
     */
    private void enableCardDrag() {
        for (SimpleDraweeView card : cards) {
            card.setTag(R.string.phonics_key_capture, true);
        }
    }

    private float computeScale() {
        float rtScale;
        int totalWidth = 0;
        for (int i = 0, count = word.abcs.length; i < count; i++) {
            int resId = pickIslandRes(i, resourceLoader.letterById(word.abcs[i]).name.length());
            totalWidth += findIslandSize(resId).width;
        }
        // For example, a 720px width, islands totalling 800px, three letters and a 20px gap give
        // 720 / (800 + 40), about 0.857. Values above 1 are clamped, so islands never grow.
        rtScale = getMeasuredWidth() / (float) (totalWidth + cardGap * (word.abcs.length - 1));
        rtScale = rtScale > 1 ? 1 : rtScale;
        return rtScale;
    }

    private SimpleDraweeView createPicture(String url) {
        SimpleDraweeView target = new SimpleDraweeView(getContext());
        target.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        target.setBackgroundResource(R.drawable.phonics_bg_bubble);
        int pad = ScreenUtils.dpToPx(10);
        target.setPadding(pad, pad, pad, pad);
        int dimen = ScreenUtils.dpToPx(150);
        LayoutParams lp = new LayoutParams(dimen, dimen);
        target.setLayoutParams(lp);
        ImageLoader.loadFrescoImage("file://", url, target);
        return target;
    }

    private SimpleDraweeView createCard(String url) {
        SimpleDraweeView target = new SimpleDraweeView(getContext());
        LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (cardHeight * scale));
        target.setLayoutParams(lp);
        // Passing this as the callback makes each loaded card image raise loadedCount through
        // onImageReady.
        ImageLoader.loadFrescoImageWithCallback("file://", url, target, this);
        return target;
    }

    private ImageView createLetterView(int resId) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(resId);
        ScalableSize size = findIslandSize(resId);
        // The size is scaled before its width and height are read for the layout params.
        size.scale(scale);
        LayoutParams lp = new LayoutParams(size.width, size.height);
        iv.setLayoutParams(lp);
        // The tag holds the drawable id, so layoutCards can pick the matching offset from
        // getLetterWidth.
        iv.setTag(resId);
        return iv;
    }

    /**
     * Returns null for any other id; the callers only pass ids that come from pickIslandRes.
     */
    private ScalableSize findIslandSize(int resId) {
        ScalableSize size = null;
        if (R.drawable.phonics_letter_island_1 == resId) {
            size = islandSizes.get(0);

        } else if (R.drawable.phonics_letter_island_2 == resId) {
            size = islandSizes.get(1);

        } else if (R.drawable.phonics_letter_island_3 == resId) {
            size = islandSizes.get(2);

        } else if (R.drawable.phonics_letter_island_4 == resId) {
            size = islandSizes.get(3);

        } else if (R.drawable.phonics_letter_island_5 == resId) {
            size = islandSizes.get(4);
        }
        return size;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On up or cancel, any drag is dropped and the event passes on to children; otherwise the
        // helper decides whether to intercept.
        final int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragHelper.cancel();
            return false;
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps this view as the receiver of the rest of the gesture, so the helper
        // sees every move.
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void onImageReady() {
        loadedCount += 1;
    }

    private void pulseView(View target) {
        // The view grows to 110% and back every 200 ms until its animation is cleared or replaced,
        // as happens when the card is released.
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, 0.5f, 0.5f);
        scaleAnim.setDuration(200);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        target.startAnimation(scaleAnim);
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing while settleCapturedViewAt is still moving a released card.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    private void animateLetterIn(View sdvLetter) {
        // Both this method and animateLetterOut play the letter's long audio, found through the
        // card's index tag.
        soundPlayer.playUrl(resourceLoader.letterLongAudioPath(word.abcs[(int) sdvLetter.getTag(R.string.phonics_key_index)]));
        Animation showLetterAnim = createBounceAnimation(1000);
        sdvLetter.startAnimation(showLetterAnim);
    }

    private void animateLetterOut(View sdvLetter) {
        soundPlayer.playUrl(resourceLoader.letterLongAudioPath(word.abcs[(int) sdvLetter.getTag(R.string.phonics_key_index)]));
        Animation showLetterAnim = createScaleAnimation(1000);
        sdvLetter.startAnimation(showLetterAnim);
    }

    /**
     * Scheduling on a cancelled timer throws IllegalStateException; this method lets that call
     * fail quietly instead.
     */
    private static void scheduleSafely(Timer t, TimerTask task, long delay) {
        try {
            t.schedule(task, delay);
        } catch (IllegalStateException e) {
            // The timer was cancelled by pause(), and resume() binds the word again.
        }
    }

    /**
     * Replays every letter and then the word 1.5 s after the last card is matched.
     */
    private void scheduleReminder() {
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    playAllLetters(true);
                }
            }, 1500);
        }
    }

    /**
     * Schedules one task per letter. Each starts after the durations of the letters before it,
     * with 1000 ms used when a duration is not positive. For example, durations 800, -1 and 600
     * give start times of 0, 800 and 1800 ms, and the word plays at 2400 ms. onLocal is passed
     * through to the posted DownloadState.
     */
    private void playAllLetters(final boolean onLocal) {
        // The tasks are scheduled on this local reference, so a later pause that nulls the field
        // does not affect this loop.
        final Timer t = timer;
        if (t != null) {
            long offset = 0;
            for (int i = 0, s = cards.size(); i < s; i++) {
                final int index = i;
                final String path = resourceLoader.letterLongAudioPath(word.abcs[i]);
                final int duration = soundPlayer.getUrlDuration(path);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the Timer thread, so the animation is started through
                        // runOnUiThread.
                        soundPlayer.playUrl(path);
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bounce lasts as long as the letter's audio.
                                cards.get(index).startAnimation(createBounceAnimation(duration));
                            }
                        });
                    }
                };
                scheduleSafely(t, task, offset);
                offset += duration > 0 ? duration : 1000;
            }
            // After every letter, play the whole word
            scheduleSafely(t, new TimerTask() {
                @Override
                public void run() {
                    soundPlayer.playUrl(resourceLoader.wordAudioPath(word.id));
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The duration is read after playUrl for the word audio, and the same
                            // value times the card animation and goes into the posted event.
                            int duration = soundPlayer.getDuration();
                            startCardsAnimation(duration);
                            pictureView.setVisibility(VISIBLE);
                            correctIcon.setVisibility(VISIBLE);
                            RxBus.getInstance().post(new DownloadState(onLocal, duration, word.id));
                        }
                    });
                }
            }, offset);
        }
    }

	private void startIntro() {
        // The fade-in lasts the length of the word audio plus 500 ms.
        soundPlayer.playUrl(resourceLoader.wordAudioPath(word.id));
        // Every card shares this one Animation instance, so a single listener marks the end for
        // all of them.
        final Animation letterAnim = startCardsAnimation(soundPlayer.getDuration() + 500);
        letterAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                pictureView.setVisibility(GONE);
                scatterCards();
                reminderTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The reminder runs only if some card is still unmatched.
                        if (matchedCount != cards.size()) playReminder();
                    }
                };
                idleTask = new TimerTask() {
                    @Override
                    public void run() {
                        soundPlayer.playCountdownAndGetDuration(getContext());
                    }
                };
                if (timer != null) {
                    // The countdown sound ends just as the one-minute reminder starts
                    timer.schedule(idleTask, 1000 * 60 - soundPlayer.getCountdownDuration(getContext()) - 1);
                    timer.schedule(reminderTask, 1000 * 60);
                }
            }
        });
	}

    private void playReminder() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Puts every card back in its home rect with dragging disabled, and stops any drag
                // in progress.
                resetCards();
                if (dragHelper.getCapturedView() != null) dragHelper.cancel();
                pictureView.setVisibility(VISIBLE);
            }
        });
        // This runs on the Timer thread and schedules the replay on the same timer.
        playAllLetters(false);
    }

    private void resetCards() {
        for (SimpleDraweeView card : cards) {
            // This is the home Rect stored by layoutCards.
            Rect posRect = (Rect) card.getTag();
            card.setTag(R.string.phonics_key_capture, false);
            card.layout(posRect.left, posRect.top, posRect.right, posRect.bottom);
        }
    }

    private void scatterCards() {
        Random random = new Random();
        // Places cards left to right in shuffled order from startX. Each top is random, between
        // cardWidth - 49 and cardWidth + 50.
        int left = startX, t, right, bottom, actualWidth, actualHeight;
        Animator am = null;
        for (int i = 0, s = shuffledCards.size(); i < s; i++) {
            SimpleDraweeView card = shuffledCards.get(i);
            actualWidth = card.getMeasuredWidth();
            actualHeight = card.getMeasuredHeight();
            right = left + actualWidth;
            t = cardWidth - (random.nextInt(100) - 50);
            final int top = t;
            bottom = actualHeight + top;
            am = animateTo(card, new Rect(left, top, right, bottom), 1000);
            left = right + cardGap;
        }
        // Only the last animator gets the listener. Every card uses the same 1000 ms duration, so
        // dragging is enabled once they have all landed.
        if (am != null) {
            am.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    enableCardDrag();
                }
            });
        }

    }

    /**
     * Moves the view by calling layout on every frame rather than by translation, so getLeft and
     * getTop follow it. The drag helper and the release check read those values. The two axes
     * animate together, and each update keeps the other axis's current value.
     */
    private Animator animateTo(final View view, Rect rect, int duration) {
        final int width = view.getMeasuredWidth();
        final int height = view.getMeasuredHeight();
        ValueAnimator animatorHor = ValueAnimator.ofInt(view.getLeft(), rect.left);
        animatorHor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int left = (Integer) animation.getAnimatedValue();
                view.layout(left, view.getTop(), left + width, view.getBottom());
            }
        });
        ValueAnimator animatorVer = ValueAnimator.ofInt(view.getTop(), rect.top);
        animatorVer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int top = (Integer) animation.getAnimatedValue();
                view.layout(view.getLeft(), top, view.getRight(), top + height);
            }
        });
        AnimatorSet as = new AnimatorSet();
        as.play(animatorHor).with(animatorVer);
        as.setDuration(duration);
        as.setInterpolator(new AccelerateDecelerateInterpolator());
        as.start();
        return as;
    }

    /**
     * One shared instance runs on every card, so they stay in step and share one end callback.
     */
    private Animation startCardsAnimation(int duration) {
        Animation letterAnim = createBounceAnimation(duration);
        for (SimpleDraweeView card : cards) {
            card.startAnimation(letterAnim);
        }
        return letterAnim;
    }

    private Animation createBounceAnimation(int duration) {
        // Shrinks the view from 115% to 100% around its centre while it fades in from transparent.
        ScaleAnimation scaleAnim = new ScaleAnimation(1.15f, 1f, 1.15f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        AnimationSet letterAnim = new AnimationSet(true);
        letterAnim.setInterpolator(new AccelerateInterpolator());
        // A negative duration, such as an unknown audio length, falls back to 1000 ms; zero is
        // kept.
        letterAnim.setDuration(duration < 0 ? 1000 : duration);
        letterAnim.addAnimation(scaleAnim);
        letterAnim.addAnimation(alphaAnim);
        return letterAnim;
    }

    /**
     * Does the same shrink as createBounceAnimation, without the fade.
     */
    private Animation createScaleAnimation(int duration) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.15f, 1f, 1.15f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnim.setDuration(duration < 0 ? 1000 : duration);
        return scaleAnim;
    }

    /**
     * Stops every timer task and the pending intro. The timer stays null until resume.
     */
    public void pause() {
        paused = true;
        timer.cancel();
        timer.purge();
        timer = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void resume() {
        // Only acts after a pause. It binds the same word again, which rebuilds the board and
        // restarts the intro from the start.
        if (paused) {
            paused = false;
            timer = new Timer();
            bindWord(resourceLoader, word);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only cards whose capture flag is true can be grabbed. The flag is set after the
            // scatter and cleared on a match or reset.
            Object tag = child.getTag(R.string.phonics_key_capture);
            return cards != null && tag != null && (cards.contains(child) && (boolean) tag);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the card inside the view, respecting the left padding but not the right.
            final int leftBound = getPaddingLeft();
            final int rightBound = getWidth() - child.getWidth();
            return Math.min(Math.max(left, leftBound), rightBound);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the card inside the view, respecting the top padding but not the bottom.
            final int topBound = getPaddingTop();
            final int bottomBound = getHeight() - child.getHeight();
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {}

        /**
         * On grab, plays the letter's short audio and starts the pulse.
         */
        @Override
        public void onViewCaptured(final View view, int pointerId) {
            soundPlayer.playUrl(resourceLoader.letterAudioPath(word.abcs[(int) view.getTag(R.string.phonics_key_index)]));
            pulseView(view);
        }

        @Override
        public void onViewReleased(final View releasedView, float xvel, float yvel) {
            // This is the card's home slot, stored by layoutCards.
            Rect targetRect = (Rect) releasedView.getTag();

            int actualLeft = releasedView.getLeft();
            int actualTop = releasedView.getTop();

            // Dropped over its own slot: snap in place and count it as matched
            if (targetRect.intersects(actualLeft, actualTop, actualLeft + releasedView.getMeasuredWidth(),
                    actualTop + releasedView.getMeasuredHeight())) {
                // Clears the pulse so the 200 ms snap animation shows, then plays the letter's
                // long audio.
                releasedView.clearAnimation();
                dragHelper.cancel();
                soundPlayer.stop();
                animateTo(releasedView, targetRect, 200).addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateLetterOut(releasedView);
                    }
                });
                releasedView.setTag(R.string.phonics_key_capture, false);
                // When the last card matches, the replay is scheduled, and the pending countdown
                // and reminder are cancelled.
                matchedCount += 1;
                if (matchedCount == cards.size()) {
                    scheduleReminder();
                    idleTask.cancel();
                    reminderTask.cancel();
                }
            } else if (cards.contains(releasedView)) {
                // Unmatched cards still have their capture flag set. They settle at their current
                // x with their top at cardWidth, driven by computeScroll.
                boolean empty = (boolean) releasedView.getTag(R.string.phonics_key_capture);
                if (empty) {
                    releasedView.clearAnimation();
                    soundPlayer.stop();
                    dragHelper.settleCapturedViewAt(releasedView.getLeft(), cardWidth);
                    invalidate();
                }
            }
        }
    }
}
