// Stand-in for the Aliyun player view's com.aliyun.vodplayerview.utils.OrientationLockHelper
// (vendor SDK demo view, not served): while enabled and not locked, turns the Activity to
// landscape or portrait as the device is turned.
package com.aliyun.vodplayerview.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class OrientationLockHelper {
    private final OrientationEventListener listener;
    private boolean locked;

    public OrientationLockHelper(final Activity activity) {
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (locked || degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                boolean landscape = (degrees > 45 && degrees < 135) || (degrees > 225 && degrees < 315);
                activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        };
    }

    public void enable() {
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void disable() {
        listener.disable();
    }

    public void lock(boolean locked) {
        this.locked = locked;
    }
}
