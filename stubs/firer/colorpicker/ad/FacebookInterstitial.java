/*
 * Stand-in for the ad library firer.colorpicker, which is not rebuilt here: no ad network is
 * reached and no ad is shown. Only the members the app calls are present.
 */
package firer.colorpicker.ad;

import android.content.Context;

import firer.colorpicker.callback.PageCallback;

public class FacebookInterstitial {
    private PageCallback callback;

    public static FacebookInterstitial getInstance(Context context, String placementId) {
        return new FacebookInterstitial();
    }

    /** Tells a set callback onShow(), as a loaded ad would. */
    public void load() {
        if (callback != null) {
            callback.onShow();
        }
    }

    /** Shows nothing. */
    public void show() {
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }
}
