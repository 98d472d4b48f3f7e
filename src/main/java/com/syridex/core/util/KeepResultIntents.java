/*
 * Builds an explicit Intent that opens CommonKeepResultActivity with the task id stored under the
 * extra key "task_id", which the activity must read back by that same key.
 */
package com.syridex.core.util;

import android.content.Context;
import android.content.Intent;

import com.syridex.core.activity.CommonKeepResultActivity;

public class KeepResultIntents {

    public static Intent createResultIntent(Context context, int taskId) {
        Intent intent = new Intent(context, CommonKeepResultActivity.class);
        intent.putExtra("task_id", taskId);
        return intent;
    }

}
