package com.edu.learnjanpanese.Utils;

import firer.colorpicker.view.ColorPickerApplication;

public class BaseApplication extends ColorPickerApplication {

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so it precedes the color picker application's own setup.
        android.support.b.a_2.a(getApplicationContext());
        super.onCreate();
    }
}
