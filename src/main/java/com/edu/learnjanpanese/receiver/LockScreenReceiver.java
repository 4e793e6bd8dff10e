package com.edu.learnjanpanese.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.edu.learnjanpanese.Utils.LockPreferences;
import com.edu.learnjanpanese.Utils.ServiceUtils;
import com.edu.learnjanpanese.service.LockScreenService;

/**
 * Either starts the lock service or tells the running one to lock, based on the "locking screen"
 * flag in LockPreferences.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    private final String TAG = "LockScreenReceiver";
    Intent lockIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        lockIntent = new Intent(context, LockScreenService.class);
        Log.w(TAG, "Lock:" + LockPreferences.isLockingScreen(context));

        // If the service is gone, a flag left true would block every later lock, so it is cleared
        // first.
        if (!ServiceUtils.isServiceRunning(context, LockScreenService.class.getName())) {
            LockPreferences.setLockingScreen(context, false);
        }

        /*
             * Lock is not running
             */

        if(!LockPreferences.isLockingScreen(context)) {
            LockPreferences.setLockingScreen(context, true);

            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                updateLockScreen(context, false);
            }else {
                updateLockScreen(context, false);
            }
        } else {
            // While a lock is already marked as showing, only screen-off sends a refresh; other
            // actions are ignored.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                updateLockScreen(context, true);
            }
        }
    }

    /**
     * Starts the lock screen service if it is not running, otherwise broadcasts
     * the lock action with the given refresh flag.
     *
     * @param context
     * @param refresh value sent as the "REFRESH" extra of the lock action
     */
    private void updateLockScreen(Context context, boolean refresh) {
        // The "REFRESH" key must match the receiving side.
        if (!ServiceUtils.isServiceRunning(context, LockScreenService.class.getName())) {
            // A new service shows no lock, so none is marked as shown and its screen events show it.
            LockPreferences.setLockingScreen(context, false);
            context.startService(lockIntent);
        } else {
            Intent intent = new Intent(LockScreenService.LOCK_ACTION);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REFRESH", refresh);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }
}
