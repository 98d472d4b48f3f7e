/*
 * Shows the outcome screen for one KeepMenu sent in the intent, and picks the success or failure
 * layout from its status. onCreate inflates the layout. initMenu then either finishes when no menu
 * came, or creates a RewardRequest, binds the views and subscribes to ReceiveRewardResult events.
 * The receive control calls claimRewards. When a result arrives, the handler updates the shared
 * selfInfo balances, opens KeepRecommendActivity for the same menu and closes this screen.
 * onDestroy disposes the subscription.
 */
package com.syridex.keep.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.event.RxBus;
import com.syridex.keep.R;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.ReceiveRewardResult;
import com.syridex.keep.constant.KeepStatus;
import com.syridex.keep.presenter.RewardRequest;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class KeepResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when initMenu finishes early for a missing menu, so onDestroy checks it before
     * disposing.
     */
    private Disposable subscription;
    private RewardRequest presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_keep_result);
        initMenu();
    }

    private void initMenu() {
        // A missing extra_data gives null; otherwise KeepMenu.CREATOR rebuilds the parcelled menu.
        KeepMenu menu = getIntent().getParcelableExtra("extra_data");
        if (menu == null) {
            finish();
        } else {
            presenter = new RewardRequest(menu);
            bindMenu(menu);
            // Subscribes only after the presenter exists, because the handler reads
            // presenter.menu.
            subscribeRewardResult();
        }
    }

    private void subscribeRewardResult() {
        subscription = RxBus.getInstance().toObservable(ReceiveRewardResult.class)
                .subscribe(new Consumer<ReceiveRewardResult>() {
                    @Override
                    public void accept(ReceiveRewardResult result) throws Exception {
                        // Sets the balances to the totals in the result instead of adding to them,
                        // so user_star 120 makes stars 120 whatever they were before.
                        HimiApplication.selfInfo.setStars(result.getUser_star());
                        HimiApplication.selfInfo.setDiamonds(result.getUser_diamond());

                        ToastUtils.showToast("奖励已放入您的账户!");

                        Intent recommendIntent = new Intent(KeepResultActivity.this.getApplicationContext(), KeepRecommendActivity.class);
                        recommendIntent.putExtra("extra_id",presenter.menu.getId());
                        recommendIntent.putExtra("extra_name",presenter.menu.getName());
                        startActivity(recommendIntent);

                        // Finishing removes this screen, so leaving the recommend screen does not
                        // come back to it.
                        finish();
                    }
                });
    }

    private void bindMenu(KeepMenu menu) {
        findView(R.id.keep_iv_back).setOnClickListener(this);

        ImageView title = (ImageView) findView(R.id.keep_iv_result_title);
        // Only DONE (2) counts as success; UNCLAIM, RUNNING or any other value shows the failure
        // layout.
        boolean isSuccess = menu.getStatus() == KeepStatus.DONE;

        final TextView promptTv = (TextView) findView(R.id.keep_tv_prompt);
        final ImageView resultImg = (ImageView) findView(R.id.keep_iv_result_image);
        final View closeBtn = findView(R.id.keep_iv_close);
        if (isSuccess) {
            title.setImageResource(R.mipmap.keep_title_result_success);
            promptTv.setText(getString(R.string.keep_prompt_result_successed,menu.getName()));
            resultImg.setImageResource(R.mipmap.keep_image_done);
            findView(R.id.keep_tv_failed_prompt).setVisibility(View.GONE);

            ((TextView) findView(R.id.keep_tv_coins)).setText(String.valueOf(menu.getStar_reward()));
            TextView jewles = (TextView) findView(R.id.keep_tv_jewles);

            int diamond_reward = menu.getDiamond_reward();
            // A diamond reward of 0 or below hides the count, while 3 shows as the text 3; the
            // star count is shown even when it is 0.
            if (diamond_reward > 0) {
                jewles.setText(String.valueOf(diamond_reward));
            } else {
                jewles.setVisibility(View.GONE);
            }

            SimpleDraweeView rewardSdv = ((SimpleDraweeView) findView(R.id.keep_sdv_reward_img));
            rewardSdv.setImageURI(menu.getGoods_reward());

            // Only the success layout wires the receive control, so a claim can start only for a
            // DONE menu.
            findView(R.id.keep_receive).setOnClickListener(this);
            ((TextView) findView(R.id.keep_tv_reward_name)).setText(menu.getGoods_reward_name());
            closeBtn.setOnClickListener(this);
        } else {
            title.setImageResource(R.mipmap.keep_title_result_failed);
            promptTv.setText(getString(R.string.keep_prompt_result_failed,menu.getName()));
            resultImg.setImageResource(R.mipmap.keep_image_fail);

            // On failure the reward area and close button are hidden, and a confirm button that
            // just finishes the screen takes their place.
            findView(R.id.keep_ll_reward_layout).setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);

            View confirmBtn = findView(R.id.btn_confirm);
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.keep_iv_back == id) {
            onBackPressed();
        } else if (R.id.keep_iv_close == id || R.id.btn_confirm == id) {
            finish();
        } else if (R.id.keep_receive == id) { // 领取礼包
            presenter.claimRewards();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the handler from updating balances or starting screens after this
        // activity is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
