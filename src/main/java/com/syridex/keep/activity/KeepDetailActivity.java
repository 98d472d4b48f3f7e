/*
 * Shows the details of one plan, passed in as the "extra_data" KeepMenu extra, and lets the user
 * claim, share or start it. A PlanRequest built from that menu does the remote work, and its
 * results come back as RxBus events (KeepMenuDetail, KeepClaimResult, SceneChooseResult,
 * OpenPurchaseEvent). This activity subscribes to those events in loadMenu and disposes of the
 * subscriptions in onDestroy. A claim result opens a scene dialog, and the chosen scene goes back
 * through the PlanRequest. The SceneChooseResult that follows starts KeepActivity and closes this
 * screen. The scene dialog and the login prompt share openSceneDialog, so each of them dismisses
 * the previous dialog first.
 */
package com.syridex.keep.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.ToastUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.activity.LoginActivity;
import com.syridex.core.activity.ProductsActivity;
import com.syridex.core.util.DialogUtils;
import com.syridex.core.util.FontManager;
import com.syridex.core.audio.SoundManager;
import com.syridex.event.RxBus;
import com.syridex.event.bean.OpenPurchaseEvent;
import com.syridex.keep.R;
import com.syridex.keep.adapter.PlanDetailAdapter;
import com.syridex.keep.bean.KeepClaimResult;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.KeepMenuDetail;
import com.syridex.keep.bean.event.SceneChooseResult;
import com.syridex.keep.presenter.PlanRequest;
import com.syridex.keep.scene.SceneChooseDialog;
import com.syridex.prefs.ConfigPrefs;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks, and also cancellation of the scene dialog, which leaves the screen
 * through onBackPressed.
 */
public class KeepDetailActivity extends BaseActivity implements DialogInterface.OnCancelListener,View.OnClickListener{

