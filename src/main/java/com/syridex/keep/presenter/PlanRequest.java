/*
 * Runs the network actions for one plan: fetching its detail, claiming it and changing its scene.
 * Each call builds an ApiRequest with the plan's id. Results are stored in the public fields and
 * also posted on RxBus for other screens. changeScene additionally records the chosen scene in
 * ConfigPrefs.
 */
package com.syridex.keep.presenter;

import com.google.gson.reflect.TypeToken;
import com.syridex.prefs.ConfigPrefs;
import com.syridex.keep.bean.KeepClaimResult;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.KeepMenuDetail;
import com.syridex.keep.bean.event.SceneChooseResult;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;

/**
 * 功能描述：学习计划.
 *
 */
public class PlanRequest {
    /**
     * Its id is sent as plan_id by all three requests, so it must be non-null before any of them
     * is called.
     */
    public KeepMenu menu;

    /**
     * Set only by a fetchDetail reply that carries plan_detail; until then it stays null.
     */
    public KeepMenuDetail.PlanDetailBean planDetail;

    public KeepClaimResult claimResult;

    public PlanRequest(KeepMenu menu) {
        this.menu = menu;
    }

    public ApiRequest fetchDetail() {
        RxSubscriber<KeepMenuDetail> subscriber = new RxSubscriber<KeepMenuDetail>() {
            @Override
            public void onNext(KeepMenuDetail result) {
                handleDetail(result);
            }

            public void handleDetail(KeepMenuDetail result) {
                super.onNext(result);
                // A null reply or one without plan_detail leaves planDetail unchanged and posts
                // nothing.
                if (result == null || result.getPlan_detail() == null) {
                    return;
                }
                planDetail = result.getPlan_detail();
                // The whole KeepMenuDetail is posted, not just the stored plan_detail.
                RxBus.getInstance().post(result);
            }
        }.setShowLoading(true);
        ApiRequest request = ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setResponseType(new TypeToken<KeepMenuDetail>() {}.getType())
                .setCache(true)
                .addParams(
                        "action", "plan_detail",
                        "plan_id", String.valueOf(menu.getId()));
        return request.subscribe(subscriber);
    }

    public void claimPlan() {
        RxSubscriber<KeepClaimResult> subscriber = new RxSubscriber<KeepClaimResult>() {
            @Override
            public void onNext(KeepClaimResult result) {
                handleClaim(result);
            }

            public void handleClaim(KeepClaimResult result) {
                super.onNext(result);
                // Assigned and posted even when the reply is null, so RxBus subscribers must
                // handle a null claim result.
                claimResult = result;
                RxBus.getInstance().post(result);
            }
        }.setShowLoading(true);
        ApiRequest request = ApiRequest.create(2, ApiConfig.HIMI_URL)
                .setResponseType(new TypeToken<KeepClaimResult>() {}.getType())
                .setCache(false)
                .addParams(
                        "action", "receive_plan",
                        "plan_id", String.valueOf(menu.getId()));
        request.subscribe(subscriber);
    }

    public ApiRequest changeScene(final int sceneId) {
        ApiRequest request = ApiRequest.create(2, ApiConfig.PLAN_URL)
                .setCache(false)
                .addParams(
                        "action", "change_plan_scene",
                        "plan_id", String.valueOf(menu.getId()),
                        "island", String.valueOf(sceneId)
                );
        // No response type is set and no result is read. The work happens in onComplete: for plan
        // id 12 and scene 3 it stores 3 under key "scene12", then posts SceneChooseResult.
        return request.subscribe(new RxSubscriber<Object>() {
            @Override
            public void onComplete() {
                super.onComplete();
                ConfigPrefs.getInstance().putInt("scene" + menu.getId(), sceneId);
                RxBus.getInstance().post(new SceneChooseResult());
            }
        });
    }
}
