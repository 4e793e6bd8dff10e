/*
 * Stores three independent boolean lock flags in the private "lock_pref" shared-preferences file,
 * through the shared readBoolean and saveBoolean helpers. A flag that was never written reads as
 * false.
 */
package com.edu.learnjanpanese.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LockPreferences {

    public static boolean isLockEnabled(Context context) {
        return readBoolean("LOCK_ENABLE", context);
    }

    public static void setLockEnabled(Context context, boolean enabled) {
        saveBoolean("LOCK_ENABLE", enabled, context);
    }

    public static boolean isKeyguardLocked(Context context) {
        return readBoolean("LOCK_KEYGUARD", context);
    }

    public static void setKeyguardLocked(Context context, boolean enabled) {
        saveBoolean("LOCK_KEYGUARD", enabled, context);
    }

    public static boolean isLockingScreen(Context context) {
        return readBoolean("LOCKING_SCREEN", context);
    }

    public static void setLockingScreen(Context context, boolean locking) {
        saveBoolean("LOCKING_SCREEN", locking, context);
    }

    /**
     * Boolean is unboxed by putBoolean, so it must be non-null; commit writes synchronously before
     * returning.
     */
    public static void saveBoolean(String key, Boolean prefer, Context context) {
        SharedPreferences settings = context.getSharedPreferences("lock_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, prefer);
        editor.commit();
    }

    public static boolean readBoolean(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lock_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }
}