    /**
     * Asset path of the intro sound, used as the key to play, pause and release it.
     */
    private final String soundPath = "keep/KeepDetail.mp3";
    private View claimView;
    private TextView jewelCostView;
    private PlanDetailAdapter detailAdapter;
    private TextView coinsView;
    private TextView diamondsView;
    private SimpleDraweeView rewardImage;
    private TextView rewardNameView;
    private TextView actionPromptView;
    private ShareAction shareAction;
    /**
     * Disposables created in subscribePlanEvents; stays null if loadMenu finished the activity
     * early.
     */
    private List<Disposable> subscriptions;
    /**
     * Holds either the scene choice dialog or the login prompt, whichever was shown last.
     */
    private Dialog openSceneDialog;
    /**
     * Set when a showing scene dialog is dismissed on a switch to portrait, so the next
     * non-portrait configuration change can show it again.
     */
    private boolean dialogPendingRestore;
    /**
     * Holds the menu, the loaded plan detail and the last claim result, which click, share and
     * rotation handling all read.
     */
    private PlanRequest menuData;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep_detail);
        loadMenu();
    }

    @Override protected void onResume() {
        super.onResume();
        String simpleName = getClass().getSimpleName();
        // The played flag is keyed by the class simple name, "KeepDetailActivity", so the sound
        // plays on the first resume only and not again while ConfigPrefs keeps the flag.
        boolean wasPlayed = ConfigPrefs.getInstance().getBoolean(simpleName,false);
        if (!wasPlayed) {
            SoundManager.getInstance().playMusic(soundPath, false);
            ConfigPrefs.getInstance().putBoolean(simpleName, true);
        }
    }

    @Override protected void onPause() {
        super.onPause();
        // Only pauses; the sound is released in onDestroy.
        SoundManager.getInstance().pauseMusic(soundPath);
    }

    private void loadMenu() {
        // init local data
        KeepMenu data = getIntent().getParcelableExtra("extra_data");
        // Without a menu there is nothing to show; subscriptions stays null here, which onDestroy
        // checks for.
        if (data == null) {finish();return;}
        else {
            // Order matters here: views are bound before subscribing because the handlers write to
            // them, and the subscriptions exist before the fetch starts so an event posted for it
            // has a receiver.
            subscriptions = new ArrayList<>();

            // init remote request
            menuData = new PlanRequest(data);

            // initialize ui
            bindMenuViews(data);

            // prepare rx subscriptions
            subscribePlanEvents();

            // start request
            addContentView(menuData.fetchDetail());
        }
    }

    /**
     * Stores the views that the plan detail fills later, and fills now the parts known from the
     * menu alone.
     */
    private void bindMenuViews(KeepMenu menu) {
        // get top buttons
        findView(R.id.keep_iv_back).setOnClickListener(this);
        findView(R.id.keep_iv_share).setOnClickListener(this);

        // prepare other views
        jewelCostView = (TextView) findView(R.id.keep_tv_jewles_requre);
        actionPromptView = (TextView) findView(R.id.keep_action_prompt);
        claimView = findView(R.id.keep_rl_claim);
        claimView.setOnClickListener(this);
        TextView timeView = (TextView) findView(R.id.keep_tv_time);

        // A time limit of 0 hides the whole time row instead of showing "0".
        if (menu.getTime_limit() == 0) {
            findView(R.id.keep_rl_time_layout).setVisibility(View.GONE);
        } else {
            timeView.setText(String.valueOf(menu.getTime_limit()));
        }

        TextView titleView = (TextView) findView(R.id.keep_tv_title);
        titleView.setText(menu.getName());
        TextView subtitle = (TextView) findView(R.id.keep_tv_subtitle);
        subtitle.setText(menu.getDesc());
        ListView contentView = (ListView) findView(R.id.keep_lv_content_list);
        // The adapter starts without data; the detail subscription hands it the KeepMenuDetail
        // once loaded.
        detailAdapter = new PlanDetailAdapter(this,null);
        contentView.setAdapter(detailAdapter);

        // prepare reward-related views
        coinsView = (TextView) findView(R.id.keep_tv_coins);
        diamondsView = (TextView) findView(R.id.keep_tv_jewles);
        rewardImage = (SimpleDraweeView) findView(R.id.keep_sdv_reward_img);
        rewardNameView = (TextView) findView(R.id.keep_tv_reward_name);
    }

    private void subscribePlanEvents() {

        // plan detail
        Disposable detailSubscription = RxBus.getInstance()
                .toObservable(KeepMenuDetail.class)
                .subscribe(new Consumer<KeepMenuDetail>() {
                    // Runs for every KeepMenuDetail posted on the bus, refreshing both the reward
                    // and cost area and the content list.
                    @Override public void accept(KeepMenuDetail detail) throws Exception {
                        bindPlanDetail(detail.getPlan_detail());
                        detailAdapter.setDetail(detail);
                    }
                });
        // Every subscription goes into subscriptions so onDestroy can dispose them all.
        subscriptions.add(detailSubscription);

        // plan claim
        Disposable claimSubscription = RxBus.getInstance().toObservable(KeepClaimResult.class)
                .subscribe(new Consumer<KeepClaimResult>() {
                    @Override public void accept(KeepClaimResult keepClaimResult) throws Exception {
                        showOpenScene(keepClaimResult);
                        // The claim response carries the remaining balances; caching them in
                        // selfInfo keeps the cost checks in onClick current.
                        HimiApplication.selfInfo.setDiamonds(keepClaimResult.getLeft_diamonds());
                        HimiApplication.selfInfo.setStars(keepClaimResult.getLeft_stars());
                    }
                });
        subscriptions.add(claimSubscription);

        // open the login or purchase page
        Disposable waitSubscription = RxBus.getInstance().toObservable(OpenPurchaseEvent.class)
                .subscribe(new Consumer<OpenPurchaseEvent>() {
                    // Answers OpenPurchaseEvent by opening LoginActivity or ProductsActivity,
                    // depending on auto_signup.
                    @Override public void accept(OpenPurchaseEvent openPurchaseEvent) throws Exception {
                        hideLoading();
                    }
                });
        subscriptions.add(waitSubscription);

        // switch scene done
        Disposable sceneSubscription = RxBus.getInstance().toObservable(SceneChooseResult.class)
                .subscribe(new Consumer<SceneChooseResult>() {
                    @Override public void accept(SceneChooseResult result) throws Exception {
                        // Once a scene has been chosen, KeepActivity opens for this plan and this
                        // screen closes.
                        gotoKeep();
                        finish();
                    }
                });
        subscriptions.add(sceneSubscription);
    }

    /**
     * Replaces any open dialog with a scene choice dialog built from result.getOpen_scene();
     * cancelling it reaches onCancel.
     */
    private void showOpenScene(KeepClaimResult result) {
        dismissOpenScene();
        openSceneDialog = new SceneChooseDialog(this)
                .setSceneIds(result.getOpen_scene())
                .setListener(new SceneChooseDialog.SceneChosenListener() {
                    // The chosen position goes to changeScene, and its outcome arrives later as a
                    // SceneChooseResult event.
                    @Override public void onSceneChosen(int position) {
                        // send chosen one
                        addContentView(menuData.changeScene(position));
                    }
                });
        openSceneDialog.setOnCancelListener(this);
        openSceneDialog.show();
    }

    private void bindPlanDetail(KeepMenuDetail.PlanDetailBean bean) {
        // refresh reward ui
        coinsView.setText(String.valueOf(bean.getStar_reward()));
        // A diamond reward of 0 or less hides the diamond count.
        if (bean.getDiamond_reward() > 0) {
            diamondsView.setText(String.valueOf(bean.getDiamond_reward()));
        } else {
            diamondsView.setVisibility(View.GONE);
        }
        rewardImage.setImageURI(bean.getGoods_reward().getImage());

        // decide ui
        if (bean.getStatus() == 1) {
            actionPromptView.setVisibility(View.GONE);
            claimView.setVisibility(View.GONE);
        } else {
            String text = (bean.getStatus() == 0 ? "马上开始" : (bean.getStatus() == 3 ? "重新学习" : "马上复习"));
            actionPromptView.setText(text);
        }

        // Diamond cost wins over star cost: with diamond_cost 5 and star_cost 20 the view shows 5
        // with the jewel icon; with both at 0 it shows the free text and no icon is set.
        int res = 0;
        if (bean.getDiamond_cost() > 0) {
            jewelCostView.setText(String.valueOf(bean.getDiamond_cost()));
            res = R.drawable.keep_ic_jewles;
        } else if (bean.getStar_cost() > 0) {
            jewelCostView.setText(String.valueOf(bean.getStar_cost()));
            res = R.drawable.avatar_price;
        } else {
            jewelCostView.setText("免费");
        }
        if (res > 0) {
            Drawable drawable = getResources().getDrawable(res);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            jewelCostView.setCompoundDrawables(drawable,null,null,null);
        }

        rewardNameView.setText(bean.getGoods_reward().getName());
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (R.id.keep_iv_back == id) {
            // back
            onBackPressed();
        } else if (R.id.keep_iv_share == id) {
            // share
            sharePlan();
        } else if (R.id.keep_rl_claim == id) {
            // claim plan
            if (menuData.planDetail == null) {return;}
            // A click before the detail has loaded is ignored. A logged-out user can enter only a
            // trial plan directly, which also sets the "guide_reading" flag; any other plan brings
            // up the login prompt.
            if (!HimiApplication.isLogin()) {
                // if user not login
                if (menuData.planDetail.isTrial()) {
                    // go to trial keep
                    gotoKeep();
                    ConfigPrefs.getInstance().putBoolean("guide_reading",true);
                } else {
                    // ask the user to log in
                    subscribeEvents();
                }
            } else {
                // if user has already login
                int coin_cost = menuData.planDetail.getDiamond_cost(); // diamond first
                int jewle_cost = menuData.planDetail.getStar_cost();
                // Diamonds are checked first and a cost of 0 skips its check. With a cost of 10
                // and 4 diamonds, hideLoading opens the login or products page. A star shortfall
                // only shows a toast. Otherwise claimPlan runs, and its result arrives as
                // KeepClaimResult.
                if (coin_cost > 0 && coin_cost > HimiApplication.selfInfo.getDiamonds()) {
                    hideLoading();
                } else if (jewle_cost > 0 && jewle_cost > HimiApplication.selfInfo.getStars()) {
                    ToastUtils.showToast("金币不足，快去完成任务赚取金币吧~");
                } else {
                    // send request
                    menuData.claimPlan();
                }
            }
        }
    }

    /**
     * Shows a notice built from the login prompt string with the app name, in the Chinese
     * typeface; its button opens the login screen. The notice is kept in openSceneDialog so it is
     * dismissed like the scene dialog.
     */
    private void subscribeEvents() {
        dismissOpenScene();
        openSceneDialog = DialogUtils.showWordCardNotice(this,
                getString(R.string.login_prompt,getString(R.string.app_name)),
                FontManager.getChineseTypeface(getAssets()),
                null,
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // jump to login
                        openLoginScreen();
                    }
                });
    }

    /**
     * Starts whichever activity handles this implicit action, with "extra_login" set to true,
     * rather than naming LoginActivity.
     */
    private void openLoginScreen() {
        Intent intent = new Intent();
        intent.setAction("com.syridex.action.main");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("extra_login", true);
        startActivity(intent);
    }

    /**
     * Does nothing until the plan detail has loaded, since the share URL and description come from
     * it. The shared link is titled with the menu name and offered on four platforms.
     */
    private void sharePlan() {
        if (menuData.planDetail != null) {
            shareAction = new ShareAction(this);
            UMWeb media = new UMWeb(menuData.planDetail.getShare_url());
            media.setTitle(menuData.menu.getName());
            media.setThumb(new UMImage(getApplicationContext(),
                    ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap()));
            media.setDescription(menuData.planDetail.getTask_desc());
            shareAction.withMedia(media)
                    .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(new UMShareListener() {
                        @Override public void onStart(SHARE_MEDIA platform) {
                        }

                        // Each outcome except start shows its own toast.
                        @Override public void onResult(SHARE_MEDIA platform) {
                            ToastUtils.showToast("分享成功!");
                        }

                        @Override public void onError(SHARE_MEDIA platform, Throwable t) {
                            ToastUtils.showToast("分享失败!");
                        }

                        @Override public void onCancel(SHARE_MEDIA platform) {
                            ToastUtils.showToast("分享被取消了!");
                        }
                    }).open();
        }
    }

    /**
     * Opens LoginActivity when selfInfo.auto_signup is set, otherwise ProductsActivity.
     */
    private void hideLoading() {
        Intent intent;
        if (HimiApplication.selfInfo.auto_signup) {
            intent = new Intent(getApplicationContext(),LoginActivity.class);
        } else {
            intent = new Intent(getApplicationContext(),ProductsActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Passes the menu twice: its id under "plan_id" and the whole parcel under "extra_data".
     */
    private void gotoKeep() {
        Intent intent = new Intent(getApplicationContext(),KeepActivity.class);
        intent.putExtra("plan_id", menuData.menu.getId());
        intent.putExtra("extra_data", menuData.menu);
        startActivity(intent);
    }

    @Override protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity
        // window.
        dismissOpenScene();
        super.onDestroy();
        SoundManager.getInstance().releaseMusic(soundPath);

        // Cleanup runs only when loadMenu got past its null check.
        if (subscriptions != null) {
            for (Disposable subscriber : subscriptions) {
                if (!subscriber.isDisposed()) subscriber.dispose();
            }
            subscriptions.clear();
            UMShareAPI.get(this).release();
            System.gc();
        }
    }

    /**
     * Dismisses the dialog but keeps the reference; isShowing tells later code whether it is still
     * open.
     */
    private void dismissOpenScene() {if (openSceneDialog != null) {openSceneDialog.dismiss();}}

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any open share panel is closed on every configuration change.
        if (shareAction != null) shareAction.close();
        // Only a showing SceneChooseDialog is hidden and remembered; a login prompt is left as it
        // is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (openSceneDialog != null && openSceneDialog.isShowing()) {
                if (openSceneDialog instanceof SceneChooseDialog) {
                    dialogPendingRestore = true;
                    openSceneDialog.dismiss();
                }
            }
        } else if (dialogPendingRestore){
            // Rebuilds the dialog from the stored claim result, then clears the flag so it is
            // shown once.
            showOpenScene(menuData.claimResult);
            dialogPendingRestore = false;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share library so its share callbacks can fire.
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Cancelling the scene dialog leaves this screen the same way as the back button.
     */
    @Override public void onCancel(DialogInterface dialog) {
        onBackPressed();
    }
}
