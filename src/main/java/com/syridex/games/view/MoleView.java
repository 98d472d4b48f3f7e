/*
 * One hole of the mole game. showMole raises a mole carrying a word, keeps it up for moleShowTime
 * ms, then lowers it; hitMole judges a tap against the shown word. state goes from IDLE to BUSY
 * during the rise, UP once risen, HIT after a tap, BUSY again while sinking, then back to IDLE.
 * MoleUpEvent and MoleHideEvent are posted at the ends of the rise and the sink. One hideRunnable
 * ends both the timed stay and a hit, so rescheduling it is how a hit shortens the stay.
 */
package com.syridex.games.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.core.anim.AnimationListenerAdapter;
import com.syridex.games.GameResources;
import com.syridex.games.bean.Games;
import com.syridex.games.event.MoleHideEvent;
import com.syridex.games.event.MoleUpEvent;
import com.syridex.event.RxBus;

public class MoleView extends RelativeLayout {

	public static final int STATE_IDLE = 1;
	public static final int STATE_UP = 2;
	public static final int STATE_BUSY = 3;
	public static final int STATE_HIT = 4;
	//地鼠状态
	private int state;
	//地鼠保持时间
	private int moleShowTime = 3000;
	
	private View moleLayout;

	//布局
	private ImageView moleImage;
	private ImageView rollingImage;
	private TextView moleWord;
	//灯
	private View moleLight;

	/**
	 * Set by each showMole call and read when the rise animation ends.
	 */
	private boolean autoLight;
	/**
	 * Sent in MoleHideEvent; it stays 0 unless setIndex is called.
	 */
	private int index;
	
	private Games.GameBean.WordsBean currentWord;

	/**
	 * Kept in a field so hitMole can remove the pending timed hide and post it again with a
	 * shorter delay.
	 */
	private Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			hideMole();
		}
	};

	public MoleView(Context context) {
		super(context);
		initViews();
	}

	public MoleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MoleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), GameResources.layout.game_moleview, this);

		state = STATE_IDLE;

		moleLayout = findViewById(GameResources.id.mole_layout);
		//灯光
		moleLight = findViewById(GameResources.id.mole_light);
		//动物
		moleImage = (ImageView) findViewById(GameResources.id.mole_img);
		//单词
		moleWord = (TextView) findViewById(GameResources.id.mole_word);
		//动画
		rollingImage = (ImageView) findViewById(GameResources.id.mole_rolling);
	}

	public void setMoleShowTime(int time) {
		moleShowTime = time;
	}

	/**
	 * The state is not changed here; the rise animation's listener sets BUSY when the rise starts.
	 */
	public void showMole(Games.GameBean.WordsBean word, boolean autoLight) {

		this.currentWord = word;
		this.autoLight = autoLight;

		//图片
		moleImage.setImageResource(GameResources.drawable.game_mole);
		//动画
		rollingImage.setVisibility(View.GONE);
		//单词
		moleWord.setVisibility(View.VISIBLE);
		moleWord.setText(word.getWord());
		//显示
		moleLayout.setVisibility(View.VISIBLE);
		//动画
		moleLayout.clearAnimation();
		//开始动画
		moleLayout.startAnimation(createMoleInAnimation());
		// The delay counts from this call, so with the default 3000 ms the mole starts sinking 3 s
		// after showMole, including the rise time.
		postDelayed(hideRunnable, moleShowTime);
	}
	
	private void hideMole(){
		moleLayout.clearAnimation();
		moleLayout.startAnimation(createMoleOutAnimation());

	}
	
	/**
	 * 地鼠出现动画
	 */
	private Animation createMoleInAnimation()
	{
		Animation moleAnimation = AnimationUtils.loadAnimation(getContext(), GameResources.anim.anim_mole_in);
		moleAnimation.setAnimationListener(new AnimationListenerAdapter(){

			@Override
			public void onAnimationStart(Animation animation)
			{
				super.onAnimationStart(animation);
				state = STATE_BUSY;
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				super.onAnimationEnd(animation);
				// Only from here is the mole hittable, because isShowing is false during the rise.
				state = STATE_UP;
				// The sway replaces the finished rise animation via setAnimation.
				swayView(moleLayout);
				if (autoLight) {
					showLight();
				}
				RxBus.getInstance().post(new MoleUpEvent());
			}

		});
		return moleAnimation;
	}
	
	private void swayView(View view) {
		Animation swayAnimation = AnimationUtils.loadAnimation(getContext(), GameResources.anim.anim_mole_sway);
		view.setAnimation(swayAnimation);
	}
	
	private Animation createMoleOutAnimation()
	{
		Animation moleAnimation = AnimationUtils.loadAnimation(getContext(), GameResources.anim.anim_mole_out);
		moleAnimation.setAnimationListener(new AnimationListenerAdapter(){

			@Override
			public void onAnimationStart(Animation animation)
			{
				super.onAnimationStart(animation);
				state = STATE_BUSY;
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				super.onAnimationEnd(animation);
				state = STATE_IDLE;
				// Hidden only after the sink ends, so the sink animation stays visible while it
				// plays.
				moleLayout.setVisibility(View.GONE);
				RxBus.getInstance().post(new MoleHideEvent(index));
			}

		});
		return moleAnimation;
	}
	
	private Animation createLightAnimation()
	{
		Animation moleAnimation = AnimationUtils.loadAnimation(getContext(), GameResources.anim.anim_game_mole_light);
		moleAnimation.setAnimationListener(new AnimationListenerAdapter(){

			@Override
			public void onAnimationEnd(Animation animation)
			{
				super.onAnimationEnd(animation);
				hideLight();
			}
		});
		return moleAnimation;
	}
	
	public void showLight() {
		moleLight.setVisibility(View.VISIBLE);
		moleLight.startAnimation(createLightAnimation());
	}

	/**
	 * Returns true only when the mole is up and the tapped word's text equals the shown word. A
	 * tap at any other time changes nothing and returns false.
	 */
	public boolean hitMole(Games.GameBean.WordsBean word) {
		boolean right = false;
		//动画
		if (isShowing()) {
			// Setting HIT right away makes isShowing false, so a second tap before the mole sinks
			// returns false.
			state = STATE_HIT;
			moleWord.setVisibility(View.GONE);
			hideLight();
			if (word.getWord().equals(currentWord.getWord())){
				moleImage.setImageResource(GameResources.drawable.game_mole_right);
				rollingImage.setVisibility(View.VISIBLE);
				((AnimationDrawable)rollingImage.getDrawable()).start();
				right = true;
			}else{
				moleImage.setImageResource(GameResources.drawable.game_mole_false);
				((AnimationDrawable)moleImage.getDrawable()).start();
				right = false;
			}
			// Replaces the pending timed hide with one 500 ms away. For example, shown at t=0 with
			// 3000 ms and hit at t=1200, the mole starts sinking at t=1700 instead of t=3000.
			getHandler().removeCallbacks(hideRunnable);
			postDelayed(hideRunnable, 500);
		}
		return right;
	}
	
	private void hideLight() {
		moleLight.clearAnimation();
		moleLight.setVisibility(View.GONE);
	}

	public int getState() {
		return state;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public boolean isShowing() {
		return state == STATE_UP;
	}
}
