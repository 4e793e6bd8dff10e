/*
 * Stand-in for the ad library firer.colorpicker, which is not rebuilt here: no ad network is
 * reached and no ad is shown. Only the members the app calls are present.
 */
package firer.colorpicker.callback;

public interface PageCallback {
    void onShow();

    void onHide();
}
