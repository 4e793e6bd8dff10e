/*
 * Reports whether a service with the given class name appears in the system's running-service
 * list.
 */
package com.edu.learnjanpanese.Utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    public static boolean isServiceRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares against the fully qualified class name, ignoring case.
            if (service.service.getClassName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

}
