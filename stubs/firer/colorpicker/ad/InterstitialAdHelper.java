/*
 * Stand-in for the ad library firer.colorpicker, which is not rebuilt here: no ad network is
 * reached and no ad is shown. Only the members the app calls are present.
 */
package firer.colorpicker.ad;

import android.content.Context;

public class InterstitialAdHelper {

    public static InterstitialAdHelper getInstance(Context context, String placementId) {
        return new InterstitialAdHelper();
    }

    /** Shows nothing. */
    public void show() {
    }
}
