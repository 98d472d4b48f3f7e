/*
 * Shows the user's rewards in pages of twelve grid slots. Each page is requested by page number;
 * the response gives the rewards and the page total, and showRewards updates the grid, the page
 * label, the empty tip and the dimming of the arrows. Tapping a filled slot highlights it and
 * shows its image, name and description. Tapping an empty slot opens the main activity by class
 * name.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.core.R2;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.Rewards;
import com.syridex.core.util.ImageLoader;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxSubscriber;

import java.util.List;

public class RewardsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Slots drawn per page, whatever the number of rewards returned.
     */
    private static final int PAGE_SIZE = 12;

    private ImageView backButton;
    private ImageView prevButton;
    private ImageView nextButton;

    private ImageView rewardImage;

    private TextView pageIndexText;
    private TextView rewardNameText;
    private TextView rewardDescText;
    private TextView emptyTipsText;
    private GridView rewardGrid;
    private RewardAdapter rewardAdapter;
    /**
     * Rewards of the page on screen; it can hold fewer than PAGE_SIZE entries.
     */
    private List<Rewards.Reward> rewards;

    /**
     * Set from each response; 0 means the user has no rewards.
     */
    private int totalPages = 1;
    /**
     * 1-based page number sent as the "p" parameter.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R2.layout.activity_rewards);
        AnalyticsEvents.logEvent(getApplicationContext(), "my_rewards");
        initViews();
        loadRewards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The voice prompt is played only the first time this screen is shown
        if (!ConfigPrefs.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            SoundManager.getInstance().playMusic("sound/MyRewards.mp3", false);
            ConfigPrefs.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
    }
    private void initViews() {
        rewardGrid = (GridView) findView(R2.id.grid_rewards);
        backButton = (ImageView) findView(R2.id.btn_back);
        prevButton = (ImageView) findView(R2.id.btn_pre);
        nextButton = (ImageView) findView(R2.id.btn_next);
        pageIndexText = (TextView) findView(R2.id.tv_index);
        rewardImage = (ImageView) findView(R2.id.reward_img);
        rewardNameText = (TextView) findView(R2.id.reward_name);
        rewardDescText = (TextView) findView(R2.id.reward_desc);
        emptyTipsText = (TextView) findView(R2.id.tv_empty_tips);
        backButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        rewardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Slots at or past the page's reward count are empty, so they show no details.
                if (position < rewards.size()) {
                    ((RewardAdapter) parent.getAdapter()).setSelectedPosition(position);
                    Rewards.Reward reward = rewards.get(position);
                    ImageLoader.loadImageUri(reward.image, rewardImage);
                    rewardNameText.setText(reward.name);
                    rewardDescText.setText(reward.desc);
                }
            }
        });
    }

    private void loadRewards() {
        addSubscription(ApiRequest.create(1, ApiConfig.HIMI_URL)
                        .setCache(true)
                        .setResponseType(new TypeToken<Rewards>() {
                        }.getType())
                        .addParams("action", "user_rewards", "p", String.valueOf(currentPage))
                        .subscribe(new RxSubscriber<Rewards>() {
                            @Override
                            public void onNext(Rewards rewards) {
                                super.onNext(rewards);
                                RewardsActivity.this.rewards = rewards.rewards;
                                RewardsActivity.this.totalPages = rewards.total_page;
                                showRewards();
                            }
                        }.setShowLoading(true))
        );
    }

    private void showRewards() {
        if (rewardAdapter == null) {
            rewardAdapter = new RewardAdapter(rewards);
            rewardGrid.setAdapter(rewardAdapter);
        } else {
            // The highlight is cleared before new data arrives, so a slot selected on the old page
            // is not highlighted on the new one.
            rewardAdapter.clearSelection();
            rewardAdapter.setData(rewards);
        }
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        // A total of 0 is shown as 1, so an empty list reads "1/1" instead of "1/0".
        pageIndexText.setText(currentPage + "/" + (totalPages == 0 ? 1 : totalPages));
        if (totalPages == 0) {
            emptyTipsText.setVisibility(View.VISIBLE);
        } else {
            emptyTipsText.setVisibility(View.GONE);
        }
        // Arrows are dimmed to 0.6 instead of hidden; with currentPage 1 and totalPages 3, prev is
        // dimmed and next is at full alpha.
        if (currentPage == 1) {
            prevButton.setAlpha(0.6f);
        } else {
            prevButton.setAlpha(1f);
        }
        // With no rewards both arrows dim, since totalPages is 0.
        if (currentPage == totalPages || totalPages == 0) {
            nextButton.setAlpha(0.6f);
        } else {
            nextButton.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R2.id.btn_back) {
            finish();
        } else if (view.getId() == R2.id.btn_pre) {
            // A dimmed arrow is still clickable; this bound makes it do nothing on the first page.
            if (currentPage > 1) {
                currentPage -= 1;
                loadRewards();
            }
        } else {
            if (currentPage < totalPages) {
                currentPage += 1;
                loadRewards();
            }
        }
    }

    class RewardAdapter extends ListBaseAdapter<Rewards.Reward> {

        /**
         * -1 means no slot is highlighted.
         */
        private int selectedPosition = -1;

        public RewardAdapter(List<Rewards.Reward> dataList) {
            super(dataList);
        }

        // Always shows a full page of slots; missing rewards are drawn as empty slots
        @Override
        public int getCount() {
            return PAGE_SIZE;
        }

        @Override
        public int getLayoutId(int position) {
            return R2.layout.rewards_grid_item;
        }

        @Override
        public void convert(CommonViewHolder holder, Rewards.Reward reward, int position, ViewGroup parent) {
            // A null reward is drawn as an empty slot with a placeholder, and its image view is
            // hidden.
            if (reward != null) {
                holder.findView(R2.id.rl_empty).setVisibility(View.GONE);
                holder.findView(R2.id.img_reward).setVisibility(View.VISIBLE);
                ImageLoader.loadImageUri(reward.image, (ImageView) holder.findView(R2.id.img_reward));
            } else {
                holder.findView(R2.id.rl_empty).setVisibility(View.VISIBLE);
                holder.findView(R2.id.img_reward).setVisibility(View.GONE);
            }

            // The highlight background is shown only for the selected slot and kept INVISIBLE on
            // the others, so their layout does not shift.
            if (selectedPosition == position) {
                holder.findView(R2.id.img_bg).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R2.id.img_bg).setVisibility(View.INVISIBLE);
            }

            // The empty placeholder opens the main activity found by class name; if the class is
            // absent, the stack trace is printed and nothing opens.
            holder.findView(R2.id.rl_empty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Class<?> keepMainActivity = Class.forName("com.syridex.keep.activity.KeepMainActivity");
                        startActivity(new Intent(RewardsActivity.this, keepMainActivity));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Redraws the grid so the old highlight goes away and the new one appears.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }
}
