/*
 * A memory-game card that shows one word, either as text or as an image loaded from the game
 * cache, with the back face drawn in animImage. bind sets the content and picks the face from the
 * word's stored state: 0 face down, 1 revealed, 2 removed. flipToFront, flipToBack and
 * playDisappear animate between these states and write the new state into the word only when their
 * animation ends. While any of them runs, getState reports 10000 instead of the word state.
 */
package com.syridex.games.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.file.ResourceUtils;
import com.syridex.core.HimiApplication;
import com.syridex.event.RxBus;
import com.syridex.games.GameResources;
import com.syridex.games.bean.Games;
import com.syridex.games.download.GameCacheManager;
import com.syridex.games.event.CardFlipDoneEvent;
import com.syridex.games.event.CardRevealEvent;

import java.util.Random;

public class CardView extends RelativeLayout {

    /**
     * The bound word object; setState on it is the card's lasting state, so any other holder of
     * the same object sees the change.
     */
    public Games.GameBean.WordsBean word;

    //正面图像
    private ImageView frontImage;
    //单词图像
    private SimpleDraweeView wordImage;
    //动画卡牌
    private ImageView animImage;
    //文本
    private TextView wordText;

    //消失
    private ImageView disappearImage;

    //正在动画中
    private boolean flipping;

    public CardView(Context context) {
        super(context);
        initViews(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    private void initViews(Context context, AttributeSet attrs) {
        // 加载布局
        inflate(context, GameResources.layout.game_cardview, this);
        //正面图像
        frontImage = (ImageView) findViewById(GameResources.id.game_card_img);
        //单词图像
        wordImage = (SimpleDraweeView) findViewById(GameResources.id.game_word_img);
        //文本
        wordText = (TextView) findViewById(GameResources.id.game_word_text);
        //卡片消失
        disappearImage = (ImageView) findViewById(GameResources.id.game_card_disapear);
        //动画卡牌
        animImage = (ImageView) findViewById(GameResources.id.game_card_anim);
    }

    public void startCardAnimation(){
        Animation animation = AnimationUtils.loadAnimation(HimiApplication.instance, GameResources.anim.anim_card_alpha);
	    // Each call picks at random between no delay and a 2000 ms delay, so on average half the
	    // cards start two seconds later.
	    boolean fast = new Random().nextBoolean();
	    int startOffset = fast ? 2000 : 0;
	    // setAnimation attaches the animation without starting it at once, so the start offset set
	    // on the next line still takes effect.
	    animImage.setAnimation(animation);
	    animation.setStartOffset(startOffset);
    }

    public void bind(int gameId, Games.GameBean.WordsBean word) {
        this.word = word;
        //文本
        if ("text".equals(word.getType())) {
            wordText.setText(word.getWord());
        } else {
            // This is the same path GameDownloader saves to, so the image shows only after that
            // download has finished; text words need no file.
            String filePath = "file://" + GameCacheManager.getInstance().getFilePath(gameId, word.getRes().getImage());
            wordImage.setImageURI(Uri.parse(filePath));
        }
        //清理下动画卡牌
        clearBackground();
        //根据状态不同
        switch (word.getState()) {
            case 0://未翻开
                showCardBack();
                hideFront();
                break;
            case 1://已翻开
                showFront();
                // A revealed card is shown rotated 180 degrees on Y, and CardRevealEvent tells
                // listeners it is already open.
                setRotationY(180);
                RxBus.getInstance().post(new CardRevealEvent(this));
                break;
            case 2://已消失
                // A removed card is made invisible at once, with no animation.
                hideCard();
                break;
            default:
                break;
        }
        //开始动画
        startCardAnimation();
    }

    private void showCardBack() {
        animImage.setImageResource(GameResources.drawable.game_card_back_2);
    }

    private void clearBackground() {
        animImage.setImageDrawable(new ColorDrawable(ResourceUtils.getColor(GameResources.color.transparent)));
    }

    public void flipToFront() {
    	// Set before the animators start, so getState returns 10000 for the whole flip; the word's
    	// state stays 0 until the second half ends.
    	flipping = true;
        final AnimatorSet set = new AnimatorSet();
        Animator flipleft = AnimatorInflater.loadAnimator(getContext(), GameResources.animator.card_flip_right_out);
        Animator flipright = AnimatorInflater.loadAnimator(getContext(), GameResources.animator.card_flip_right_in);

        set.play(flipleft).before(flipright);
        flipleft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The front content is swapped in between the two halves of the flip.
                showFront();
            }
        });
        flipright.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The event is posted before the state becomes 1 and before flipping clears. Any
                // code the post runs at once still sees getState return 10000.
                RxBus.getInstance().post(new CardFlipDoneEvent());
                word.setState(1);
                flipping = false;
            }
        });
        // setTarget on the set gives both animators this card as their target.
        set.setTarget(this);
        set.start();
    }

    private void showFront() {
        frontImage.setImageResource(GameResources.drawable.game_card_front);
        clearBackground();
        if ("text".equals(word.getType())){
            wordText.setVisibility(View.VISIBLE);
        }else{
            wordImage.setVisibility(View.VISIBLE);
        }
    }

    public void flipToBack() {
    	flipping = true;
        final AnimatorSet set = new AnimatorSet();
        Animator flipleft = AnimatorInflater.loadAnimator(getContext(), GameResources.animator.card_flip_left_out);
        Animator flipright = AnimatorInflater.loadAnimator(getContext(), GameResources.animator.card_flip_left_in);

        set.play(flipleft).before(flipright);
        flipleft.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Between the halves, the front frame takes a back drawable and the word is
                // hidden, the reverse of showFront.
                frontImage.setImageResource(GameResources.drawable.game_card_back_1);
                showCardBack();
                hideFront();
            }
        });
        flipright.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                word.setState(0);
                flipping = false;
            }
        });
        set.setTarget(this);
        set.start();
    }

    private void hideFront() {
        if ("text".equals(word.getType())){
            wordText.setVisibility(View.GONE);
        }else{
            wordImage.setVisibility(View.GONE);
        }
    }

    public void playDisappear() {
    	// The effect is a frame-animation drawable with no end callback, so the final hide is
    	// timed by a fixed 150 ms delay. The cast requires that drawable to be an
    	// AnimationDrawable.
    	flipping = true;
        disappearImage.setVisibility(View.VISIBLE);
        ((AnimationDrawable) disappearImage.getDrawable()).start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCard();
                word.setState(2);
                flipping = false;
            }
        }, 150);
    }

    private void hideCard() {
        disappearImage.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE keeps the card's space in its parent, so the other cards do
        // not move.
        this.setVisibility(View.INVISIBLE);
    }

    public Games.GameBean.WordsBean getWordData() {
        return word;
    }

	//动画中返回10000
	public int getState() {
		// 10000 lies outside the stored states 0 to 2 and marks a card that is mid-animation.
		return flipping ? 10000 : word.getState();
	}
}
