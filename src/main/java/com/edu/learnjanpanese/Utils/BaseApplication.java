/*
 * Application base that installs multidex support first and only then runs the color-picker
 * application's own onCreate, so classes from secondary dex files are loadable during that
 * startup.
 */
package com.edu.learnjanpanese.Utils;

import android.support.multidex.MultiDex;

import firer.colorpicker.view.ColorPickerApplication;

public class BaseApplication extends ColorPickerApplication {

    @Override
    public void onCreate() {
        MultiDex.install(getApplicationContext());
        super.onCreate();
    }
}
