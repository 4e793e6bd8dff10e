/*
 * Stand-in for the ad library firer.colorpicker, which is not rebuilt here: no ad network is
 * reached and no ad is shown. Only the members the app calls are present.
 */
package firer.colorpicker.util;

import android.content.Context;

import firer.colorpicker.task.TaskCallback;

public class AdManager {

    /** There is nothing to set up: the callback runs onStart, then onFinish. */
    public static void initAds(Context context, TaskCallback callback) {
        callback.onStart();
        callback.onFinish();
    }

    /** There is never an update to force. */
    public static void checkForceUpdate(Context context) {
    }
}
