/*
 * Claims the rewards of one plan by sending the "rewards" action with the plan's id. The parsed
 * ReceiveRewardResult is posted on RxBus; nothing is stored or returned.
 */
package com.syridex.keep.presenter;

import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.ReceiveRewardResult;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;

/**
 * 功能描述：领取奖励.
 *
 */
public class RewardRequest {
    /**
     * Its id is read when claimRewards runs, so it must be non-null by then.
     */
    public KeepMenu menu;

    public RewardRequest(KeepMenu menu) {
        this.menu = menu;
    }

    public void claimRewards() {
        RxSubscriber<ReceiveRewardResult> subscriber = new RxSubscriber<ReceiveRewardResult>() {
            @Override
            public void onNext(ReceiveRewardResult result) {
                handleResult(result);
            }

            public void handleResult(ReceiveRewardResult result) {
                super.onNext(result);
                // Posted whatever the reply holds, including null; subscribers do all further
                // handling.
                RxBus.getInstance().post(result);
            }
        }.setShowLoading(true);
        ApiRequest request = ApiRequest.create(2, ApiConfig.PLAN_URL)
                .setResponseType(ReceiveRewardResult.class)
                .setCache(false)
                .addParams(
                        "action", "rewards",
                        "plan_id", String.valueOf(menu.getId()));
        request.subscribe(subscriber);
    }
}
