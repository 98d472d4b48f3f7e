/*
 * A RelativeLayout that builds one of eight animated background scenes from an integer type and
 * tears it down again. setKeepType picks a scene; the show methods then add image views, animated
 * image views and custom views at fixed or scaled positions and start looping animations on them.
 * Particle emitters are not started at once: each is created inside a Runnable that is posted one
 * second later and also stored in pendingCallbacks. Emitters end up either in particleEmitters or
 * in dedicated fields. releaseScene, run on a type change and on detach, cancels the pending
 * callbacks, then the emitters, then every child animation, then any per-scene extras.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.log.PrettyLogger;
import com.syridex.file.ResourceUtils;
import com.syridex.file.ScreenUtils;
import com.syridex.core.ui.HimiImageView;
import com.syridex.core.ui.HimiParkCart;
import com.syridex.core.util.AnimationHelper;
import com.syridex.core.util.ImageLoader;
import com.syridex.keep.R;
import com.syridex.keep.map.MapLayout;
import com.syridex.wordcard.widget.DandelionView;

import java.util.ArrayList;
import java.util.Random;

public class KeepAnimLayout extends RelativeLayout {
  /**
   * Computed once, at class initialization, from the screen width at that moment. It is not
   * recomputed if ScreenUtils changes later. Example: with a screen width of 1080, scale is 1.5,
   * designWidth is (int)(1.5 * 2883) = 4324 and designHeight is 1080.
   */
  private static float scale = 1f * ScreenUtils.screenWidth / 720f;
  private static int designWidth = (int) (scale * 2883f);
  /**
   * The height comes from the screen width, not the screen height, and is fixed at class
   * initialization like designWidth.
   */
  private static int designHeight = ScreenUtils.screenWidth;
  /**
   * -1 matches no scene case, so the first setKeepType call with a real type never takes the early
   * return.
   */
  private int keepType = -1;
  /**
   * Emitters created by the delayed callbacks; releaseEmitters cancels all of them and empties the
   * list.
   */
  private ArrayList<ParticleSystem> particleEmitters = new ArrayList<>();
  /**
   * Every delayed Runnable a scene posts; cancelCallbacks removes them from the message queue so a
   * scene being torn down cannot create new emitters a moment later.
   */
  private ArrayList<Runnable> pendingCallbacks = new ArrayList<>();
  /**
   * Bubble emitters of the undersea scene; they are kept in fields rather than in
   * particleEmitters, so releaseScene frees them through releasePopEmitters.
   */
  ParticleSystem popEmitter1;
  ParticleSystem popEmitter2;
  ParticleSystem popEmitter3;
  ParticleSystem popEmitter4;
  /**
   * Snow emitter of the ice age scene, freed only through releaseIceAgeScene.
   */
  ParticleSystem snowEmitter;
  /**
   * Set only by the happy ranch scene and the sky city scene; onWindowFocusChanged starts and
   * stops whichever is non-null.
   */
  private DandelionView dandelionView;
  private SkyCityLeafView leafView;

  public KeepAnimLayout(Context context) {
    super(context);
    initView();
  }

  private void initView() {
    // Lets emitters and animated children draw past their own bounds, for example sprites that
    // slide in from negative x.
    setClipChildren(false);
  }

  public KeepAnimLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public KeepAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  @RequiresApi(api = 21)
  public KeepAnimLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView();
  }

  /**
   * Builds the scene for keepType 1 to 8; any other value clears the old scene and builds nothing.
   */
  public void setKeepType(int keepType) {
    // Repeating the current type is a no-op, so callers can set the type freely on each bind
    // without restarting animations.
    if (this.keepType == keepType) {
      PrettyLogger.info("has load anim already");
      return;
    }
    // releaseScene must run before this.keepType is overwritten, because it picks the per-scene
    // release from the old type. Example: going from 8 to 2 first frees the undersea pop emitters,
    // then removes the children, then builds the sky city.
    if (getChildCount() != 0) {
      releaseScene();
      removeAllViews();
    } else {
      // With no children yet, this sizes the layout to designWidth by designHeight. Later calls
      // skip this step and keep the size already set.
      setLayoutParams(new LayoutParams(designWidth, designHeight));
    }
    this.keepType = keepType;
    switch (keepType) {
      case 1:
        showMagicCastleScene();
        break;
      case 2:
        showSkyCityScene();
        break;
      case 3:
        showDesertScene();
        break;
      case 4:
        showSpaceStationScene();
        break;
      case 5:
        showHappyRanchScene();
        break;
      case 6:
        showIceAgeScene();
        break;
      case 7:
        showHimiParkScene();
        break;
      case 8:
        showUnderseaScene();
        break;
      default:
        break;
    }
  }

  private void showUnderseaScene() {
    inflate(getContext(), R.layout.keep_anim_undersea, this);
    // Both propellers spin on a one-second cycle.
    AnimationHelper.spinOn(1000, findViewById(R.id.iv_submarine_propeller_big));
    AnimationHelper.spinOn(1000, findViewById(R.id.iv_submarine_propeller_small));
    View submarineBig = findViewById(R.id.submarine_big);
    View submarineSmall = findViewById(R.id.submarine_small);
    // Half the scaled submarine height, used to center each submarine on its line. Example:
    // sizeRatio 1.5 gives (int)(222.0) / 2 = 111, so the big one sits at 2/3 of designHeight minus
    // 111.
    int offsetY = (int) (148f * ScreenUtils.sizeRatio) / 2;
    placeViewAtInt(0, designHeight * 2 / 3 - offsetY, submarineBig);
    placeViewAtInt(0, designHeight / 3 - offsetY, submarineSmall);
    // Starting 300 px outside each edge lets the submarines enter and leave fully off screen; the
    // two run in opposite directions at different durations.
    AnimationHelper.slideXOn(-300, designWidth + 300, 40000, submarineBig);
    AnimationHelper.slideXOn(designWidth + 300, -300, 48000, submarineSmall);

    final RelativeLayout pop1 = (RelativeLayout) findViewById(R.id.pop_1);
    final RelativeLayout pop2 = (RelativeLayout) findViewById(R.id.pop_2);
    final RelativeLayout pop3 = (RelativeLayout) findViewById(R.id.pop_3);
    final RelativeLayout pop4 = (RelativeLayout) findViewById(R.id.pop_4);
    // The four bubble anchors sit 10 px above the bottom at one fifth, two fifths, three fifths
    // and four fifths of designWidth, the first moved 40 px further left.
    placeViewAtInt(designWidth / 5 - 40, designHeight - 10, pop1);
    placeViewAtInt(designWidth * 2 / 5, designHeight - 10, pop2);
    placeViewAtInt(designWidth * 3 / 5, designHeight - 10, pop3);
    placeViewAtInt(designWidth * 4 / 5, designHeight - 10, pop4);
    // Cancels any earlier bubble emitters before replacing them, so a repeated run does not leave
    // old emitters running unreferenced.
    Runnable pop = new Runnable() {
      @Override
      public void run() {
        releaseEmitter(popEmitter1);
        releaseEmitter(popEmitter2);
        releaseEmitter(popEmitter3);
        releaseEmitter(popEmitter4);
        popEmitter1 = createBubbleEmitter(pop1);
        popEmitter2 = createBubbleEmitter(pop2);
        popEmitter3 = createBubbleEmitter(pop3);
        popEmitter4 = createBubbleEmitter(pop4);
      }
    };
    pendingCallbacks.add(pop);
    // Posting a second later gives the anchor views time to be added and laid out before the
    // emitters attach to them.
    postDelayed(pop, 1000);
    SimpleDraweeView seahorseYellowLeft = (SimpleDraweeView) findViewById(R.id.seahorce_yellow_left);
    SimpleDraweeView seahorseYellowRight = (SimpleDraweeView) findViewById(R.id.seahorce_yellow_right);
    SimpleDraweeView seahorseBlueMiddle = (SimpleDraweeView) findViewById(R.id.seahorce_blue_middle);
    SimpleDraweeView seahorseBlueRight = (SimpleDraweeView) findViewById(R.id.seahorce_blue_right);
    // Left margins are scaled by sizeRatio through toScreenPx, while top margins use the raw
    // dimension values.
    placeViewAtFloat(toScreenPx(R.dimen.undersea_horse_yellow_left_margin_left),
        ResourceUtils.getDimension(R.dimen.undersea_horse_yellow_left_margin_top), seahorseYellowLeft);
    placeViewAtFloat(toScreenPx(R.dimen.undersea_horse_yellow_right_margin_left),
        ResourceUtils.getDimension(R.dimen.undersea_horse_yellow_right_margin_top), seahorseYellowRight);
    placeViewAtFloat(toScreenPx(R.dimen.undersea_horse_middle_margin_left),
        ResourceUtils.getDimension(R.dimen.undersea_horse_middle_margin_top), seahorseBlueMiddle);
    placeViewAtFloat(toScreenPx(R.dimen.undersea_horse_right_margin_left),
        ResourceUtils.getDimension(R.dimen.undersea_horse_right_margin_top), seahorseBlueRight);

    setDraweeResource(seahorseBlueMiddle, R.raw.undersea_seahorse);
    setDraweeResource(seahorseBlueRight, R.raw.undersea_seahorse);
    setDraweeResource(seahorseYellowLeft, R.raw.undersea_seahorse_yelloew);
    setDraweeResource(seahorseYellowRight, R.raw.undersea_seahorse_yelloew);

    AnimationHelper.slideYOn(0, -20, 2000, seahorseYellowLeft);
    AnimationHelper.slideYOn(-10, 10, 2000, seahorseYellowRight);
    AnimationHelper.slideYOn(-10, 0, 1500, seahorseBlueMiddle);
    AnimationHelper.slideYOn(-10, 15, 3500, seahorseBlueRight);
    final View view = findViewById(R.id.undersea_himi);
    // The view crosses the whole scene 200 px beyond each edge over 80 seconds while flipping
    // between -60 and 60.
    AnimationHelper.slideAndFlip(-200, designWidth + 200, 80000, -60, 60, 5000, view);
  }

  /**
   * Returns null for a null anchor; otherwise starts an emitter of at most 20 bubbles, each living
   * 5000 ms. Bubbles come from the anchor at 4 per second, and their angles of 240 to 300 degrees
   * point upward on the screen's downward y axis. The ScaleModifier grows each bubble from 0.5 to
   * 1.1 over its life.
   */
  private ParticleSystem createBubbleEmitter(ViewGroup pop) {
    if (pop == null) return null;
    ParticleSystem popEmitter = new ParticleSystem(this, 20, ResourceUtils.getDrawable(R.drawable.phonics_bubble_blue), 5000)
        .setSpeedByComponentsRange(-0.02f, 0.02f, -0.05f, 0.01f)
        .setScaleRange(0.3f, 1f)
        .setSpeedModuleAndAngleRange(0.06f, 0.16f, 240, 300)
        .addModifier(new ScaleModifier(0.5f, 1.1f, 0, 5000));
    popEmitter.emit(pop, 4);
    return popEmitter;
  }

  // 太空站
  private void showSpaceStationScene() {
    // The loop is bounded by the left array, so the top, width, height and id arrays must be at
    // least as long. Even indices get the mirrored drift; example: index 0 moves x 10 to -10 and y
    // 60 to -20, while index 1 moves x -10 to 10 and y -20 to 60.
    for (int i = 0; i < MapLayout.spacestation_aerolite_left.length; i++) {
      int fromX = -10, toX = 10, fromY = -20, toY = 60;
      if ((i & 1) == 0) {
        fromX = 10;
        toX = -10;
        fromY = 60;
        toY = -20;
      }
      addSpinningImage(MapLayout.spacestation_aerolite_left[i], MapLayout.spacestation_aerolite_top[i], MapLayout.spacestation_aerolite_width[i],
          MapLayout.spacestation_aerolite_height[i], MapLayout.spacestation_aerolite_id[i], fromX, toX, fromY, toY);
    }
    // Even indices get the second octopus drawable and odd indices the first.
    for (int i = 0; i < MapLayout.spacestation_octopus_left.length; i++) {
      int res = R.drawable.spacestation_octopus1;
      if ((i & 1) == 0) res = R.drawable.spacestation_octopus2;
      addBobbingImage(MapLayout.spacestation_octopus_left[i], MapLayout.spacestation_octopus_top[i], res);
    }
    // Even and odd indices bob in opposite directions, by 15 px here and by 20 px in the next
    // loop.
    for (int i = 0; i < MapLayout.spacestation_platformstar_left.length; i++) {
      int fromY = -15, toY = 15;
      if ((i & 1) == 0) {
        fromY = 15;
        toY = -15;
      }
      addSlowSlidingImage(MapLayout.spacestation_platformstar_left[i], MapLayout.spacestation_platformstar_top[i],
          MapLayout.spacestation_platformstar_id[i], fromY, toY);
    }
    for (int i = 0; i < MapLayout.spacestation_star_left.length; i++) {
      int fromY = -20, toY = 20;
      if ((i & 1) == 0) {
        fromY = 20;
        toY = -20;
      }
      addSlidingImage(MapLayout.spacestation_star_left[i], MapLayout.spacestation_star_top[i], MapLayout.spacestation_star_id[i], fromY, toY);
    }
    // Horizontal sway of the satellites in px. Example: sizeRatio 1.5 gives 300.
    int off = (int) (200f * ScreenUtils.sizeRatio);

    // The first and third satellites fall from above the top to below the bottom while swaying
    // right. The second rises and sways left; each group is held back by its own start offset of
    // 8000, 4000 or 9000 ms.
    addSwayingImage((int) toScreenPx(R.dimen.spacestation_statelite_leftmargin_1), R.drawable.spacestation_statelite1,
        0, off, -100, designHeight + 100, 8000);
    addSwayingImage((int) toScreenPx(R.dimen.spacestation_statelite_leftmargin_2), R.drawable.spacestation_statelite2,
        0, -off, designHeight + 100, -100, 4000);
    addSwayingImage((int) toScreenPx(R.dimen.spacestation_statelite_leftmargin_3), R.drawable.spacestation_statelite1,
        0, off, -100, designHeight + 100, 9000);

    addSpaceStationSatellite();
    Runnable star = new Runnable() {
      @Override
      public void run() {
        addShootingStarEmitter();
      }
    };
    pendingCallbacks.add(star);
    postDelayed(star, 1000);

    addFlyingHimi(designHeight / 2, R.drawable.spacestation_himi1, -100, designWidth + 100, 48000);
    addFlyingHimi(designHeight * 2 / 3, R.drawable.spacestation_himi2, designWidth + 200, -200, 48000);
    // The third sprite starts 800 px outside the left edge and is mirrored with rotationY 180.
    View view = addFlyingHimi(designHeight * 1 / 3 - 140, R.drawable.spacestation_himi2, -800, designWidth + 800, 60000);
    view.setRotationY(180);
  }

  /**
   * The delay parameter becomes the start offset of both child animations, so the sway and the
   * vertical slide begin together. AnimationSet(false) lets each child keep its own interpolator,
   * which is why the vertical slide gets a LinearInterpolator of its own. The variable named alpha
   * holds the horizontal slide.
   */
  private void addSwayingImage(int marginLeft, int resource, int fromX, int toX, int fromY, int toY, int delay) {
    // Starts 100 px above the top edge with wrap_content size (-2 is
    // ViewGroup.LayoutParams.WRAP_CONTENT).
    ImageView imageView = addImageView(marginLeft, -100, -2, -2, resource);
    Animation alpha = AnimationHelper.slideXWithInterpolator(fromX, toX, 4000, true);
    Animation trans = AnimationHelper.slideY(fromY, toY, 4000);
    alpha.setStartOffset(delay);
    trans.setStartOffset(delay);
    trans.setInterpolator(new LinearInterpolator());
    AnimationSet as = new AnimationSet(false);
    as.addAnimation(alpha);
    as.addAnimation(trans);
    imageView.setAnimation(as);
    as.start();
  }

  private void addSpinningImage(int left, int top, int width, int height, int resource,
                                int fromX, int toX, int fromY, int toY) {
    ImageView imageView = addImageView(left, top, width, height, resource);
    // A random start angle of 0, 60, 120 or 180 degrees keeps the aerolites from spinning in step.
    imageView.setRotation(new Random().nextInt(4) * 60);
    Animation r = AnimationHelper.spin(3000);
    Animation x = AnimationHelper.slideX(fromX, toX, 3000);
    Animation y = AnimationHelper.slideY(fromY, toY, 3000);
    AnimationSet set = new AnimationSet(false);
    set.addAnimation(r);
    set.addAnimation(x);
    set.addAnimation(y);
    imageView.setAnimation(set);
    set.start();
  }

  private void addSpaceStationSatellite() {
    final RocketView rocketView = new RocketView(getContext());
    // The rocket is placed before it is added, so placeViewWithSize creates fresh wrap_content
    // params at half the scene height.
    placeViewWithSize(0, designHeight / 2, -2, -2, rocketView);
    addView(rocketView);

    AnimationHelper.slideXOn(-200, designWidth + 200, 20000, rocketView);
  }

  /**
   * Emits along the top edge of the whole layout (48 is Gravity.TOP) at 2 particles per second, at
   * most 12 alive, each living 6000 ms. Particles all start rotated 30 degrees and move at a 30
   * degree angle with a small acceleration.
   */
  private void addShootingStarEmitter() {
    ParticleSystem emitter = new ParticleSystem(this, 12, ResourceUtils.getDrawable(R.drawable.spacestation_shootingstar), 6000)
        .setSpeedByComponentsRange(-0.01f, 0.01f, -0.01f, 0.002f)
        .setScaleRange(0.5f, 1.1f)
        .setAccelerationModuleAndAndAngleRange(2e-7f, 3e-7f, 0, 0)
        .setInitialRotationRange(30, 30)
        .setSpeedModuleAndAngleRange(0.09f, 0.18f, 30, 30);
    emitter.emitWithGravity(this, 48, 2);
    particleEmitters.add(emitter);
  }

  private void addSlidingImage(int margin_left, int margin_top, int imageView1, int fromY, int toY) {
    View view = addImageView(margin_left, margin_top, -2, -2, imageView1);
    AnimationHelper.slideYOn(fromY, toY, 3600, view);
  }

  private void addSlowSlidingImage(int margin_left, int margin_top, int imageView1, int fromY, int toY) {
    View view = addImageView(margin_left, margin_top, -2, -2, imageView1);
    AnimationHelper.slideYOn(fromY, toY, 3000, view);
  }

  // 跳动的图片
  private void addBobbingImage(int margin_left, int margin_top, int imageView) {
    View view = addImageView(margin_left, margin_top, -2, -2, imageView);
    AnimationHelper.slideYOn(-20, 20, 2000, view);
  }

  /**
   * The parameter named delay is passed as the third argument of slideXOn, the same slot the other
   * callers fill with 40000 to 48000 for their cross-scene slides.
   */
  private View addFlyingHimi(int margin_top, int drawable, int fromX, int toX, int delay) {
    ImageView imageView = addImageView(0, margin_top, -2, -2, drawable);
    AnimationHelper.slideXOn(fromX, toX, delay, imageView);
    return imageView;
  }

  /**
   * The view is placed before it is added, so it always gets new params with the given width and
   * height.
   */
  private ImageView addImageView(int margin_left, int margin_top, int width, int height, int res) {
    ImageView view = new ImageView(getContext());
    view.setImageResource(res);
    placeViewWithSize(margin_left, margin_top, width, height, view);
    addView(view);
    return view;
  }

  // 云层王国
  private void showSkyCityScene() {
    // Each loop is bounded by the length of its first array; the matching arrays must be at least
    // that long.
    for (int i = 0; i < MapLayout.skycity_light_left.length; i++) {
      addSkyCityLight(MapLayout.skycity_light_left[i], MapLayout.skycity_light_top[i]);
    }
    for (int i = 0; i < MapLayout.skycity_waterfall_width.length; i++) {
      addCloudLayer(MapLayout.skycity_waterfall_left[i], MapLayout.skycity_waterfall_top[i], MapLayout.skycity_waterfall_width[i],
          MapLayout.skycity_waterfall_height[i]);
    }
    for (int i = 0; i < MapLayout.skycity_windmill_width.length; i++) {
      addWindmill(MapLayout.skycity_windmill_left[i], MapLayout.skycity_windmill_top[i], MapLayout.skycity_windmill_width[i],
          MapLayout.skycity_windmill_height[i]);
    }
    // Six independent drifting views, each starting at its own random x.
    addDriftingCloud();
    addDriftingCloud();
    addDriftingCloud();
    addDriftingCloud();
    addDriftingCloud();
    addDriftingCloud();
    // Horizontal sway distance in px; true slides right and false slides left. Example: clouds 3
    // and 8 slide 300 and 240 px to the right.
    int margin = 200;
    addCloud(toScreenPx(R.dimen.skycity_cloud1_left_margin), toScreenPx(R.dimen.skycity_cloud1_top_margin),
        margin, true, 8000, R.drawable.skycity_cloud1);
    addCloud(toScreenPx(R.dimen.skycity_cloud2_left_margin), toScreenPx(R.dimen.skycity_cloud2_top_margin),
        margin, false, 8000, R.drawable.skycity_cloud2);
    addCloud(toScreenPx(R.dimen.skycity_cloud3_left_margin), toScreenPx(R.dimen.skycity_cloud3_top_margin),
        margin + 100, true, 8000, R.drawable.skycity_cloud3);
    addCloud(toScreenPx(R.dimen.skycity_cloud4_left_margin), toScreenPx(R.dimen.skycity_cloud4_top_margin),
        margin, false, 8000, R.drawable.skycity_cloud4);
    addCloud(toScreenPx(R.dimen.skycity_cloud5_left_margin), toScreenPx(R.dimen.skycity_cloud5_top_margin),
        margin, true, 8000, R.drawable.skycity_cloud5);
    addCloud(toScreenPx(R.dimen.skycity_cloud6_left_margin), toScreenPx(R.dimen.skycity_cloud6_top_margin),
        margin, false, 8000, R.drawable.skycity_cloud6);
    addCloud(toScreenPx(R.dimen.skycity_cloud7_left_margin), toScreenPx(R.dimen.skycity_cloud7_top_margin),
        margin, true, 8000, R.drawable.skycity_cloud7);
    addCloud(toScreenPx(R.dimen.skycity_cloud8_left_margin), toScreenPx(R.dimen.skycity_cloud8_top_margin),
        margin + 40, true, 8000, R.drawable.skycity_cloud8);
    addCloud(toScreenPx(R.dimen.skycity_cloud9_left_margin), toScreenPx(R.dimen.skycity_cloud9_top_margin),
        margin, false, 8000, R.drawable.skycity_cloud9);
    addCloud(toScreenPx(R.dimen.skycity_cloud10_left_margin), toScreenPx(R.dimen.skycity_cloud10_top_margin),
        margin, false, 8000, R.drawable.skycity_cloud10);
    addCloud(toScreenPx(R.dimen.skycity_cloud11_left_margin), toScreenPx(R.dimen.skycity_cloud11_top_margin),
        margin, true, 8000, R.drawable.skycity_cloud11);
    addCloud(toScreenPx(R.dimen.skycity_cloud12_left_margin), toScreenPx(R.dimen.skycity_cloud12_top_margin),
        margin + 40, true, 8000, R.drawable.skycity_cloud12);
    // Inflated after the clouds so the leaf view is added last and drawn above them.
    inflate(getContext(), R.layout.ui_skycity_leaf, this);
    leafView = (SkyCityLeafView) findViewById(R.id.leafs);
  }

  /**
   * The container is added now, but its emitter is attached a second later through a tracked
   * callback.
   */
  private void addCloudLayer(int left, int top, int width, int height) {
    final RelativeLayout cloudLayer = new RelativeLayout(getContext());
    placeViewWithSize(left, top, width, height, cloudLayer);
    addView(cloudLayer);
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        addWaterfallStars(cloudLayer);
      }
    };
    postDelayed(runnable, 1000);
    pendingCallbacks.add(runnable);
  }

  private void addWaterfallStars(ViewGroup container) {
    // At most 18 stars, each living 6000 ms, fall from the container's top edge at 3 per second.
    // Angles of 85 to 95 degrees point straight down.
    ParticleSystem e = new ParticleSystem(container, 18, ResourceUtils.getDrawable(R.drawable.skycity_watrefallstar), 6000)
        .setSpeedByComponentsRange(-0.01f, 0.01f, -0.01f, 0.002f)
        .setScaleRange(0.7f, 1.4f)
        .setAccelerationModuleAndAndAngleRange(4e-8f, 6e-8f, 0, 0)
        .setSpeedModuleAndAngleRange(0.03f, 0.06f, 85, 95);
    e.emitWithGravity(container, 48, 3);
    particleEmitters.add(e);
  }

  private void addSkyCityLight(int margin_left, int margin_top) {
    ImageView imageView = addImageView(margin_left, margin_top, -2, -2, R.drawable.skycity_light);
    // Pulses between 1x and 1.4x on a 600 ms cycle.
    AnimationHelper.scaleOn(1f, 1.4f, 600, imageView);
  }

  private void addCloud(float margin_left, float margin_top, int margin, boolean direction, int duration, int drawable) {
    ImageView imageView = new ImageView(getContext());
    imageView.setImageResource(drawable);
    placeViewWithFloatSize(margin_left, margin_top, -2, -2, imageView);
    addView(imageView);
    // Example: margin 200 with direction true slides 0 to 200 px; with false it slides 0 to -200.
    final Animation left = AnimationHelper.slideXWithInterpolator(0, direction ? margin : -margin, duration, true);
    imageView.setAnimation(left);
    left.start();
  }

  // 漂浮的云
  private void addDriftingCloud() {
    final BalloonView balloonView = new BalloonView(getContext(), designWidth, designHeight);
    // Runs as an endless loop: each time the flight ends, the view is hidden, moved to a new
    // random x in the range 0 to designWidth, and launched again. It becomes visible when the next
    // flight starts.
    balloonView.setListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        balloonView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        balloonView.setVisibility(View.INVISIBLE);
        // The view already has layout params here, so only its margins change; the size arguments
        // are ignored.
        placeViewWithFloatSize(new Random().nextFloat() * designWidth, 0, -2, -2, balloonView);
        balloonView.launch();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    addView(balloonView);
    float startX = new Random().nextFloat();
    placeViewWithFloatSize(startX * designWidth, 0, -2, -2, balloonView);
    balloonView.launch();
  }

  private void addWindmill(int marginLeft, int marginTop, int width, int height) {
    ImageView imageView = addImageView(marginLeft, marginTop, width, height, R.drawable.skycity_windmill_keep);
    // A random start angle of 0, 45 or 90 degrees keeps the windmills from turning in step.
    int off = new Random().nextInt(3);
    imageView.setRotation(off * 45);
    AnimationHelper.spinOn(9000, imageView);
  }

  // 魔法城堡
  private void showMagicCastleScene() {
    // The flag flips before each crystal, so the first crystal gets true, the second false and so
    // on. The pumpkin loop below flips after each call, so its first pumpkin gets false.
    boolean rotate = false;
    for (int i = 0; i < MapLayout.magiccastle_crystle_left.length; i++) {
      if (!rotate) rotate = true;
      else rotate = false;
      addCrystal(MapLayout.magiccastle_crystle_left[i], MapLayout.magiccastle_crystle_top[i], MapLayout.magiccastle_crystle_width[i],
          MapLayout.magiccastle_crystle_height[i], rotate);
    }
    int w = (int) toScreenPx(R.dimen.magiccastle_pumpkin_width);
    int h = (int) toScreenPx(R.dimen.magiccastle_pumpkin_height);
    rotate = false;
    for (int i = 0; i < MapLayout.magiccastle_pumpkin_left.length; i++) {
      addPumpkin(MapLayout.magiccastle_pumpkin_left[i], MapLayout.magiccastle_pumpkin_top[i], w, h, rotate);
      if (!rotate) rotate = true;
      else rotate = false;
    }
    w = (int) toScreenPx(R.dimen.magiccastle_cat1_width);
    h = (int) toScreenPx(R.dimen.magiccastle_cat1_height);
    for (int i = 0; i < MapLayout.magiccastle_cat1_left.length; i++) {
      createAnimatedView(MapLayout.magiccastle_cat1_left[i], MapLayout.magiccastle_cat1_top[i], w, h, R.raw.magiccastle_cat1);
    }
    w = (int) toScreenPx(R.dimen.magiccastle_cat2_width);
    h = (int) toScreenPx(R.dimen.magiccastle_cat2_height);
    for (int i = 0; i < MapLayout.magiccastle_cat2_left.length; i++) {
      createAnimatedView(MapLayout.magiccastle_cat2_left[i], MapLayout.magiccastle_cat2_top[i], w, h, R.raw.magiccastle_cat2);
    }
    // The star bursts are sized with the cat2 dimensions.
    w = (int) toScreenPx(R.dimen.magiccastle_cat2_width);
    h = (int) toScreenPx(R.dimen.magiccastle_cat2_height);
    for (int i = 0; i < MapLayout.magiccastle_spring_left.length; i++) {
      addBlueStarBurst(MapLayout.magiccastle_spring_left[i], MapLayout.magiccastle_spring_top[i], w, h);
    }
    // Vertically centered minus 100 scaled px; the view crosses from 100 px beyond the left edge
    // to 100 px beyond the right.
    addRotatingPlanet(designHeight / 2 - 100 * ScreenUtils.sizeRatio, -100, designWidth + 100, 40000);
  }

  /**
   * The startOffset parameter is passed as slideX's duration. The view is added before it is
   * placed, so it already has default params and the -2 size arguments are not applied. The
   * horizontal slide and the -50 to 50 vertical bob run together in a non-shared-interpolator set.
   */
  private void addRotatingPlanet(float margin_top, int from_x, int to_x, int startOffset) {
    MagicHimiView planet = new MagicHimiView(getContext());
    addView(planet);
    placeViewWithFloatSize(0, margin_top, -2, -2, planet);
    final Animation translate = AnimationHelper.slideX(from_x, to_x, startOffset);
    translate.setRepeatMode(Animation.RESTART);
    final Animation translateY = AnimationHelper.slideY(-50, 50, 5000);
    AnimationSet as = new AnimationSet(false);
    as.setRepeatCount(-1);
    as.addAnimation(translate);
    as.addAnimation(translateY);
    planet.setAnimation(as);
    as.start();
  }

  private void addBlueStarBurst(int left, int top, int w, int h) {
    final RelativeLayout blueStar = new RelativeLayout(getContext());
    placeViewWithSize(left, top, w, h, blueStar);
    addView(blueStar);
    final Runnable p = new Runnable() {
      @Override
      public void run() {
        // At most 10 stars, each living 1000 ms, rise from the container's top edge at 8 per
        // second (angles 260 to 280 degrees), growing from 0.4 to 1.0.
        ParticleSystem bluestarEmitter = new ParticleSystem(blueStar, 10, ResourceUtils.getDrawable(R.drawable.magiccastle_bluestar), 1000)
            .setSpeedByComponentsRange(-0.01f, 0.01f, -0.01f, 0.002f)
            .setScaleRange(0.4f, 1.0f)
            .setAccelerationModuleAndAndAngleRange(2e-9f, 3e-9f, 0, 0)
            .setSpeedModuleAndAngleRange(0.015f, 0.04f, 260, 280)
            .addModifier(new ScaleModifier(0.4f, 1.0f, 0, 1000));
        bluestarEmitter.emitWithGravity(blueStar, 80, 8);
        particleEmitters.add(bluestarEmitter);
      }
    };
    pendingCallbacks.add(p);
    postDelayed(p, 1000);
  }

  // 南瓜
  private void addPumpkin(int left, int top, int w, int h, boolean rotate) {
    ImageView pumpkin = new ImageView(getContext());
    // Added before it is placed, so its existing default params are reused and w and h are not
    // applied to it.
    addView(pumpkin);
    pumpkin.setImageResource(R.drawable.magiccastle_pumpkin);
    placeViewWithSize(left, top, w, h, pumpkin);

    if (rotate) {
      // True swings from -30 to 30 degrees and mirrors the image; false swings from 30 to -30 and
      // unmirrors it.
      AnimationHelper.rotatePivotOn(-30, 30, 0.5f, 0, 2000, false, pumpkin);
      pumpkin.setRotationY(180);
    } else {
      AnimationHelper.rotatePivotOn(30, -30, 0.5f, 0, 2000, false, pumpkin);
      pumpkin.setRotationY(0);
    }
  }

  // 魔法水晶
  private void addCrystal(int left, int top, int w, int h, boolean rotate) {
    final RelativeLayout crystalContainer = new RelativeLayout(getContext());
    ImageView crystalImage = new ImageView(getContext());
    crystalImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    crystalImage.setImageResource(R.drawable.magiccastle_crystal);
    placeViewWithSize(0, 0, w, h, crystalImage);
    crystalContainer.addView(crystalImage);
    addView(crystalContainer);
    // The container is 20 px taller than the crystal image it holds, and the crystal alone bobs by
    // 10 px.
    placeViewWithSize(left, top, w, h + 20, crystalContainer);

    int from = -10, to = 10;
    // True reverses the bob so neighbouring crystals move in opposite directions.
    if (rotate) {
      from = 10;
      to = -10;
    }
    AnimationHelper.slideYOn(from, to, 2000, crystalImage);

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        // At most 20 stars, each living 4000 ms, from the container's top edge at 5 per second.
        // Each grows from 0.9 to 1.8 over its first 2000 ms.
        ParticleSystem emitter = new ParticleSystem(crystalContainer, 20, ResourceUtils.getDrawable(R.drawable.magiccastle_star), 4000)
            .setSpeedByComponentsRange(-0.01f, 0.01f, -0.01f, 0.002f)
            .setScaleRange(0.9f, 1.8f)
            .setAccelerationModuleAndAndAngleRange(2e-9f, 3e-9f, 0, 0)
            .setSpeedModuleAndAngleRange(0.005f, 0.01f, 240, 300)
            .addModifier(new ScaleModifier(0.9f, 1.8f, 0, 2000));
        emitter.emitWithGravity(crystalContainer, 80, 5);
        particleEmitters.add(emitter);
      }
    };
    pendingCallbacks.add(runnable);
    postDelayed(runnable, 1000);
  }

  // 冰雪世界
  private void showIceAgeScene() {
    for (int i = 0; i < MapLayout.iceage_flag_left.length; i++) {
      addIceFlag(MapLayout.iceage_flag_left[i], MapLayout.iceage_flag_top[i], MapLayout.iceage_flag_width[i],
          MapLayout.iceage_flag_height[i]);
    }
    // Even indices use the second walk animation, odd indices the first.
    for (int i = 0; i < MapLayout.iceage_penguin_left.length; i++) {
      int res = R.raw.iceage_penguin_walk;
      if ((i & 1) == 0) res = R.raw.iceage_penguin_walk2;
      addPenguin(MapLayout.iceage_penguin_left[i], MapLayout.iceage_penguin_top[i], MapLayout.iceage_penguin_width[i],
          MapLayout.iceage_penguin_height[i], res);
    }
    // The previous snowEmitter gets cancel() before it is replaced, so a repeated run does not just
    // overwrite the field. The snow emitter lives in its own field, not in particleEmitters, so
    // releaseIceAgeScene handles it separately.
    final Runnable snow = new Runnable() {
      @Override
      public void run() {
        if (snowEmitter != null) {
          snowEmitter.cancel();
        }
        // At most 140 flakes, each living 9000 ms, fall from the layout's top edge at 15 per
        // second. Their acceleration points 60 to 120 degrees, downward, and they grow from 0.2 to
        // 1.6.
        snowEmitter = new ParticleSystem(KeepAnimLayout.this, 140, ResourceUtils.getDrawable(R.drawable.game_snow), 9000)
            .setSpeedByComponentsRange(-0.004f, 0.004f, -0.025f, 0.05f).setAccelerationModuleAndAndAngleRange(6e-7f, 1.5e-6f, 60, 120)
            .addModifier(new ScaleModifier(0.2f, 1.5f, 0, 9000))
            .setScaleRange(0.2f, 1.6f);
        snowEmitter.emitWithGravity(KeepAnimLayout.this, 48, 15);
      }
    };
    pendingCallbacks.add(snow);
    postDelayed(snow, 1000);
  }

  private View addIceFlag(int marginLeft, int marginTop, int width, int height) {
    return createAnimatedView(marginLeft, marginTop, width, height, R.raw.iceage_flag);
  }

  private View addPenguin(int marginLeft, int marginTop, int width, int height, int res) {
    return createAnimatedView(marginLeft, marginTop, width, height, res);
  }

  private View createAnimatedView(int marginLeft, int marginTop, int width, int height, int res) {
    // HimiImageView is passed to setDraweeResource, so it is a SimpleDraweeView. It is placed
    // before it is added, so the given size is applied.
    HimiImageView view = new HimiImageView(getContext());
    placeViewWithSize(marginLeft, marginTop, width, height, view);
    addView(view);
    setDraweeResource(view, res);
    return view;
  }

  // 欢乐游乐园
  private void showHimiParkScene() {
    final HimiParkWheelView wheelView = new HimiParkWheelView(getContext());
    placeViewAtFloat(
        toScreenPx(R.dimen.himipark_wheel_left_margin), toScreenPx(R.dimen.himipark_wheel_top_margin),
        wheelView);
    addView(wheelView);

    // The monster sizes are literal pixel values and are not scaled by sizeRatio, unlike their
    // positions.
    addMonster(
        toScreenPx(R.dimen.himipark_monster1_left_margin), toScreenPx(R.dimen.himipark_monster1_top_margin),
        38, 45, R.raw.himipark_monster1);
    addMonster(
        toScreenPx(R.dimen.himipark_monster2_left_margin), toScreenPx(R.dimen.himipark_monster2_top_margin),
        45, 40, R.raw.himipark_monster2);
    addMonster(
        toScreenPx(R.dimen.himipark_monster3_left_margin), toScreenPx(R.dimen.himipark_monster3_top_margin),
        35, 38, R.raw.himipark_monster3);
    addMonster(
        toScreenPx(R.dimen.himipark_monster4_left_margin), toScreenPx(R.dimen.himipark_monster4_top_margin),
        38, 45, R.raw.himipark_monster1);
    addMonster(
        toScreenPx(R.dimen.himipark_monster5_left_margin), toScreenPx(R.dimen.himipark_monster5_top_margin),
        45, 40, R.raw.himipark_monster2);

    addParkCart(
        toScreenPx(R.dimen.himipark_cart1_left_margin), toScreenPx(R.dimen.himipark_cart1_top_margin));
    addParkCart(
        toScreenPx(R.dimen.himipark_cart2_left_margin), toScreenPx(R.dimen.himipark_cart2_top_margin));
    // One Animation instance is shared by all four pumpkins and started once, so they pulse in
    // step; restarting or cancelling it affects all of them.
    final Animation animation = AnimationHelper.scaleXY(1, 0.95f, 1, 1.05f, 1000);
    addPumpkinSprite(
        toScreenPx(R.dimen.himipark_pumpkin1_left_margin), toScreenPx(R.dimen.himipark_pumpkin1_top_margin),
        R.drawable.himipark_pumpkin1, animation);
    addPumpkinSprite(
        toScreenPx(R.dimen.himipark_pumpkin2_left_margin), toScreenPx(R.dimen.himipark_pumpkin2_top_margin),
        R.drawable.himipark_pumpkin2, animation);
    addPumpkinSprite(
        toScreenPx(R.dimen.himipark_pumpkin3_left_margin), toScreenPx(R.dimen.himipark_pumpkin3_top_margin),
        R.drawable.himipark_pumpkin3, animation);
    addPumpkinSprite(
        toScreenPx(R.dimen.himipark_pumpkin4_left_margin), toScreenPx(R.dimen.himipark_pumpkin4_top_margin),
        R.drawable.himipark_pumpkin4, animation);
    animation.start();

    final HimiParkMainWheelView wheel = new HimiParkMainWheelView(getContext());
    placeViewAtFloat(
        toScreenPx(R.dimen.himipark_mainwheel_left_margin), toScreenPx(R.dimen.himipark_mainwheel_top_margin),
        wheel);
    addView(wheel);

  }

  private void addPumpkinSprite(float margin_left, float margin_top, int res, Animation animation) {
    ImageView pumpkin = new ImageView(getContext());
    addView(pumpkin);
    pumpkin.setImageResource(res);
    placeViewWithFloatSize(margin_left, margin_top, -2, -2, pumpkin);
    pumpkin.setAnimation(animation);
  }

  private void addParkCart(float margin_left, float margin_top) {
    final HimiParkCart cart = new HimiParkCart(getContext());
    addView(cart);
    // Width wraps its content and height is a fixed 200 px.
    placeViewWithFloatSize(margin_left, margin_top, -2, 200, cart);
    // Slides left by 100 scaled px, together with the slideAndFade arguments 6000 and 1000.
    AnimationHelper.slideAndFade(0, -(int) (100f * ScreenUtils.sizeRatio), 6000, 1000, cart);
  }

  private void addMonster(float margin_left, float margin_top, float width, float height, int res) {
    HimiImageView view = new HimiImageView(getContext());
    placeViewWithFloatSize(margin_left, margin_top, width, height, view);
    addView(view);
    setDraweeResource(view, res);
  }

  // 森林快乐牧场
  private void showHappyRanchScene() {
    // Inflated first, so the dandelion view is the bottom child of this scene.
    inflate(getContext(), R.layout.ui_happyranch_dandelion, this);
    dandelionView = (DandelionView) findViewById(R.id.dandelionview);
    for (int i = 0; i < MapLayout.happyranch_windmill_left.length; i++) {
      addHappyWindmill(MapLayout.happyranch_windmill_left[i], MapLayout.happyranch_windmill_top[i], MapLayout.happyranch_windmill_width[i],
          MapLayout.happyranch_windmill_height[i]);
    }
    // The flag is not reset between cows, sheep and chickens, so each group's first value depends
    // on the group before it. Example: three cows use false, true, false and leave the flag true,
    // so the first sheep gets true.
    boolean rotate = false;
    for (int i = 0; i < MapLayout.happyranch_cow_left.length; i++) {
      addCow(MapLayout.happyranch_cow_left[i], MapLayout.happyranch_cow_top[i], MapLayout.happyranch_cow_width[i],
          MapLayout.happyranch_cow_height[i], rotate);
      if (!rotate) rotate = true;
      else rotate = false;
    }
    for (int i = 0; i < MapLayout.happyranch_sheep_left.length; i++) {
      addSheep(MapLayout.happyranch_sheep_left[i], MapLayout.happyranch_sheep_top[i], MapLayout.happyranch_sheep_width[i],
          MapLayout.happyranch_sheep_height[i], rotate);
      if (!rotate) rotate = true;
      else rotate = false;
    }
    for (int i = 0; i < MapLayout.happyranch_chichen_left.length; i++) {
      addChicken(MapLayout.happyranch_chichen_left[i], MapLayout.happyranch_chichen_top[i], MapLayout.happyranch_chichen_width[i],
          MapLayout.happyranch_chichen_height[i], rotate);
      if (!rotate) rotate = true;
      else rotate = false;
    }
    for (int i = 0; i < MapLayout.happyranch_smoke_left.length; i++) {
      addSmokeEmitter(MapLayout.happyranch_smoke_left[i], MapLayout.happyranch_smoke_top[i]);
    }
    int w = (int) toScreenPx(R.dimen.happyranch_crow_width);
    int h = (int) toScreenPx(R.dimen.happyranch_crow_height);
    // Both crows start at x = -100. crow1 flies left to right at 2/3 height; crow2 is mirrored and
    // flies right to left at 1/3 height.
    View crow1 = createAnimatedView(-100, designHeight * 2 / 3, w, h, R.raw.happyranch_crow);
    AnimationHelper.slideXOn(-100, designWidth + 100, 48000, crow1);
    View crow2 = createAnimatedView(-100, designHeight * 1 / 3, w, h, R.raw.happyranch_crow);
    crow2.setRotationY(180);
    AnimationHelper.slideXOn(designWidth + 100, -100, 42000, crow2);

    addCar((int) toScreenPx(R.dimen.happyranch_car_left_margin_1), (int) toScreenPx(R.dimen.happyranch_car_top_margin_1),
        500);
    addCar((int) toScreenPx(R.dimen.happyranch_car_left_margin_2), (int) toScreenPx(R.dimen.happyranch_car_top_margin_2),
        400);
    // The second duck is mirrored with rotationY 180 and slides 160 px left, while the first
    // slides 160 px right.
    addDuck((int) toScreenPx(R.dimen.happyranch_duck_leftmargin_1), (int) toScreenPx(R.dimen.happyranch_duck_topmargin_1),
        0, 160, 0);
    addDuck((int) toScreenPx(R.dimen.happyranch_duck_leftmargin_2), (int) toScreenPx(R.dimen.happyranch_duck_topmargin_2),
        0, -160, 180);
  }

  /**
   * Each duck slides on a 12000 ms cycle.
   */
  private void addDuck(int marginLeft, int marginTop, int fromX, int toX, int rotationY) {
    ImageView imageView = addImageView(marginLeft, marginTop, -2, -2, R.drawable.happyranch_duck);
    imageView.setRotationY(rotationY);
    AnimationHelper.slideXOn(fromX, toX, 12000, imageView);
  }

  /**
   * slideOut is the slide distance passed to slideAndFade, with 12000 and 1000 as its other
   * arguments.
   */
  private void addCar(int marginLeft, int marginTop, int slideOut) {
    HappyRanchCarView carView = new HappyRanchCarView(getContext());
    placeViewWithSize(marginLeft, marginTop, -2, -2, carView);
    addView(carView);
    AnimationHelper.slideAndFade(0, slideOut, 12000, 1000, carView);
  }

  private void addSmokeEmitter(int marginLeft, int marginTop) {
    // Clip is disabled so smoke can rise outside the wrap_content container.
    final RelativeLayout container = new RelativeLayout(getContext());
    container.setClipChildren(false);
    placeViewWithSize(marginLeft, marginTop, -2, -2, container);
    addView(container);
    Runnable run = new Runnable() {
      @Override
      public void run() {
        // At most 8 puffs, each living 6000 ms, at 1 per second, all heading at 270 degrees (up).
        // Each puff fades from alpha 255 to 100 between 3000 and 6000 ms and grows from 1.4x to
        // 2.4x.
        ParticleSystem emitter = new ParticleSystem(container, 8, ResourceUtils.getDrawable(R.drawable.happyranch_smoke), 6000)
            .setScaleRange(1.4f, 2.4f)
            .setSpeedByComponentsRange(0.02f, 0.02f, 0.1f, 0.1f)
            .setAccelerationModuleAndAndAngleRange(-0.000002f, -0.000002f, 0, 0)
            .setSpeedModuleAndAngleRange(0.02f, 0.02f, 270, 270)
            .addModifier(new AlphaModifier(255, 100, 3000, 6000))
            .addModifier(new ScaleModifier(1.4f, 2.4f, 0, 6000));
        emitter.emit(container, 1);
        particleEmitters.add(emitter);
      }
    };
    pendingCallbacks.add(run);
    postDelayed(run, 1000);
  }

  private void addChicken(int marginLeft, int marginTop, int width, int height, boolean flip) {
    addAnimal(marginLeft, marginTop, width, height, flip, 30, 3000, R.raw.happyranch_chicken);
  }

  private void addSheep(int marginLeft, int marginTop, int width, int height, boolean flip) {
    addAnimal(marginLeft, marginTop, width, height, flip, 50, 6500, R.raw.happyranch_sheep);
  }

  private void addCow(int marginLeft, int marginTop, int width, int height, boolean flip) {
    addAnimal(marginLeft, marginTop, width, height, flip, 60, 6000, R.raw.happyranch_cow);
  }

  /**
   * nextInt(2) makes the duration either the base or 1000 ms shorter, so a cow runs on 6000 or
   * 5000 ms. With flip false the animal is mirrored and walks the negative distance, so an
   * unflipped cow slides 0 to -60.
   */
  private void addAnimal(int marginLeft, int marginTop, int width, int height, boolean flip, int distance,
                         int duration, int res) {
    View animal = createAnimatedView(marginLeft, marginTop, width, height, res);
    int offset = new Random().nextInt(2);
    duration = duration - offset * 1000;
    if (!flip) {
      animal.setRotationY(180);
      distance = -distance;
    }
    AnimationHelper.slideXOn(0, distance, duration, animal);
  }

  private void addHappyWindmill(int marginLeft, int marginTop, int width, int height) {
    ImageView windmill = new ImageView(getContext());
    // A random start angle of 0, 90 or 180 degrees, then a full turn every 4000 ms.
    int off = new Random().nextInt(3);
    windmill.setRotation(off * 90);
    windmill.setImageResource(R.drawable.happyranch_windmill);
    placeViewWithSize(marginLeft, marginTop, width, height, windmill);
    addView(windmill);
    AnimationHelper.rotateCenterOn(0, 360, 4000, windmill);
  }

  // 黄沙城堡
  private void showDesertScene() {
    // The helpers here return views that are not yet attached, so the loops add them.
    for (int i = 0; i < MapLayout.desert_luotuo_left.length; i++) {
      View luotuo = addDesertCamel(MapLayout.desert_luotuo_left[i], MapLayout.desert_luotuo_top[i]);
      addView(luotuo);
    }
    for (int i = 0; i < MapLayout.desert_tree_left.length; i++) {
      View tree = addDesertTree(MapLayout.desert_tree_left[i], MapLayout.desert_tree_top[i], MapLayout.desert_tree_width[i],
          MapLayout.desert_tree_height[i]);
      addView(tree);
    }
  }

  private View addDesertCamel(int marginLeft, int marginTop) {
    LuotuoView luotuoView = new LuotuoView(getContext());
    luotuoView.setLayoutParams(buildLayoutParams(marginLeft, marginTop, -2, -2));
    // Duration is 24000 or 23000 ms. The slide distance is (110 minus 0 to 29) times sizeRatio.
    // Example: sizeRatio 1.5 gives 121 to 165 px after the int cast.
    int duration = 24000 - new Random().nextInt(2) * 1000;
    AnimationHelper.slideAndFade(0, (int) ((110 - new Random().nextInt(30)) * ScreenUtils.sizeRatio), duration, 1000,
        luotuoView);
    return luotuoView;
  }

  private View addDesertTree(int marginLeft, int marginTop, int width, int height) {
    HimiImageView imageView = new HimiImageView(getContext());
    LayoutParams layoutParams = buildLayoutParams(marginLeft, marginTop, width, height);
    imageView.setLayoutParams(layoutParams);
    setDraweeResource(imageView, R.raw.desert_tree);
    return imageView;
  }

  /**
   * Always builds fresh params, unlike placeViewWithSize, which keeps params already on the view.
   */
  private LayoutParams buildLayoutParams(int marginLeft, int marginTop, int width, int height) {
    LayoutParams layoutParams = new LayoutParams(width, height);
    layoutParams.leftMargin = marginLeft;
    layoutParams.topMargin = marginTop;
    return layoutParams;
  }

  private LayoutParams placeViewAtFloat(float leftMargin, float topMargin, View view) {
    // The casts truncate toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
    return placeViewAtInt((int) leftMargin, (int) topMargin, view);
  }

  private LayoutParams placeViewAtInt(int leftMargin, int topMargin, View view) {
    return placeViewWithSize(leftMargin, topMargin, -2, -2, view);
  }

  // Reuses the view's existing layout params when present, otherwise creates them with the given size
  private LayoutParams placeViewWithSize(int leftMargin, int topMargin, int width, int height, View view) {
    // If the view has params, for example because addView ran first, width and height are ignored
    // and only the margins change. The cast requires RelativeLayout params, which this layout's
    // addView and its inflated children provide.
    LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
    if (layoutParams == null) {
      layoutParams = new LayoutParams(width, height);
    }
    layoutParams.leftMargin = leftMargin;
    layoutParams.topMargin = topMargin;
    view.setLayoutParams(layoutParams);
    return layoutParams;
  }

  private LayoutParams placeViewWithFloatSize(float leftMargin, float topMargin, float width, float height, View view) {
    return placeViewWithSize((int) leftMargin, (int) topMargin, (int) width, (int) height, view);
  }

  /**
   * Scales a dimension resource by the screen ratio. Example: a dimension of 100 with sizeRatio
   * 1.5 gives 150.
   */
  private float toScreenPx(int dimen) {
    return ResourceUtils.getDimension(dimen) * ScreenUtils.sizeRatio;
  }

  private void setDraweeImageById(int viewId, int res) {
    final SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(viewId);
    setDraweeResource(draweeView, res);
  }

  private void setDraweeResource(SimpleDraweeView draweeView, int res) {
    // Every looping animated sprite in the scenes, seahorses, cats, penguins and trees among them,
    // is loaded through this one call.
    ImageLoader.loadLoopingAnimation(draweeView, res);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    releaseScene();
  }

  private void releaseScene() {
    // Callbacks are removed before emitters are released, so a callback still queued cannot add a
    // new emitter after the list has been emptied.
    cancelCallbacks();
    releaseEmitters();
    clearChildAnimations();
    // Only the undersea and ice age scenes hold emitters outside particleEmitters, and cases 8 and
    // 6 free those.
    switch (keepType) {
      case 1:
        releaseMagicCastleScene();
        break;
      case 2:
        releaseSkyCityScene();
        break;
      case 3:
        releaseDesertScene();
        break;
      case 4:
        releaseSpaceStationScene();
        break;
      case 5:
        releaseHappyRanchScene();
        break;
      case 6:
        releaseIceAgeScene();
        break;
      case 7:
        releaseHimiParkScene();
        break;
      case 8:
        releasePopEmitters();
        break;
      default:
        break;
    }
  }

  private void cancelCallbacks() {
    if (pendingCallbacks == null || pendingCallbacks.size() == 0) {
      return;
    }
    // Callbacks that have already run are still in the list; removing them again has no effect.
    // The list is then emptied.
    for (Runnable runnable : pendingCallbacks) {
      removeCallbacks(runnable);
    }
    pendingCallbacks.clear();
  }

  private void releaseEmitters() {
    if (particleEmitters == null || particleEmitters.size() == 0) {
      return;
    }
    for (ParticleSystem emitter : particleEmitters) {
      releaseEmitter(emitter);
    }
    particleEmitters.clear();
  }

  private void clearChildAnimations() {
    clearAnimations(this);
  }

  /**
   * Walks the tree depth-first, clearing grandchildren before their parent.
   */
  private void clearAnimations(ViewGroup viewGroup) {
    if (viewGroup != null) {
      int count = viewGroup.getChildCount();
      for (int i = 0; i < count; i++) {
        View view = viewGroup.getChildAt(i);
        if (view instanceof ViewGroup) {
          clearAnimations((ViewGroup) view);
        }
        // The animation is read before clearAnimation, which detaches it from the view. Children
        // of an AnimationSet are cancelled one by one, then the set itself.
        Animation at = view.getAnimation();
        view.clearAnimation();
        if (at != null) {
          if (at instanceof AnimationSet) {
            for (Animation animation : ((AnimationSet) at).getAnimations()) {
              animation.cancel();
            }
          }
          at.cancel();
        }
      }
    }
  }

  private void releasePopEmitters() {
    releaseEmitter(popEmitter1);
    releaseEmitter(popEmitter2);
    releaseEmitter(popEmitter3);
    releaseEmitter(popEmitter4);
  }

  /**
   * Null-tolerant, since the pop and snow fields stay null until their delayed callbacks run.
   */
  private void releaseEmitter(ParticleSystem popEmitter) {
    if (popEmitter != null) {
      popEmitter.cancel();
    }
  }

  private void releaseSpaceStationScene() {
  }

  private void releaseSkyCityScene() {
  }

  private void releaseMagicCastleScene() {
  }

  private void releaseIceAgeScene() {
    releaseEmitter(snowEmitter);
  }

  private void releaseHimiParkScene() {
  }

  private void releaseHappyRanchScene() {
  }

  private void releaseDesertScene() {
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Returning false without calling super keeps every touch away from this layout and its
    // children, and reports the event as unhandled.
    return false;
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    // Gaining focus restarts the dandelion and leaf effects; losing it clears the dandelions and
    // stops the leaves at once. Each field is non-null only after its scene has been shown.
    if (hasWindowFocus) {
      if (dandelionView != null) {
        dandelionView.start();
      }
      if (leafView != null) {
        leafView.start();
      }
    } else {
      if (dandelionView != null) {
        dandelionView.clear();
      }
      if (leafView != null) {
        leafView.stopImmediately();
      }
    }
  }
}
