/*
 * Loads the plan board for a category and hands the result to a ResultCallback. loadCategory can
 * first deliver bundled asset JSON, then always sends a network request. The query is built from
 * the category id and a static age group. setAgeByYears sets that age group from an age in years.
 */
package com.syridex.keep.presenter;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.util.AssetJsonLoader;
import com.syridex.keep.bean.KeepCategoryData;
import com.syridex.keep.bean.ResultCallback;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.event.RxSubscriber;

/**
 * 功能描述：分类.
 *
 */
public class CategoryRequest {
    public static final int ageGroup0 = 0;
    public static final int ageGroup1 = 1;
    public static final int ageGroup2 = 2;
    public static final int ageGroup3 = 3;
    public static final int ageGroup4 = 4;
    public static final int ageGroup5 = 5;
    public static final int ageGroup6 = 6;

    /**
     * Static, so it is shared by every CategoryRequest; setAgeId or setAgeByYears on any instance
     * changes the query_age_id of all later loads.
     */
    private static int ageId;

    public static CategoryRequest create() {
        return new CategoryRequest();
    }

    public void loadCategory(int categoryId, boolean isLocal, final ResultCallback<KeepCategoryData> callback) {
        // The local data is delivered synchronously, and the network request below still runs.
        // With isLocal true the callback can therefore be invoked twice, first with asset data and
        // then with server data.
        if (isLocal) {
            KeepCategoryData localData = AssetJsonLoader.loadJson("interface/data_keep_list.txt", KeepCategoryData.class);
            deliver(localData, callback);
        }
        ApiRequest.create(1, ApiConfig.HIMI_URL)
                .setCache(true)
                .setResponseType(new TypeToken<KeepCategoryData>(){}.getType())
                .addParams(buildQuery(categoryId))
                .subscribe(new RxSubscriber<KeepCategoryData>() {
                    @Override
                    public void onNext(KeepCategoryData result) {
                        handleData(result);
                    }

                    public void handleData(KeepCategoryData result) {
                        super.onNext(result);
                        deliver(result, callback);
                    }
                });
    }

    private void deliver(KeepCategoryData data, ResultCallback<KeepCategoryData> callback) {
        // A null callback or null data is dropped without notice.
        if (callback != null && data != null) {
            callback.onResult(data);
        }
    }

    /* categoryId 为 -1 时查询已完成的计划 */
    private String[] buildQuery(int categoryId) {
        // Example: category 5 with ageId 2 gives action=plan_board, category_id=5, query_age_id=2.
        // Category -1 sends only action=user_complete_plan, so the age group is ignored.
        if (categoryId == -1) {
            return new String[]{
                    "action", "user_complete_plan"};
        }
        return new String[]{
                "action", "plan_board",
                "category_id", String.valueOf(categoryId),
                "query_age_id", String.valueOf(ageId)};
    }

    public void setAgeId(int ageId) {
        this.ageId = ageId;
    }

    public int getAgeId() {
        return ageId;
    }

    /**
     * ageId和年纪的对照关系如下：
     * 0：不大于0岁
     * 1：不大于3岁
     * 2：4-5岁
     * 3：6-7岁
     * 4：8-9岁
     * 5：10-11岁
     * 6：12岁及以上
     * @param age 年纪
     *
     */
    public void setAgeByYears(int age) {
        // Each branch is an upper bound checked in order: age 6 fails the earlier bounds and gives
        // ageGroup3. Ages 12 and up give ageGroup6, and zero or negative ages give ageGroup0.
        if (age <= 0) {
            ageId = ageGroup0;
        } else if (age <= 3) {
            ageId = ageGroup1;
        } else if (age <= 5) {
            ageId = ageGroup2;
        } else if (age <= 7) {
            ageId = ageGroup3;
        } else if (age <= 9) {
            ageId = ageGroup4;
        } else if (age <= 11) {
            ageId = ageGroup5;
        } else {
            ageId = ageGroup6;
        }
    }
}
