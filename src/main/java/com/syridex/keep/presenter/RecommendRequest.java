/*
 * Fetches the plans recommended after a given plan. It keeps them in a public list and posts the
 * reply on RxBus for listeners.
 */
package com.syridex.keep.presenter;

import com.google.gson.reflect.TypeToken;
import com.syridex.keep.bean.KeepMenu;
import com.syridex.keep.bean.KeepRecommends;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：推荐学习计划.
 *
 */
public class RecommendRequest {

    /**
     * The same list instance lives for the object's lifetime; each reply replaces its contents
     * rather than the list.
     */
    public List<KeepMenu> recommendations;

    public RecommendRequest() {
        recommendations = new ArrayList<>();
    }

    public ApiRequest fetchRecommendations(int planId) {
        RxSubscriber<KeepRecommends> subscriber = new RxSubscriber<KeepRecommends>() {
            @Override
            public void onNext(KeepRecommends result) {
                handleRecommends(result);
            }

            public void handleRecommends(KeepRecommends result) {
                // A null reply returns before super.onNext, so the base subscriber's handling is
                // skipped too, unlike the other requests.
                if (result == null) {
                    return;
                }
                super.onNext(result);
                // Clear then addAll, so the list holds only the latest reply's recommendations.
                recommendations.clear();
                recommendations.addAll(result.getRecommend());
                RxBus.getInstance().post(result);
            }
        }.setShowLoading(true);
        return ApiRequest.create(1, ApiConfig.PLAN_URL)
                .setResponseType(new TypeToken<KeepRecommends>() {}.getType())
                .setCache(true)
                .addParams(
                        "action", "plan_recommend",
                        "plan_id", String.valueOf(planId))
                .subscribe(subscriber);
    }

}
