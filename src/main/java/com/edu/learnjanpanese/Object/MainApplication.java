/*
 * Application class whose startup is entirely BaseApplication's onCreate.
 */
package com.edu.learnjanpanese.Object;

import com.edu.learnjanpanese.Utils.BaseApplication;

public class MainApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
